// Stand-in for the native gait library's vector of Integer.
package com.zalrito.algorithms.swig;

import java.util.ArrayList;

public class IntVector extends ArrayList<Integer> {
	private static final long serialVersionUID = 1L;
}
