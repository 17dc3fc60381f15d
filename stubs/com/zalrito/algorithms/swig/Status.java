// Stand-in for the native gait library's analysis status.
package com.zalrito.algorithms.swig;

public class Status {
	private final String description;

	public Status(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
