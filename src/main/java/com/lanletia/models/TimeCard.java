/*
 * Holds one day of a timesheet: its date, the clock-in and clock-out punches, the list of breaks
 * and a comment. Gson fills it from the reply, and setters let the client build or edit a card.
 * Serializable lets a card travel with its timesheet.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One day of a timesheet with its punches and breaks.
 */
public class TimeCard implements Serializable {
    /**
     * Null for a card built by hand until setId is called.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("timesheet_id")
    @Expose
    private String timesheetId;
    /**
     * Millis of the day.
     */
    @SerializedName("date")
    @Expose
    private long date;
    /**
     * time_in and time_out map to separate Punch subclasses, so each key keeps its own type.
     * Either is null when its key is absent.
     */
    @SerializedName("time_in")
    @Expose
    private TimeIn timeIn;
    @SerializedName("time_out")
    @Expose
    private TimeOut timeOut;
    /**
     * Null, not empty, when the reply has no breaks key, so code iterating it must check first.
     */
    @SerializedName("breaks")
    @Expose
    private List<Break> breaks;
    @SerializedName("comment")
    @Expose
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimesheetId(String timesheetId) {
        this.timesheetId = timesheetId;
    }

    /**
     * Millis of the day, and 0 when the key was absent.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public TimeIn getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(TimeIn timeIn) {
        this.timeIn = timeIn;
    }

    public TimeOut getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(TimeOut timeOut) {
        this.timeOut = timeOut;
    }

    public List<Break> getBreaks() {
        return breaks;
    }

    public void setBreaks(List<Break> breaks) {
        this.breaks = breaks;
    }

    public String getComment() {
        return comment;
    }
}
