package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The reply data of creating a timesheet. Handed to TimeSheetFragment as an argument.
 */
public class CreateTimeSheetData implements Serializable {
    @SerializedName("timesheet_id")
    @Expose
    private String timesheetId;

    public String getTimesheetId() {
        return timesheetId;
    }
}
