// Stand-in for the host's persistent metric of a trial: group, name and values.
package com.zalrito.mobilitylab.cs.persistent;

public class Metric {
	private String metricGroup;
	private String metricName;
	private double[] values;

	public Metric() {
	}

	public Metric(String metricGroup, String metricName, double[] values) {
		this.metricGroup = metricGroup;
		this.metricName = metricName;
		this.values = values;
	}

	public String getMetricGroup() {
		return metricGroup;
	}

	public String getMetricName() {
		return metricName;
	}

	public String generatedDisplayName() {
		return metricName;
	}

	public double[] provideValues() {
		return values;
	}
}
