// Stand-in for the host's base of browser views: the browser, its page functions, the model and the sensor
// configuration.
package com.zalrito.mobilitylab.views;

import com.zalrito.common.util.client.ReservedLabels;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.hwconfiguration.UserHardwareConfiguration;
import com.zalrito.mobilitylab.servlets.AppBaseServlet;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class AppBaseView {
	public enum AppViewState {
		TEST_WAITING_FOR_INIT, TEST_WAITING_FOR_HW, TEST_FAILURE
	}

	public enum AppUIState {
		READY_TO_START, RECORDING
	}

	protected Composite parent;
	protected Browser browser;
	protected int jettyPort;
	protected AppStreamingStateMachineBase stateMachine;
	boolean configured;

	/** The newest view is the open one that the servlets serve. */
	public AppBaseView() {
		AppBaseServlet.setView(this);
	}

	public abstract void createPartControl(Composite parent);

	public abstract void configure();

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public AppStreamingStateMachineBase getStateMachine() {
		return stateMachine;
	}

	public long getLatency() {
		return stateMachine.dataStream.getLatency();
	}

	/** Loads the model, then calls afterDataReady0; a model that cannot be read gives TEST_FAILURE. */
	protected void initData() {
		try {
			ModelProvider.getInstance().load();
		} catch (IOException e) {
			e.printStackTrace();
			stateMachine.updateViewState(AppViewState.TEST_FAILURE);
			return;
		}
		afterDataReady0();
	}

	protected void afterDataReady0() {
	}

	/** The page calls setUIState(name) to set the UI state. */
	protected void initializeListeners(Display display, Browser browser) {
		new BrowserFunction(browser, "setUIState") {
			@Override
			public Object function(Object[] arguments) {
				stateMachine.updateUIState(AppUIState.valueOf((String) arguments[0]));
				return null;
			}
		};
	}

	/** The placements in hardware.properties, such as LEFT_FOOT=SI-000101. */
	public UserHardwareConfiguration loadSensorConfiguration() throws IOException {
		Map<ReservedLabels, String> placements = new EnumMap<>(ReservedLabels.class);
		ApplicationPropertyManager.readProperties("hardware.properties")
				.forEach((label, caseId) -> placements.put(ReservedLabels.valueOf((String) label), (String) caseId));
		return new UserHardwareConfiguration(placements);
	}
}
