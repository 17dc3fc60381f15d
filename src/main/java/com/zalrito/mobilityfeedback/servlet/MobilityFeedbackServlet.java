/*
 * Serves static files from the bundle's "content" directory for GET requests and supplies two
 * protocol handlers for the feedback page. The live-metrics handler reaches the open view's state
 * machine, takes its streaming client and returns that client's metrics and status, plus the
 * view's latency, as one JSON object. The target handler parses a JSON list of target ranges and
 * adds three kinds of derived feedback metrics to the chosen trial. It first stores each target's
 * min/max, then adds an in-range percentage for each trial metric whose "group/name" matches a
 * target, and finally adds each target's time on.
 */
package com.zalrito.mobilityfeedback.servlet;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import com.zalrito.common.util.client.Log;
import com.zalrito.mobilityfeedback.Activator;
import com.zalrito.mobilityfeedback.datastream.LiveMetricStreamingClient;
import com.zalrito.mobilityfeedback.view.MobilityFeedbackStateMachine;
import com.zalrito.mobilitylab.analysis.AnalysisUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.servlets.AppBaseServlet;
import com.zalrito.mobilitylab.views.AppBaseView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;

/**
 * Serves files from the bundle's "content" directory, located with
 * getEntry().
 */
public class MobilityFeedbackServlet extends AppBaseServlet {
    private static final long serialVersionUID = -4696887038305646947L;

    public MobilityFeedbackServlet() {
        // NOOP
    }

    /**
     * Handles GET requests.
     */
    protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse)
            throws ServletException, IOException {
        // get the requested path
        String urlPath = new StringBuilder().append("content").append(aRequest.getPathInfo()).toString();
        // try to locate the file
        Bundle bundle = Activator.getContext().getBundle();
        // getEntry looks the path up inside the bundle and returns null when no entry exists, so
        // only files packaged under "content" can be served; a path info of "/html/main.html"
        // becomes "content/html/main.html".
        URL url = bundle.getEntry(urlPath);
        if (url == null) {
            // failed to locate, so send not found
            System.out.println(
                    new StringBuilder().append("MobilityFeedbackServlet: Could not find file at URL ").append(urlPath).toString());
            // The missing path goes both to standard output and into the 404 message sent to the
            // client.
            sendErrorResponse(
                    aResponse,
                    null,
                    HttpServletResponse.SC_NOT_FOUND,
                    new StringBuilder().append("Could not find file at: ").append(urlPath).toString());
        } else {
            // serve the file
            serveUrl(aResponse, url);
        }
    }

    /**
     * Handles the retrieval of live metrics.
     */
    @RegistryLocation(registryPoint = ModelProtocolHandler.class)
    @ClientInstantiable
    public static class GetLiveMetricsProtocolHandler implements ModelProtocolHandler {
        @Override
        public ModelProtocol handlesRequest() {
            // The protocol value returned here identifies which request this handler answers; the
            // target handler below returns set_target_values instead.
            return ModelProtocol.get_live_metrics;
        }

        @SuppressWarnings("deprecation")
        @Override
        public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
            try {
                // The view's state machine must be a MobilityFeedbackStateMachine, and its client
                // field stays null until streaming has started, so a request made before that
                // fails inside this try block.
                AppBaseView view = MobilityFeedbackServlet.getView();
                MobilityFeedbackStateMachine stateMachine = (MobilityFeedbackStateMachine) view.getStateMachine();
                LiveMetricStreamingClient client = (LiveMetricStreamingClient) stateMachine.getLiveMetricClient();
                // The response is a JSON object with exactly three keys, "metrics", "status" and
                // "latency", serialized by Jackson from whatever those getters return.
                HashMap<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("metrics", client.getLiveMetrics());
                jsonMap.put("status", client.getCurrentStatus());                
                jsonMap.put("latency", view.getLatency());
                ObjectMapper mapper = new ObjectMapper();
                return mapper.writeValueAsString(jsonMap);
            } catch (Exception e) {                
                // Any failure, whether a wrong cast, a null client or a serialization error,
                // becomes this one exception, and the cause is not passed on.
                throw new ModelProtocolException("Failed to retrieve live metrics.");
            }
        }
        
    }

    /**
     * Sets target ranges for metrics.
     */
    @RegistryLocation(registryPoint = ModelProtocolHandler.class)
    @ClientInstantiable
    public static class SetTargetValuesProtocolHandler implements ModelProtocolHandler {
        @Override
        public ModelProtocol handlesRequest() {
            return ModelProtocol.set_target_values;
        }

        @Override
        public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
            try {
                // parse request parameters and load the trial
                long trialId = Long.parseLong(parameterMap.get("trialId")[0]);
                long trialLocalId = Long.parseLong(parameterMap.get("trialLocalId")[0]);
                String targetStr = parameterMap.get("targets")[0];
                ObjectMapper mapper = new ObjectMapper();
                // "targets" must be a JSON array of objects whose fields bind through
                // DerivedMetrics' setters, e.g.
                // [{"metricName":"G/Name","targets":{"min":1,"max":2},"timeOn":30}].
                List<DerivedMetrics> targetList = mapper.readValue(targetStr, new TypeReference<List<DerivedMetrics>>(){});
                Trial trial = ModelProvider.getInstance().getTrial(trialId, trialLocalId);
                Set<Metric> metrics = trial.getMetrics();
                //add target metrics
                setTargetMetrics(trial, targetList);
                //perform target calculations
                metrics.stream().forEach(d -> {                    
                    //l metric
                    if (d.generatedDisplayName().endsWith(" L")) {
                        // A side-qualified metric is matched without its suffix, so metric "Name
                        // L" in group "G" matches target "G/Name", and " L" is passed on so each
                        // side gets its own percentage metric.
                        String name = d.getMetricName().replaceAll("\\p{Blank}L$", "");
                        String fullName = new StringBuilder().append(d.getMetricGroup()).append("/").append(name).toString();
                        // Every target with an equal name triggers a calculation, so duplicate
                        // target names add the percentage metric more than once.
                        for (DerivedMetrics target : targetList) {
                            if (fullName.equals(target.getMetricName())) {
                                calculateTargetPercentage(trial, d, target, " L");
                            }
                        }
                    }
                    //r metric
                    else if (d.generatedDisplayName().endsWith(" R")) {
                        String name = d.getMetricName().replaceAll("\\p{Blank}R$", "");
                        String fullName = new StringBuilder().append(d.getMetricGroup()).append("/").append(name).toString();
                        for (DerivedMetrics target : targetList) {
                            if (fullName.equals(target.getMetricName())) {
                                calculateTargetPercentage(trial, d, target, " R");
                            }
                        }
                    }
                    //metric without side qualifier
                    else {
                        // Unqualified metrics match on the full name unchanged and store their
                        // percentage with an empty qualifier.
                        String name = d.getMetricName();
                        String fullName = new StringBuilder().append(d.getMetricGroup()).append("/").append(name).toString();
                        for (DerivedMetrics target : targetList) {
                            if (fullName.equals(target.getMetricName())) {
                                calculateTargetPercentage(trial, d, target, "");
                            }
                        }
                    }                    
                });
                // A time-on metric is added for every target after all percentages, whether or not
                // any trial metric matched it.
                targetList.forEach(d -> setTimeOn(trial, d));
            } catch (Exception ex) {
                // Unlike the live-metrics handler, the original exception is kept as the cause.
                throw new ModelProtocolException("Failed to set target ranges for metrics.", ex);
            }
            // Success produces no response body; the caller gets null.
            return null;
        }

        // used to set the actual target values
        private void setTargetMetrics(Trial trial, List<DerivedMetrics> targets) {
            targets.stream().forEach(d -> {
                // Both "min" and "max" must be present, because a missing key yields null and
                // unboxing throws outside the inner try, which aborts the whole request; the Long
                // values widen to double.
                double[] values = {d.getTargets().get("min"), d.getTargets().get("max")};
                // The stored name uses only the last path segment, so target "G/Name" becomes
                // "Name/Target" in the FEEDBACK group.
                String targetName = new StringBuilder().append(d.getShortMetricName()).append("/Target").toString();
                MetricDefinition metricDef = MetricDefinitionsUtil.getMetricDefinition(
                        MetricDefinition.DERIVED,
                        MetricDefinition.MetricGroup.FEEDBACK.getDisplayName(), targetName);
                try {                    
                    // A failure to add one target is logged and the loop carries on with the
                    // remaining targets.
                    AnalysisUtil.addMetric(trial, metricDef, "", values);
                } catch (Exception e) {
                    Log.getInstance().logError("Unable to add " + targetName + " metric to trial.", e);
                }
            });
        }
        
        //used to calculate perc of time metric was in target range
        private void calculateTargetPercentage(Trial trial, Metric metric, DerivedMetrics derivedMetrics, String qualifier) {
            String percentageName = new StringBuilder().append(derivedMetrics.getShortMetricName()).append("/Target Percentage").toString();
            MetricDefinition metricDef = MetricDefinitionsUtil.getMetricDefinition(
                    MetricDefinition.DERIVED,
                    MetricDefinition.MetricGroup.FEEDBACK.getDisplayName(), percentageName);            
            double[] percentage = new double[1];
            double[] metricValues = metric.provideValues();
            Map<String,Long> targetVals = derivedMetrics.getTargets();
            int numInRange = 0;
            for(double value : metricValues) {
                // Both bounds are inclusive; with values {0.5, 1.0, 1.5, 2.5}, min 1 and max 2,
                // two values count, giving 50.0.
                if(value <= targetVals.get("max") && value >= targetVals.get("min")) {
                    numInRange += 1;
                }
            }
            // An empty series records 0 instead of the NaN that 0 / 0.0 would produce.
            if(metricValues.length == 0) {
                percentage[0] = 0;
            } else {
                // The cast forces floating-point division; integer division would truncate every
                // partial share to 0.
                percentage[0] = (numInRange / ((double)metricValues.length))*(100.0);
            }
            try {
                // The percentage is stored as a one-element array under the side qualifier, so
                // "Name/Target Percentage" can exist separately for L, R and no side.
                AnalysisUtil.addMetric(trial, metricDef, qualifier, percentage);
            } catch (Exception e) {
                Log.getInstance().logError("Unable to add " + percentageName + qualifier + " metric to trial.", e);
            }
        }
        
        //used to set the amount of time the target ranges were on
        private void setTimeOn(Trial trial, DerivedMetrics derivedMetrics) {
            String timeOnMetricName = new StringBuilder().append(derivedMetrics.getShortMetricName()).append("/Time On").toString();
            MetricDefinition metricDef = MetricDefinitionsUtil.getMetricDefinition(MetricDefinition.DERIVED, MetricDefinition.MetricGroup.FEEDBACK.getDisplayName(), timeOnMetricName);
            double[] timeOn = new double[1];
            // The long time-on value from the request is widened to double and stored as a
            // single-value metric.
            timeOn[0] = derivedMetrics.getTimeOn();
            try {
                AnalysisUtil.addMetric(trial, metricDef, "", timeOn);
            } catch (Exception e) {
                Log.getInstance().logError("Unable to add " + timeOnMetricName + " metric to trial.", e);
            }
        }
        
        /**
         * Jackson creates this bean through the public no-argument constructor and fills it
         * through the setters, so the JSON field names must be "metricName", "targets" and
         * "timeOn".
         */
        static class DerivedMetrics {
            private String metricName;
            private HashMap<String, Long> targets;
            private long timeOn;
            
            public DerivedMetrics() {
            }
            
            public void setMetricName(String metricName) {
                this.metricName = metricName;
            }

            public String getMetricName() {
                return metricName;
            }

            public void setTargets(HashMap<String, Long> targets) {
                this.targets = targets;
            }

            public HashMap<String, Long> getTargets() {
                return targets;
            }

            //name used in metric definitions for the metrics
            public String getShortMetricName() {
                // A name with no "/" is returned whole; "A/B/C" gives "C"; a null metricName
                // throws here.
                String[] splitName = metricName.split("/");
                return splitName[splitName.length-1];
                
            }
            
            public void setTimeOn(long timeOn) {
                this.timeOn = timeOn;
            }
            
            public long getTimeOn() {
                return timeOn;
            }
        }
    }
}
