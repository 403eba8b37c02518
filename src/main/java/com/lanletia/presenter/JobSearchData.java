package com.lanletia.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of the job search reply. total is boxed; callers unbox it, so the key must be sent.
 */
public class JobSearchData {
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("jobs")
    @Expose
    private List<JobSearch> jobList;

    public Integer getTotal() {
        return total;
    }

    public List<JobSearch> getJobList() {
        return jobList;
    }
}
