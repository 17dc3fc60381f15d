// Stand-in for the host's logging utility: writes to the console.
package com.zalrito.motionstudio.util;

public class LoggingUtil {
	public static void logInfo(String message) {
		System.out.println(message);
	}

	public static void logEntry(int severity, String pluginId, String message, Throwable cause) {
		System.err.println(pluginId + " [" + severity + "] " + message);
		cause.printStackTrace();
	}
}
