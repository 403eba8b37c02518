/*
 * Describes the user's timesheet membership as read by Gson: the member id, whether the user is a
 * timesheet user and whether a manager, and the locations for each role. There are no setters, so
 * every value comes from the reply.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's timesheet membership: the locations the user works at and those the user manages.
 */
public class TimeSheet implements Serializable {
    @SerializedName("timesheet_user_id")
    @Expose
    private String timesheetUserId;
    /**
     * The field is user but the key is is_user. Gson goes by the annotation, and isUser returns
     * the value.
     */
    @SerializedName("is_user")
    @Expose
    private boolean user;
    @SerializedName("is_manager")
    @Expose
    private boolean manager;
    /**
     * Null, not empty, when its key is absent. The role flags and these lists are separate keys,
     * and the class does not tie a flag to a non-empty list.
     */
    @SerializedName("timesheet_user_at")
    @Expose
    private List<TimeSheetCompanyLocation> timeSheetUserAt;
    @SerializedName("timesheet_manager_at")
    @Expose
    private List<TimeSheetCompanyLocation> timesheetManagerAt;

    public String getTimesheetUserId() {
        return timesheetUserId;
    }

    public boolean isUser() {
        return user;
    }

    public boolean isManager() {
        return manager;
    }

    public List<TimeSheetCompanyLocation> getTimeSheetUserAt() {
        return timeSheetUserAt;
    }

    public List<TimeSheetCompanyLocation> getTimesheetManagerAt() {
        return timesheetManagerAt;
    }
}
