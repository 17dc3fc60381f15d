// Stand-in for the native gait library's vector of DoubleVector.
package com.zalrito.algorithms.swig;

import java.util.ArrayList;

public class DoubleVectorVector extends ArrayList<DoubleVector> {
	private static final long serialVersionUID = 1L;
}
