// Stand-in for the native gait library's feedback: the live metrics and the analysis status.
package com.zalrito.algorithms.swig;

public class Feedback {
	private final MetricVector metrics;
	private final Status status;

	public Feedback(MetricVector metrics, Status status) {
		this.metrics = metrics;
		this.status = status;
	}

	public MetricVector getMetrics() {
		return metrics;
	}

	public Status getStatus() {
		return status;
	}
}
