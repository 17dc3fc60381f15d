// Stand-in for the host's metric definition: group and name.
package com.zalrito.mobilitylab.cs.models;

public class MetricDefinition {
	public static final String DERIVED = "DERIVED";

	public enum MetricGroup {
		FEEDBACK("Feedback");

		private final String displayName;

		MetricGroup(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	private final String group;
	private final String name;

	public MetricDefinition(String group, String name) {
		this.group = group;
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}
}
