// Stand-in for the native gait library's vector of Sample.
package com.zalrito.algorithms.swig;

import java.util.ArrayList;

public class SampleVector extends ArrayList<Sample> {
	private static final long serialVersionUID = 1L;
}
