// Stand-in for the native gait library's live analysis: keeps the accelerometer magnitude of each sample per monitor.
// Like the native library, it takes no lock: its caller lets one thread in at a time.
package com.zalrito.algorithms.swig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class GaitTrack {
	private double sampleRate;
	private final Map<Integer, DoubleVector> magnitudes = new LinkedHashMap<>();

	/** Monitor ids of 0 or less are not placed. */
	public void InitializeState(double sampleRate, int leftFoot, int rightFoot, int leftWrist,
			int rightWrist, int sternum) {
		this.sampleRate = sampleRate;
		magnitudes.clear();
		for (int monitor : new int[] { leftFoot, rightFoot, leftWrist, rightWrist, sternum }) {
			if (monitor > 0) {
				magnitudes.put(monitor, new DoubleVector());
			}
		}
	}

	public void ProcessSample(SampleVector samples) {
		for (Sample sample : samples) {
			double[] a = sample.getAccelerometer();
			magnitudes.computeIfAbsent(sample.getMonitorId(), monitor -> new DoubleVector())
					.add(Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]));
		}
	}

	/** One metric per monitor; a monitor without samples has no value row. */
	public Feedback GetFeedback() {
		MetricVector metrics = new MetricVector();
		int samples = 0;
		for (Map.Entry<Integer, DoubleVector> entry : magnitudes.entrySet()) {
			DoubleVector row = new DoubleVector();
			row.addAll(entry.getValue());
			DoubleVectorVector values = new DoubleVectorVector();
			DoubleVector times = new DoubleVector();
			IntVector validity = new IntVector();
			if (!row.isEmpty()) {
				values.add(row);
			}
			for (int i = 0; i < row.size(); i++) {
				times.add(i / sampleRate);
				validity.add(1);
			}
			metrics.add(new Metric("Acceleration " + entry.getKey(), values, times, validity));
			samples += row.size();
		}
		return new Feedback(metrics,
				new Status("Processed " + samples + " samples from " + magnitudes.size() + " monitors"));
	}

	public int LoadStepTemplate(String path) {
		try {
			Files.readAllBytes(Paths.get(path));
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	/** Writes the number of samples processed per monitor. */
	public int SaveStepTemplate(String path) {
		StringBuilder template = new StringBuilder();
		magnitudes.forEach((monitor, row) -> template.append(monitor).append(',').append(row.size()).append('\n'));
		try {
			Files.write(Paths.get(path), template.toString().getBytes());
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}
}
