// Stand-in for the host's list of enabled features.
package com.zalrito.common.util.client;

import java.util.ArrayList;
import java.util.List;

public class FeatureList {
	private static final FeatureList instance = new FeatureList();

	private List<String> features = new ArrayList<>();

	public static FeatureList getInstance() {
		return instance;
	}

	public List<String> getFeatures() {
		return features;
	}

	public void setFeatures(List<String> features) {
		this.features = features;
	}
}
