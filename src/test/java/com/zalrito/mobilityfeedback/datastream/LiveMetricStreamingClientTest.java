/*
 * Exercises LiveMetricStreamingClient without hardware: tests call pushRecords with hand-built
 * batches and read back size, live metrics, status and template paths. JUnit makes a new instance
 * per test, so each test gets a fresh client, and loadSampleData gives it its own data copy with
 * the model reloaded from it. Analysis is gated by startPushingToAnalysis and
 * stopPushingToAnalysis, and some tests change the copied files first to reach a failure path.
 */
package com.zalrito.mobilityfeedback.datastream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrito.RecordRaw;
import com.zalrito.common.util.client.ReservedLabels;
import com.zalrito.mobilityfeedback.ExampleHostTest;
import com.zalrito.mobilityfeedback.view.MobilityFeedbackStateMachine;
import com.zalrito.mobilityfeedback.view.MobilityFeedbackView;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.hwconfiguration.UserHardwareConfiguration;
import com.zalrito.mobilitylab.views.AppBaseView.AppViewState;
import com.zalrito.swig.apdm_record_t;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LiveMetricStreamingClientTest {
	Path data;
	// The sternum sensor is placed but absent from the recording, so it never has samples.
	LiveMetricStreamingClient client = new LiveMetricStreamingClient(new UserHardwareConfiguration(Map.of(
			ReservedLabels.LEFT_FOOT, "SI-000101", ReservedLabels.RIGHT_FOOT, "SI-000102",
			ReservedLabels.STERNUM, "SI-000103")));

	@BeforeEach
	void loadSampleData() throws Exception {
		data = ExampleHostTest.copySampleData();
		// The model singleton is reloaded so it reads model.json from this test's copy, not an
		// earlier one.
		ModelProvider.getInstance().load();
	}

	/** One record per monitor of stream.csv, accelerating by the given value along x. */
	static ArrayList<RecordRaw> batch(double acceleration) {
		ArrayList<RecordRaw> batch = new ArrayList<>();
		for (int monitor = 0; monitor < 2; monitor++) {
			batch.add(new RecordRaw(new apdm_record_t(new double[] { acceleration, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0 })));
		}
		return batch;
	}

	@Test
	void analysisTrailsThe32NewestBatchesOnlyWhileRecording() {
		// Pushed before startPushingToAnalysis, so the batch is dropped and size stays 0.
		client.pushRecords(batch(9));
		assertEquals(0, client.size());
		client.startPushingToAnalysis();
		for (int i = 1; i <= 32; i++) {
			client.pushRecords(batch(i));
		}
		assertEquals(32, client.size());
		// Even with 32 batches held, no metrics are reported yet.
		assertTrue(client.getLiveMetrics().isEmpty());
		client.pushRecords(batch(33));
		client.pushRecords(batch(34));
		// Two more pushes leave the size at 32, so the oldest batches are dropped.
		assertEquals(32, client.size());
		Map<String, FeedbackMetric> metrics = client.getLiveMetrics();
		assertEquals(Set.of("Acceleration 101", "Acceleration 102"), metrics.keySet());
		FeedbackMetric metric = metrics.get("Acceleration 101");
		assertEquals(2.0, metric.getMetricValue());
		// The stub analysis times a sample as its index over the sample rate, so 1/128.0 is the
		// second sample at 128 per second.
		assertEquals(1 / 128.0, metric.getTime());
		assertEquals(1, metric.getValidityFlag());
		// The stub counts every placed monitor, so the sternum with no samples makes 3 monitors,
		// and the 4 samples all come from the two feet.
		assertEquals("Processed 4 samples from 3 monitors", client.getCurrentStatus());

		client.stopPushingToAnalysis();
		client.pushRecords(batch(35));
		// After stopPushingToAnalysis the new batch is not analysed, so the value stays 2.0.
		assertEquals(2.0, client.getLiveMetrics().get("Acceleration 101").getMetricValue());
	}

	@Test
	void livePollsWaitForTheSampleBeingProcessed() throws Exception {
		client.startPushingToAnalysis();
		CompletableFuture<Map<String, FeedbackMetric>> poll;
		// While the test holds the client's lock, getLiveMetrics cannot finish, which shows it
		// takes the same lock; once released it returns the still empty metrics.
		synchronized (client) { // as pushRecords holds it while the streaming thread processes samples
			poll = CompletableFuture.supplyAsync(client::getLiveMetrics);
			Thread.sleep(300);
			assertFalse(poll.isDone());
		}
		assertTrue(poll.get().isEmpty());
	}

	@Test
	void analysisDoesNotStartWithoutTheRecordingsCaseIds() throws Exception {
		// Without stream.csv the monitors' case ids cannot be read, and even 33 batches leave size
		// 0.
		Files.delete(data.resolve("stream.csv"));
		client.startPushingToAnalysis();
		for (int i = 1; i <= 33; i++) {
			client.pushRecords(batch(i));
		}
		assertEquals(0, client.size());
	}

	@Test
	void templateIsTheLatestWalkTrialsFileWhenItExists() throws Exception {
		// The folder is joined to file names by plain concatenation, so it must end in a
		// separator.
		String folder = client.getTemplateFolder();
		Files.createFile(Paths.get(folder + "walk_early_template.h5"));
		Files.createFile(Paths.get(folder + "sway_template.h5"));
		// Files named walk_early or sway are not chosen; the expected walk_late name depends on
		// the trials in the sample model.json.
		assertNull(client.getPathToTemplate());
		Files.createFile(Paths.get(folder + "walk_late_template.h5"));
		assertEquals(folder + "walk_late_template.h5", client.getPathToTemplate());

		// A model whose only trial is a Sway test gives no template path, even though
		// walk_late_template.h5 still exists.
		Files.writeString(data.resolve("model.json"), "{\"trials\":[{\"id\":3,\"localId\":1,"
				+ "\"testDefinition\":{\"testName\":\"Sway\"},\"dataUpload\":{\"fileName\":\"sway.h5\"}}]}");
		ModelProvider.getInstance().load();
		assertNull(client.getPathToTemplate());
	}

	@Test
	void missingHardwareConfigurationIsATestFailure() throws Exception {
		Files.delete(data.resolve("hardware.properties"));
		MobilityFeedbackView view = new MobilityFeedbackView();
		view.setConfigured(true);
		MobilityFeedbackStateMachine stateMachine = new MobilityFeedbackStateMachine(view);
		// With hardware.properties gone, waiting for hardware turns into TEST_FAILURE rather than
		// staying in TEST_WAITING_FOR_HW.
		stateMachine.updateViewState(AppViewState.TEST_WAITING_FOR_HW);
		assertEquals(AppViewState.TEST_FAILURE, stateMachine.getViewState());
	}
}
