/*
 * A Gson request body for updating one time-card entry, carrying the card id, the entry type, its
 * time, the employee's coordinates and a break index. Every field carries @Expose, so all of them
 * are serialized whether or not Gson is set to require that annotation.
 */
package com.lanletia.timesheet.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BodyUpdateTimeCard {
    @SerializedName("timecard_id")
    @Expose
    private String timecardId;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * The constructor does not set this, so it is serialized as 0 unless setBreakIndex is called.
     */
    @SerializedName("break_index")
    @Expose
    private int breakIndex;
    /**
     * Boxed, so it can be null, and Gson's default settings then leave the "time" key out of the
     * JSON.
     */
    @SerializedName("time")
    @Expose
    private Long time;
    @SerializedName("coordinates")
    @Expose
    private BodyCoordinate employeeTimeCoordinate;

    /**
     * breakIndex is not a parameter here; callers updating a break entry must set it separately.
     */
    public BodyUpdateTimeCard(String timecardId, String type, Long time, BodyCoordinate employeeTimeCoordinate) {
        this.timecardId = timecardId;
        this.type = type;
        this.time = time;
        this.employeeTimeCoordinate = employeeTimeCoordinate;
    }

    public BodyCoordinate getEmployeeTimeCoordinate() {
        return employeeTimeCoordinate;
    }

    public void setEmployeeTimeCoordinate(BodyCoordinate employeeTimeCoordinate) {
        this.employeeTimeCoordinate = employeeTimeCoordinate;
    }

    public String getTimecardId() {
        return timecardId;
    }

    public void setTimecardId(String timecardId) {
        this.timecardId = timecardId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBreakIndex() {
        return breakIndex;
    }

    public void setBreakIndex(int breakIndex) {
        this.breakIndex = breakIndex;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
