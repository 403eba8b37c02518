package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The strict rules of a timesheet location.
 */
public class TimeSheetStrict implements Serializable {
    @SerializedName("clock_in")
    @Expose
    private StrictClockIn clockIn;
    @SerializedName("clock_out")
    @Expose
    private StrictClockOut clockOut;
    /**
     * Null when there is no work week rule.
     */
    @SerializedName("strict_work_week")
    @Expose
    private StrictWorkWeek strictWorkWeek;

    public StrictClockIn getClockIn() {
        return clockIn;
    }

    public StrictClockOut getClockOut() {
        return clockOut;
    }

    public StrictWorkWeek getStrictWorkWeek() {
        return strictWorkWeek;
    }
}
