/*
 * Feeds live sensor records into a native gait-tracking engine and reads back its latest feedback
 * metrics. The constructor turns the hardware configuration's placements into numeric case IDs.
 * startPushingToAnalysis then clears the queue, reads the device order from the shared context,
 * initializes the engine and loads a step template from the subject's latest Walk trial. While
 * pushing is on, pushRecords queues batches and passes those beyond the newest 32 to
 * sendSampleToAnalysis, which builds one sample per placed sensor. getLiveMetrics polls the
 * engine, and stopPushingToAnalysis saves the engine's template.
 */
package com.zalrito.mobilityfeedback.datastream;

import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.RecordRaw;
import com.zalrito.algorithms.swig.DoubleArray;
import com.zalrito.algorithms.swig.DoubleVector;
import com.zalrito.algorithms.swig.DoubleVectorVector;
import com.zalrito.algorithms.swig.Feedback;
import com.zalrito.algorithms.swig.GaitTrack;
import com.zalrito.algorithms.swig.IntVector;
import com.zalrito.algorithms.swig.Metric;
import com.zalrito.algorithms.swig.MetricVector;
import com.zalrito.algorithms.swig.Sample;
import com.zalrito.algorithms.swig.SampleVector;
import com.zalrito.common.util.client.Log;
import com.zalrito.common.util.client.ReservedLabels;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.hwconfiguration.UserHardwareConfiguration;
import com.zalrito.motionstudio.datastream.DataStreamingClient;
import com.zalrito.motionstudio.models.ApdmFile;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.swig.apdm_record_t;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IStatus;

public class LiveMetricStreamingClient implements DataStreamingClient {

	static final int BUFFER_SIZE = 32;// Number of queued record batches
									// held back before analysis
	static final double SAMPLE_RATE = 128.0;// Sample rate in Hz
	static final int STEPS_AVERAGE = 3;// Defined in #steps

	/**
	 * Shared by start, pushRecords (through sendSampleToAnalysis), getLiveMetrics and stop, each
	 * of which calls it while holding this object's monitor.
	 */
	private GaitTrack gaitAnalysis = new GaitTrack();
	private ArrayList<ArrayList<RecordRaw>> queue = new ArrayList<>();
	/**
	 * False until startPushingToAnalysis succeeds; while it is false, pushRecords drops each batch
	 * without queuing it.
	 */
	private boolean pushToAnalysis = false;

	/**
	 * Case ID numbers per placement. An absent foot keeps 0 and an absent wrist or sternum keeps
	 * -1. sendSampleToAnalysis keeps a record only when its device's case ID equals one of these.
	 */
	private int leftFoot = 0, rightFoot = 0, rightWrist = -1, leftWrist = -1, sternum = -1;
	private ArrayList<Integer> assignedCaseIds;
	/**
	 * Case IDs in the context's device order; index i names the device of the i-th record in every
	 * batch.
	 */
	private ArrayList<Integer> caseIdList = new ArrayList<>();
	private String currentStatus = "";

	/**
	 * Each placement present in the configuration is converted to its case ID number and appended
	 * to assignedCaseIds in the order left foot, right foot, right wrist, left wrist, sternum.
	 */
	public LiveMetricStreamingClient(UserHardwareConfiguration config) {
		Map<ReservedLabels, String> sensorMap = config.getPlacements();
		String caseId;

		assignedCaseIds = new ArrayList<>();

		// Add the case IDs associated to the configuration
		caseId = sensorMap.get(ReservedLabels.LEFT_FOOT);
		if (caseId != null) {
			leftFoot = ApdmFile.getCaseIdNumber(caseId);
			assignedCaseIds.add(leftFoot);
		}
		caseId = sensorMap.get(ReservedLabels.RIGHT_FOOT);
		if (caseId != null) {
			rightFoot = ApdmFile.getCaseIdNumber(caseId);
			assignedCaseIds.add(rightFoot);
		}
		caseId = sensorMap.get(ReservedLabels.RIGHT_WRIST);
		if (caseId != null) {
			rightWrist = ApdmFile.getCaseIdNumber(caseId);
			assignedCaseIds.add(rightWrist);
		}
		caseId = sensorMap.get(ReservedLabels.LEFT_WRIST);
		if (caseId != null) {
			leftWrist = ApdmFile.getCaseIdNumber(caseId);
			assignedCaseIds.add(leftWrist);
		}
		caseId = sensorMap.get(ReservedLabels.STERNUM);
		if (caseId != null) {
			sternum = ApdmFile.getCaseIdNumber(caseId);
			assignedCaseIds.add(sternum);
		}
	}

	@Override
	public synchronized void pushRecords(ArrayList<RecordRaw> records) {
		if (!pushToAnalysis)
			return;

		queue.add(records);

		while (!pushToAnalysis && queue.size() > BUFFER_SIZE)
			queue.remove(0);

		// Keeps the newest BUFFER_SIZE batches queued and analyzes the older ones oldest first.
		// With 33 queued, one batch is removed and processed, leaving 32, so analysis runs 32
		// batches behind the stream.
		if (pushToAnalysis && queue.size() > BUFFER_SIZE) {
			while (queue.size() > BUFFER_SIZE)
				sendSampleToAnalysis(queue.remove(0));
		}
	}

	@Override
	public synchronized ArrayList<RecordRaw> read() {
		return null;
	}

	@Override
	public synchronized ArrayList<RecordRaw> read(long timeThreshold) {
		return null;
	}

	@Override
	public ArrayList<RecordRaw> readDeviceAtIdx(int iDevice) {
		return null;
	}

	@Override
	public ArrayList<RecordRaw> readDeviceAtIdx(int iDevice, long timeThreshold) {
		return null;
	}

	@Override
	public void clear() {
		queue.clear();
	}

	@Override
	public int size() {
		return queue.size();
	}

	public synchronized void startPushingToAnalysis() {
		// Clearing first drops batches left queued when the previous session stopped, so they are
		// never analyzed in this one.
		clear();
		Context context = Context.getInstance();
		try {
			List<String> caseStringIds = context.getCaseIdList();
			caseIdList = caseStringIds.stream().map(d -> ApdmFile.getCaseIdNumber(d))
					.collect(Collectors.toCollection(ArrayList::new));
		} catch (APDMException ex) {
			// Returning here leaves pushToAnalysis false, so incoming batches keep being dropped.
			LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.motionstudio", "", ex);
			return;
		}
		// The engine takes the left wrist before the right wrist, unlike the constructor's order.
		gaitAnalysis.InitializeState(SAMPLE_RATE, leftFoot, rightFoot, leftWrist, rightWrist, sternum);
		String templatePath = getPathToTemplate();
		if (templatePath != null) {
			int loadState = gaitAnalysis.LoadStepTemplate(templatePath);
			// A result of 1 is only logged; pushing still starts, with or without the template.
			if (loadState == 1) {
				Log.getInstance().logError("Uncaught exception in realtime LoadStepTemplate call");
			}
		}
		// Set last, so pushRecords sees the flag only after the case list and engine are ready;
		// both methods hold the same monitor.
		pushToAnalysis = true;
		Log.getInstance().logInfo("Started pushing to live analysis.");
	}

	public synchronized void stopPushingToAnalysis() {
		pushToAnalysis = false;
		// Stores the engine's step template under the template folder as temp_template.h5.
		gaitAnalysis.SaveStepTemplate(getTemplateFolder() + "temp_template.h5");
		Log.getInstance().logInfo("Stopped pushing to live analysis.");
	}

	public synchronized Map<String, FeedbackMetric> getLiveMetrics() {
		Feedback feedback = gaitAnalysis.GetFeedback();
		MetricVector metrics = feedback.getMetrics();
		// Stored for getCurrentStatus on every poll, even when no metrics come back.
		currentStatus = feedback.getStatus().getDescription();
		HashMap<String, FeedbackMetric> metricMap = new HashMap<>();
		if (metrics == null || metrics.size() == 0) {
			return metricMap;
		}

		for (int i = 0; i < metrics.size(); i++) {
			Metric metric = metrics.get(i);
			FeedbackMetric fbMetric = new FeedbackMetric();
			fbMetric.setMetricName(metric.getName());
			DoubleVectorVector values = metric.getValues();
			// Metrics with no value rows, or an empty first row, are left out of the map. Only the last
			// value of the first row is reported, together with the last time and validity flag when
			// those exist.
			if (values.size() > 0 && values.get(0).size() > 0) {
				// For a first row of [1.2, 1.5, 1.4], the reported value is 1.4.
				double metricValue = values.get(0).get((int) values.get(0).size() - 1);
				fbMetric.setMetricValue(metricValue);
				DoubleVector times = metric.getTimes();
				if (!times.isEmpty()) {
					double time = times.get((int) times.size() - 1);
					fbMetric.setTime(time);
				}
				IntVector validity = metric.getValidityFlag();
				if (!validity.isEmpty()) {
					int flag = validity.get((int) validity.size() - 1);
					fbMetric.setValidityFlag(flag);
				}
				metricMap.put(metric.getName(), fbMetric);
			}
		}
		return metricMap;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	private void sendSampleToAnalysis(ArrayList<RecordRaw> records) {
		SampleVector sampleVector = new SampleVector();
		for (int i = 0; i < records.size(); i++) {
			// The record's position is looked up in caseIdList, so a batch must list devices in
			// the context's order. Records of unplaced devices are skipped.
			Integer caseId = caseIdList.get(i);
			if (caseId == leftFoot || caseId == rightFoot || caseId == leftWrist || caseId == rightWrist
					|| caseId == sternum) {
				Sample sample = new Sample();
				sample.setMonitorId(caseIdList.get(i));
				apdm_record_t record = records.get(i).record;
				DoubleArray accArray = new DoubleArray(3);
				accArray.setitem(0, record.getAccl_x_axis_si());
				accArray.setitem(1, record.getAccl_y_axis_si());
				accArray.setitem(2, record.getAccl_z_axis_si());
				sample.setAccelerometer(accArray.cast());
				DoubleArray gyroArray = new DoubleArray(3);
				gyroArray.setitem(0, record.getGyro_x_axis_si());
				gyroArray.setitem(1, record.getGyro_y_axis_si());
				gyroArray.setitem(2, record.getGyro_z_axis_si());
				sample.setGyroscope(gyroArray.cast());
				DoubleArray magArray = new DoubleArray(3);
				magArray.setitem(0, record.getMag_x_axis_si());
				magArray.setitem(1, record.getMag_y_axis_si());
				magArray.setitem(2, record.getMag_z_axis_si());
				sample.setMagnetometer(magArray.cast());
				DoubleArray orientArray = new DoubleArray(4);
				orientArray.setitem(0, record.getOrientation_quaternion0());
				orientArray.setitem(1, record.getOrientation_quaternion1());
				orientArray.setitem(2, record.getOrientation_quaternion2());
				orientArray.setitem(3, record.getOrientation_quaternion3());
				sample.setOrientation(orientArray.cast());
				sampleVector.add(sample);
			}
		}
		// One call per batch, carrying at most one sample per placed sensor.
		gaitAnalysis.ProcessSample(sampleVector);
	}

	/**
	 * Filters the selected subject's trials to the Walk test, sorts them oldest to newest by date
	 * and takes the last one. An upload named trial1.h5 gives the path <template
	 * folder>trial1_template.h5. Returns null when there is no Walk trial or that file does not
	 * exist, and startPushingToAnalysis then skips loading.
	 */
	public String getPathToTemplate() {
		ModelProvider mp = ModelProvider.getInstance();
		StudySubject subject = mp.getSelectedStudySubject();
		List<Trial> allTrials = subject.provideTrials();
		// Extract the latest walk trial
		List<Trial> walkTrials = allTrials.stream().filter(d -> {
			String testName = d.getTestDefinition().getTestName();
			return testName.equals("Walk");
		}).sorted((a, b) -> a.getDate().compareTo(b.getDate())).collect(Collectors.toList());
		System.out.println(walkTrials);
		if (walkTrials.isEmpty()) {
			return null;
		}
		String trialFileName = walkTrials.get(walkTrials.size() - 1).getDataUpload().getFileName();
		String trimmedFileName = FilenameUtils.removeExtension(trialFileName);
		String templatePath = getTemplateFolder() + trimmedFileName + "_template.h5";
		if (Files.notExists(Paths.get(templatePath)))
			return null;
		return templatePath;
	}

	public String getTemplateFolder() {
		// Builds <working data directory>/template/ with a trailing separator so callers can
		// append a file name directly. A failure to create the folder is printed and the path is
		// still returned.
		String templateDataFolder = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + "template"
				+ File.separator;
		try {
			Files.createDirectories(Paths.get(templateDataFolder));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templateDataFolder;
	}

}
