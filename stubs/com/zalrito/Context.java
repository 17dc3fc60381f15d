// Stand-in for the sensor SDK's device context: the monitors of the recording stream.csv in the working data folder.
package com.zalrito;

import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Context {
	private static final Context instance = new Context();

	public static Context getInstance() {
		return instance;
	}

	/** The rows of stream.csv, split at commas, in file order. */
	public List<String[]> readRows() throws APDMException {
		File file = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "stream.csv");
		try {
			List<String[]> rows = new ArrayList<>();
			for (String line : Files.readAllLines(file.toPath())) {
				if (!line.isBlank()) {
					rows.add(line.split(","));
				}
			}
			return rows;
		} catch (IOException e) {
			throw new APDMException("Cannot read " + file, e);
		}
	}

	/** The case ids of the monitors in the order they first appear in stream.csv. */
	public List<String> getCaseIdList() throws APDMException {
		return readRows().stream().map(row -> row[0]).distinct().collect(Collectors.toList());
	}
}
