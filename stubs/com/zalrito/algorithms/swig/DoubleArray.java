// Stand-in for the native gait library's array of doubles.
package com.zalrito.algorithms.swig;

public class DoubleArray {
	private final double[] values;

	public DoubleArray(int size) {
		values = new double[size];
	}

	public void setitem(int index, double value) {
		values[index] = value;
	}

	public double[] cast() {
		return values;
	}
}
