// Stand-in for the host's application properties: application.properties in the working data folder.
package com.zalrito.motionstudio.properties;

import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class ApplicationPropertyManager {
	private static final ApplicationPropertyManager instance = new ApplicationPropertyManager();

	public static ApplicationPropertyManager getInstance() {
		return instance;
	}

	/** An unset key, or a missing file, reads as "". */
	public String getPropertyValue(String key) {
		try {
			return readProperties("application.properties").getProperty(key, "");
		} catch (IOException e) {
			return "";
		}
	}

	/** Reads a properties file of the working data folder. */
	public static Properties readProperties(String fileName) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), fileName))) {
			properties.load(reader);
		}
		return properties;
	}
}
