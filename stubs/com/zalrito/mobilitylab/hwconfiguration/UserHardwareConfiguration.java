// Stand-in for the host's hardware configuration: the case id placed at each body location.
package com.zalrito.mobilitylab.hwconfiguration;

import com.zalrito.common.util.client.ReservedLabels;

import java.util.Map;

public class UserHardwareConfiguration {
	private final Map<ReservedLabels, String> placements;

	public UserHardwareConfiguration(Map<ReservedLabels, String> placements) {
		this.placements = placements;
	}

	public Map<ReservedLabels, String> getPlacements() {
		return placements;
	}
}
