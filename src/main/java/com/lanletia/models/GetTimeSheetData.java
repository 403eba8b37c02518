package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One timesheet of the list and archive calls. manager, timeSheetUser and loadingView are set by
 * the client only; location is overwritten by the client from the user's timesheet locations.
 */
public class GetTimeSheetData implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * The owner's timesheet member id.
     */
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("location_id")
    @Expose
    private String locationId;
    /**
     * "new", "submitted", "approved" or "denied".
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * 2 when the requester manages the sheet's location, else 1.
     */
    @SerializedName("account_type")
    @Expose
    private int accountType;
    @SerializedName("updated_at")
    @Expose
    private long updatedAt;
    @SerializedName("comments")
    @Expose
    private List<Comment> comments;
    @SerializedName("timecards")
    @Expose
    private List<TimeCard> timecards;
    @SerializedName("location")
    @Expose
    private TimeSheetCompanyLocation location;
    private boolean manager;
    private TimeSheetUser timeSheetUser;
    /**
     * Marks the placeholder row shown while the next archive page loads.
     */
    private transient boolean loadingView;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAccountType() {
        return accountType;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public List<TimeCard> getTimecards() {
        return timecards;
    }

    public TimeSheetCompanyLocation getLocation() {
        return location;
    }

    public void setLocation(TimeSheetCompanyLocation location) {
        this.location = location;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public TimeSheetUser getTimeSheetUser() {
        return timeSheetUser;
    }

    public void setTimeSheetUser(TimeSheetUser timeSheetUser) {
        this.timeSheetUser = timeSheetUser;
    }

    public boolean isLoadingView() {
        return loadingView;
    }

    public void setLoadingView(boolean loadingView) {
        this.loadingView = loadingView;
    }
}
