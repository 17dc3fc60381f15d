/*
 * Drives the plug-in end to end inside an ExampleHost, in the order set by @Order, and the tests
 * lean on state that start() and earlier tests leave behind: the copied data folder and running
 * host, the Display and Shell opened in test 4, and the recording and template from test 5.
 * Requests go over HTTP to the host's Jetty port, and waitFor pumps the SWT loop on the test
 * thread so the browser page and the view can progress while a condition is polled. Test 3 must
 * run before the view opens, since it expects live metrics to fail, and stop() disposes the
 * display only if test 4 created one.
 */
package com.zalrito.mobilityfeedback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.common.util.client.FeatureList;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.handshake.JvmClientRegistryScanner;
import com.zalrito.mobilitylab.servlets.AppBaseServlet;
import com.zalrito.mobilitylab.views.AppBaseView.AppViewState;
import com.zalrito.mobilitylab.views.AppStreamingStateMachineBase;
import com.zalrito.motionstudio.ExampleHost;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** What the plug-in does, as the example host runs it, in the order a user meets it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ExampleHostTest {
	static final String SERVLET = "com.zalrito.mobilityfeedback.servlet.MobilityFeedbackServlet";
	static final String LIVE_METRICS = "/model_protocol?protocol=get_live_metrics";
	/**
	 * Targets go to trial id 2, local id 1; test 6 reads them back from element 1 of the trials
	 * array in the copied model.json, so the sample data must hold that trial there.
	 */
	static final String SET_TARGETS = "/model_protocol?protocol=set_target_values&trialId=2&trialLocalId=1&targets=";
	static final ExampleHost host = new ExampleHost();
	static Path data;
	/**
	 * Created by test 4 and reused by test 5 and stop(); it stays null if test 4 did not run.
	 */
	static Display display;
	static Shell shell;

	/** A copy of the sample working data folder, set as the working data folder. */
	public static Path copySampleData() throws IOException {
		// Each call makes a new temp folder, so callers never share a copy; only the top level of
		// the sample folder is listed, and Files.copy of a subfolder creates it empty.
		Path copy = Files.createTempDirectory("data");
		try (Stream<Path> files = Files.list(Paths.get("stubs/sample-data"))) {
			for (Path file : files.collect(Collectors.toList())) {
				Files.copy(file, copy.resolve(file.getFileName()));
			}
		}
		// A system property is process-wide, so the copy made last is the one in use.
		System.setProperty("data.dir", copy.toString());
		return copy;
	}

	@BeforeAll
	static void start() throws Exception {
		// The copy comes first so data.dir is already set when the host starts.
		data = copySampleData();
		host.start();
	}

	@AfterAll
	static void stop() throws Exception {
		if (display != null) {
			display.dispose();
		}
		host.stop();
	}

	static HttpResponse<String> get(String path) throws Exception {
		// The port is read from the host's activator on every call, and each request builds its
		// own HttpClient.
		URI uri = URI.create("http://localhost:" + com.zalrito.motionstudio.Activator.getJettyPort() + path);
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
	}

	static JsonNode liveMetrics() throws Exception {
		HttpResponse<String> response = get(LIVE_METRICS);
		// Asserts 200, so it only suits moments when live metrics should succeed; test 3 calls get
		// directly to see the 500.
		assertEquals(200, response.statusCode());
		return new ObjectMapper().readTree(response.body());
	}

	/**
	 * Unlike Supplier, holds may throw a checked exception, so lambdas passed to waitFor can call
	 * liveMetrics and Files.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the SWT loop until the condition holds, for 20 s at most. */
	static void waitFor(Condition condition) throws Exception {
		// The condition is checked before the display is touched, so one that already holds
		// returns at once; otherwise display must exist, which test 4 ensures before its first
		// wait.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// readAndDispatch is false when no event is queued; the 10 ms sleep then keeps the
			// loop from spinning.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	@Test
	@Order(1)
	void startsInTheProductAndRegistersTheProtocolHandlers() {
		assertEquals("MOBILITY_FEEDBACK", com.zalrito.mobilitylab.Activator.getMobilityApplicationState());
		assertEquals("Mobility Biofeedback", com.zalrito.motionstudio.Activator.getProductName());
		assertEquals("1.0.0", com.zalrito.motionstudio.Activator.getProductVersion());
		assertEquals("com.zalrito.mobilityfeedback.MobilityFeedbackView",
				com.zalrito.mobilitylab.Activator.getDefaultViewID());
		// Set equality: an extra or a missing registered handler class fails the test.
		assertEquals(Set.of(SERVLET + "$GetLiveMetricsProtocolHandler", SERVLET + "$SetTargetValuesProtocolHandler"),
				JvmClientRegistryScanner.getRegistered(ModelProtocolHandler.class).stream().map(Class::getName)
						.collect(Collectors.toSet()));
	}

	@Test
	@Order(2)
	void servesTheBundleContentOr404() throws Exception {
		HttpResponse<String> page = get("/mobility_feedback/html/main.html");
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("get_live_metrics"));
		assertEquals(404, get("/mobility_feedback/html/missing.html").statusCode());
	}

	@Test
	@Order(3)
	void liveMetricsFailBeforeStreaming() throws Exception {
		// Runs before any view or stream exists, so the protocol answers 500 with its failure
		// text.
		HttpResponse<String> response = get(LIVE_METRICS);
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("Failed to retrieve live metrics."));
	}

	@Test
	@Order(4)
	void opensTheViewOnTheMainPageWaitingForHardware() throws Exception {
		// SWT binds a Display to the thread that creates it, so this test thread becomes the UI
		// thread for waitFor and test 5.
		display = new Display();
		shell = host.openView(display);
		Browser browser = (Browser) shell.getChildren()[0];
		waitFor(() -> browser.getUrl().endsWith("/mobility_feedback/html/main.html"));
		AppStreamingStateMachineBase stateMachine = AppBaseServlet.getView().getStateMachine();
		assertEquals(AppViewState.TEST_WAITING_FOR_HW, stateMachine.getViewState());
		assertEquals("com.zalrito.mobilityfeedback.view.MobilityFeedbackStateMachine",
				stateMachine.getClass().getName());
		// List equality, so the order of the features matters too.
		assertEquals(List.of("MOBILITY_LAB_V2_RESEARCH", "MOBILITY_FEEDBACK"), FeatureList.getInstance().getFeatures());
	}

	@Test
	@Order(5)
	void recordingFromThePageFeedsLiveMetricsAndStopSavesTheTemplate() throws Exception {
		Browser browser = (Browser) shell.getChildren()[0];
		// Live metrics already answer 200 here, but hold no metrics until recording starts.
		assertTrue(liveMetrics().get("metrics").isEmpty());
		// Calls the page's own script to change the UI state, as a user action in the page would.
		browser.execute("setUIState('RECORDING')");
		waitFor(() -> liveMetrics().get("metrics").has("Acceleration 101"));
		JsonNode live = liveMetrics();
		assertTrue(live.get("status").asText().contains("from 2 monitors"));
		assertTrue(live.get("latency").isNumber());
		browser.execute("setUIState('READY_TO_START')");
		// Returning to READY_TO_START ends the recording; the wait ends once the template file is
		// written.
		waitFor(() -> Files.exists(data.resolve("template/temp_template.h5")));
		// The status is read again 300 ms later; an equal value shows nothing more was analysed
		// after the stop.
		String status = liveMetrics().get("status").asText();
		Thread.sleep(300);
		assertEquals(status, liveMetrics().get("status").asText());
	}

	@Test
	@Order(6)
	void setTargetValuesAddsTargetsPercentagesPerSideAndTimeOn() throws Exception {
		// Stride length gets a range of 1 to 2 with timeOn 30, cadence 105 to 120 with timeOn 20;
		// the list is URL-encoded into the targets parameter.
		String targets = "[{\"metricName\":\"Gait/Stride Length\",\"targets\":{\"min\":1,\"max\":2},\"timeOn\":30},"
				+ "{\"metricName\":\"Gait/Cadence\",\"targets\":{\"min\":105,\"max\":120},\"timeOn\":20}]";
		assertEquals(200, get(SET_TARGETS + URLEncoder.encode(targets, StandardCharsets.UTF_8)).statusCode());
		Map<String, String> metrics = new HashMap<>();
		// Keys are group/name, so each expected metric below is looked up by its full name.
		for (JsonNode metric : new ObjectMapper().readTree(data.resolve("model.json").toFile()).at("/trials/1/metrics")) {
			metrics.put(metric.get("metricGroup").asText() + "/" + metric.get("metricName").asText(),
					metric.get("values").toString());
		}
		// Stride length is stored with separate left and right percentages and cadence with a
		// single one; the percentages follow from the sample trial's data.
		assertEquals("[1.0,2.0]", metrics.get("Feedback/Stride Length/Target"));
		assertEquals("[75.0]", metrics.get("Feedback/Stride Length/Target Percentage L"));
		assertEquals("[0.0]", metrics.get("Feedback/Stride Length/Target Percentage R"));
		assertEquals("[50.0]", metrics.get("Feedback/Cadence/Target Percentage"));
		assertEquals("[30.0]", metrics.get("Feedback/Stride Length/Time On"));

		// A target without max makes the whole request fail with 500.
		HttpResponse<String> noMax = get(SET_TARGETS
				+ URLEncoder.encode("[{\"metricName\":\"Gait/Cadence\",\"targets\":{\"min\":105}}]", StandardCharsets.UTF_8));
		assertEquals(500, noMax.statusCode());
		assertTrue(noMax.body().contains("Failed to set target ranges for metrics."));
	}

	@Test
	@Order(7)
	void stoppingTheBundleClearsItsContext() throws Exception {
		// Activator is loaded through the plug-in after its stop, so the check reads the class the
		// plug-in used; getContext is static, hence invoke(null).
		host.getPlugin().stop();
		assertNull(host.getPlugin().loadClass(Activator.class.getName()).getMethod("getContext").invoke(null));
	}
}
