/*
 * Gson envelope of the search call: a success flag and a data block holding the total and the job
 * list. data is null when its key is absent.
 */
package com.lanletia.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the job search call.
 */
public class JobSearchResponse {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("data")
    @Expose
    private JobSearchData data;

    public boolean getSuccess() {
        return success;
    }

    public JobSearchData getData() {
        return data;
    }
}
