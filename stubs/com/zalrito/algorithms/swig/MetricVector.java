// Stand-in for the native gait library's vector of Metric.
package com.zalrito.algorithms.swig;

import java.util.ArrayList;

public class MetricVector extends ArrayList<Metric> {
	private static final long serialVersionUID = 1L;
}
