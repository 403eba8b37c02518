package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanletia.timesheet.presenter.BodyCoordinate;

import java.io.Serializable;

/**
 * One punch of a time card: what TimeIn, TimeOut, BreakIn and BreakOut share.
 */
public abstract class Punch implements Serializable {
    /**
     * Millis of the punch. Boxed, because callers compare it with equals.
     */
    @SerializedName("time")
    @Expose
    private Long time;
    /**
     * Millis when the server received the punch.
     */
    @SerializedName("submitted")
    @Expose
    private long submitted;
    /**
     * Where the punch was made, or null.
     */
    @SerializedName("coordinates")
    @Expose
    private BodyCoordinate coordinate;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public long getSubmitted() {
        return submitted;
    }

    public void setSubmitted(long submitted) {
        this.submitted = submitted;
    }

    public BodyCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(BodyCoordinate coordinate) {
        this.coordinate = coordinate;
    }
}
