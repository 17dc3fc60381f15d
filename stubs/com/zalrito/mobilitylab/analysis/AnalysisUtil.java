// Stand-in for the host's analysis utilities: adds a metric to a trial and saves the model.
package com.zalrito.mobilitylab.analysis;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.io.IOException;

public class AnalysisUtil {
	/** The metric is named definition name + qualifier, in the definition's group. */
	public static void addMetric(Trial trial, MetricDefinition definition, String qualifier, double[] values)
			throws IOException {
		trial.addMetric(new Metric(definition.getGroup(), definition.getName() + qualifier, values));
		ModelProvider.getInstance().save();
	}
}
