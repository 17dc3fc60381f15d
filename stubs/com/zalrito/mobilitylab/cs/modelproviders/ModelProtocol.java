// Stand-in for the host's list of protocols that its protocol servlet dispatches.
package com.zalrito.mobilitylab.cs.modelproviders;

public enum ModelProtocol {
	get_live_metrics, set_target_values
}
