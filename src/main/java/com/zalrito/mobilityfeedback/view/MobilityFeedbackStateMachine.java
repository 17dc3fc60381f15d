/*
 * Runs the streaming lifecycle for the feedback view. Starting streaming loads the sensor
 * configuration, builds the live-metric client from it and registers that client with a new
 * DataStream; recording start and stop switch the client's push to analysis before handing off to
 * the base class. The client field is null until streaming starts, and the live-metrics protocol
 * handler reads it through getLiveMetricClient.
 */
package com.zalrito.mobilityfeedback.view;

import com.zalrito.APDMException;
import com.zalrito.mobilityfeedback.datastream.LiveMetricStreamingClient;
import com.zalrito.mobilitylab.hwconfiguration.UserHardwareConfiguration;
import com.zalrito.mobilitylab.views.AppBaseView;
import com.zalrito.mobilitylab.views.AppStreamingStateMachineBase;
import com.zalrito.motionstudio.datastream.DataStream;
import com.zalrito.motionstudio.datastream.DataStreamingClient;

import java.io.IOException;

public class MobilityFeedbackStateMachine extends AppStreamingStateMachineBase {
    /**
     * Remains null until startStreaming gets past building the client, so recording and metric
     * requests made earlier find no client.
     */
    LiveMetricStreamingClient liveMetricStreamingClient;

    public MobilityFeedbackStateMachine(AppBaseView aBaseView) {
        super(aBaseView);
    }

    /* (non-Javadoc)
     * @see com.zalrito.mobilitylab.views.AppStreamingStateMachineBase#startStreaming()
     */
    @Override
    protected void startStreaming() throws APDMException {
        //create the client
        try {
            UserHardwareConfiguration configuration = view.loadSensorConfiguration();
            liveMetricStreamingClient = new LiveMetricStreamingClient(configuration);
            dataStream = new DataStream(1000, this, true);
            dataStream.registerStreamingClient(liveMetricStreamingClient);
            dataStream.start();
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the trace is printed and the view state becomes TEST_FAILURE
            // instead of the exception reaching the caller.
            viewState = AppBaseView.AppViewState.TEST_FAILURE;
        }
    }
    
    @Override
    protected void startRecording() {
        liveMetricStreamingClient.startPushingToAnalysis();
        super.startRecording();
    }
    
    @Override
    protected void stopRecording() {
        // The null check lets recording be stopped, and the base class still be told, even when
        // streaming never created a client.
        if(liveMetricStreamingClient != null) {
            liveMetricStreamingClient.stopPushingToAnalysis();
        }
        super.stopRecording();
    }
    
    public DataStreamingClient getLiveMetricClient() {
        return liveMetricStreamingClient;
    }
}
