package com.lanletia.fragments.alerts_matches.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of one page of a keyword's job matches (the jobs are read from it separately).
 * unread, the user's unread matches over all keywords, may be null.
 */
public class JobAlertResponse {
    @SerializedName("total_jobs")
    @Expose
    private int totalJobs;
    @SerializedName("unread")
    @Expose
    private Integer unread;

    public int getTotalJobs() {
        return totalJobs;
    }

    public Integer getUnread() {
        return unread;
    }
}
