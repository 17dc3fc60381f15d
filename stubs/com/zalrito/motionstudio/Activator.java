// Stand-in for the host program's core plug-in: product name, version and the port of its Jetty server.
package com.zalrito.motionstudio;

public class Activator {
	private static String productName;
	private static String productVersion;
	private static int jettyPort;

	public static String getProductName() {
		return productName;
	}

	public static void setProductName(String name) {
		productName = name;
	}

	public static String getProductVersion() {
		return productVersion;
	}

	public static void setProductVersion(String version) {
		productVersion = version;
	}

	public static int getJettyPort() {
		return jettyPort;
	}

	public static void setJettyPort(int port) {
		jettyPort = port;
	}
}
