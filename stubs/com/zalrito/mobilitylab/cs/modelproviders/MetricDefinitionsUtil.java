// Stand-in for the host's metric definitions.
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.models.MetricDefinition;

public class MetricDefinitionsUtil {
	/** Only the group and name are kept; every definition the plug-in asks for is derived. */
	public static MetricDefinition getMetricDefinition(String type, String group, String name) {
		return new MetricDefinition(group, name);
	}
}
