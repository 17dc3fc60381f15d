// Stand-in for the host's mobility application plug-in: application state and default view.
package com.zalrito.mobilitylab;

public class Activator {
	private static String mobilityApplicationState;
	private static String defaultViewID;

	public static String getMobilityApplicationState() {
		return mobilityApplicationState;
	}

	public static void setMobilityApplicationState(String state) {
		mobilityApplicationState = state;
	}

	public static String getDefaultViewID() {
		return defaultViewID;
	}

	public static void setDefaultViewID(String viewId) {
		defaultViewID = viewId;
	}
}
