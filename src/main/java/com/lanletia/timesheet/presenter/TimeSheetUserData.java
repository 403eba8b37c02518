package com.lanletia.timesheet.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanletia.models.TimeSheetUser;

import java.util.List;

/**
 * The timesheet members of one location the user manages.
 */
public class TimeSheetUserData {
    @SerializedName("location_id")
    @Expose
    private String locationId;
    @SerializedName("users")
    @Expose
    private List<TimeSheetUser> userList;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public List<TimeSheetUser> getUserList() {
        return userList;
    }

    public void setUserList(List<TimeSheetUser> userList) {
        this.userList = userList;
    }
}
