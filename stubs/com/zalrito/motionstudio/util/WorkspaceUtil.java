// Stand-in for the host's workspace: the working data folder, set by the system property data.dir.
package com.zalrito.motionstudio.util;

import java.io.File;

public class WorkspaceUtil {
	public static File getWorkingDataDirectoryAsFile() {
		return new File(System.getProperty("data.dir", "stubs/sample-data"));
	}
}
