// Stand-in for the host's client log: writes to the console.
package com.zalrito.common.util.client;

public class Log {
	private static final Log instance = new Log();

	public static Log getInstance() {
		return instance;
	}

	public void logInfo(String message) {
		System.out.println(message);
	}

	public void logError(String message) {
		System.err.println(message);
	}

	public void logError(String message, Throwable cause) {
		System.err.println(message);
		cause.printStackTrace();
	}
}
