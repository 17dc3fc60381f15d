// Stand-in for the host's model: the selected study subject and its trials, kept in model.json in the working
// data folder.
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

public class ModelProvider {
	private static final ModelProvider instance = new ModelProvider();

	private final ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
	private StudySubject selectedStudySubject;

	public static ModelProvider getInstance() {
		return instance;
	}

	private File modelFile() {
		return new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "model.json");
	}

	public synchronized void load() throws IOException {
		selectedStudySubject = mapper.readValue(modelFile(), StudySubject.class);
	}

	public synchronized void save() throws IOException {
		mapper.writerWithDefaultPrettyPrinter().writeValue(modelFile(), selectedStudySubject);
	}

	public StudySubject getSelectedStudySubject() {
		return selectedStudySubject;
	}

	/** Null when the selected subject has no such trial. */
	public Trial getTrial(long id, long localId) {
		return selectedStudySubject.provideTrials().stream()
				.filter(trial -> trial.getId() == id && trial.getLocalId() == localId).findFirst().orElse(null);
	}
}
