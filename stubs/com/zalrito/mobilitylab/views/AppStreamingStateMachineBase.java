// Stand-in for the host's streaming state machine: the view state, the UI state and the data stream.
package com.zalrito.mobilitylab.views;

import com.zalrito.APDMException;
import com.zalrito.mobilitylab.views.AppBaseView.AppUIState;
import com.zalrito.mobilitylab.views.AppBaseView.AppViewState;
import com.zalrito.motionstudio.datastream.DataStream;

public abstract class AppStreamingStateMachineBase {
	protected AppBaseView view;
	protected DataStream dataStream;
	protected AppViewState viewState;
	private AppUIState uiState;

	public AppStreamingStateMachineBase(AppBaseView view) {
		this.view = view;
	}

	public AppViewState getViewState() {
		return viewState;
	}

	/** Waiting for hardware starts streaming when the hardware is configured. */
	public void updateViewState(AppViewState state) {
		viewState = state;
		if (state == AppViewState.TEST_WAITING_FOR_HW && view.configured) {
			try {
				startStreaming();
			} catch (APDMException e) {
				e.printStackTrace();
				viewState = AppViewState.TEST_FAILURE;
			}
		}
	}

	/** Entering RECORDING starts recording; leaving it stops recording. */
	public void updateUIState(AppUIState state) {
		if (state == AppUIState.RECORDING && uiState != AppUIState.RECORDING) {
			startRecording();
		} else if (state != AppUIState.RECORDING && uiState == AppUIState.RECORDING) {
			stopRecording();
		}
		uiState = state;
	}

	protected abstract void startStreaming() throws APDMException;

	protected void startRecording() {
	}

	protected void stopRecording() {
	}
}
