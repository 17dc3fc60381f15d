// Stand-in for the native gait library's vector of Double.
package com.zalrito.algorithms.swig;

import java.util.ArrayList;

public class DoubleVector extends ArrayList<Double> {
	private static final long serialVersionUID = 1L;
}
