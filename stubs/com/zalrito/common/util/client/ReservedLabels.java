// Stand-in for the host's sensor placement labels, the keys of hardware.properties.
package com.zalrito.common.util.client;

public enum ReservedLabels {
	LEFT_FOOT, RIGHT_FOOT, LEFT_WRIST, RIGHT_WRIST, STERNUM
}
