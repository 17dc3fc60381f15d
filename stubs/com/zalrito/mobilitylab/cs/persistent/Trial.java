// Stand-in for the host's persistent trial: its test, date, uploaded data file and metrics.
package com.zalrito.mobilitylab.cs.persistent;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Trial {
	private long id;
	private long localId;
	private TestDefinition testDefinition;
	private Date date;
	private DataUpload dataUpload;
	private Set<Metric> metrics = new HashSet<>();

	public static class TestDefinition {
		private String testName;

		public String getTestName() {
			return testName;
		}
	}

	public static class DataUpload {
		private String fileName;

		public String getFileName() {
			return fileName;
		}
	}

	public long getId() {
		return id;
	}

	public long getLocalId() {
		return localId;
	}

	public TestDefinition getTestDefinition() {
		return testDefinition;
	}

	public Date getDate() {
		return date;
	}

	public DataUpload getDataUpload() {
		return dataUpload;
	}

	/** A copy: adding to it leaves the trial unchanged. */
	public Set<Metric> getMetrics() {
		return new HashSet<>(metrics);
	}

	public void addMetric(Metric metric) {
		metrics.add(metric);
	}
}
