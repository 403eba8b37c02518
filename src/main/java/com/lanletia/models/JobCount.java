package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the job count (total), new jobs (job_count) and user matches (match_count) calls.
 * Each reply fills only its own key.
 */
public class JobCount {
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("job_count")
    @Expose
    private int jobCount;
    @SerializedName("match_count")
    @Expose
    private int matchCount;

    public int getTotal() {
        return total;
    }

    public int getJobCount() {
        return jobCount;
    }

    public int getMatchCount() {
        return matchCount;
    }
}
