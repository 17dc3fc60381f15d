/*
 * Holds one live metric as a name, a value, its time and an integer validity flag, each set and
 * read through a plain setter and getter pair with no checks.
 */
package com.zalrito.mobilityfeedback.datastream;

/**
 * Plain bean for one live metric, written by Jackson in the live metrics reply.
 */
public class FeedbackMetric {
    private String metricName;
    private double metricValue;
    private double time;
    private int validityFlag;

    /**
     * The no-argument constructor leaves the name null and the numbers at zero until the setters
     * fill them.
     */
    public FeedbackMetric() {
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricValue(double metricValue) {
        this.metricValue = metricValue;
    }

    public double getMetricValue() {
        return metricValue;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }

    public void setValidityFlag(int validityFlag) {
        this.validityFlag = validityFlag;
    }

    public int getValidityFlag() {
        return validityFlag;
    }
}
