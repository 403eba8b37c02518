/*
 * Holds one keyword's match totals as read by Gson. There are no setters, so the values come only
 * from the reply.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Match counts of one keyword: job is the keyword.
 */
public class JobCountUnread {
    @SerializedName("job")
    @Expose
    private String job;
    @SerializedName("count")
    @Expose
    private int count;
    /**
     * Zero when the key is absent, the same as no unread matches.
     */
    @SerializedName("unread")
    @Expose
    private int unread;

    public String getJob() {
        return job;
    }

    public int getCount() {
        return count;
    }

    public int getUnread() {
        return unread;
    }
}
