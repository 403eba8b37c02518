package com.lanletia.models;

/**
 * One logged user action, sent in a batch to api/log-action/multiple.
 */
public class AnalyticLogs {
    /**
     * Millis when the action happened.
     */
    private long timeStamp;
    private String action;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
