package com.lanletia.timesheet.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanletia.models.TimeSheetUser;

import java.util.List;

/**
 * The timesheet members of one location the user manages.
 */
public class TimeSheetUserData {
    @SerializedName("users")
    @Expose
    private List<TimeSheetUser> userList;

    public List<TimeSheetUser> getUserList() {
        return userList;
    }
}
