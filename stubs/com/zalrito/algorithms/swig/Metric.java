// Stand-in for the native gait library's metric: rows of values with their times and validity flags.
package com.zalrito.algorithms.swig;

public class Metric {
	private final String name;
	private final DoubleVectorVector values;
	private final DoubleVector times;
	private final IntVector validityFlag;

	public Metric(String name, DoubleVectorVector values, DoubleVector times, IntVector validityFlag) {
		this.name = name;
		this.values = values;
		this.times = times;
		this.validityFlag = validityFlag;
	}

	public String getName() {
		return name;
	}

	public DoubleVectorVector getValues() {
		return values;
	}

	public DoubleVector getTimes() {
		return times;
	}

	public IntVector getValidityFlag() {
		return validityFlag;
	}
}
