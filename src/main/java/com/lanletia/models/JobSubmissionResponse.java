/*
 * Wraps the job submission reply. success tells whether the call worked, and data holds the page
 * url and its token.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the job submission call.
 */
public class JobSubmissionResponse {
    @SerializedName("success")
    @Expose
    private boolean success;
    /**
     * Null when the reply has no data key, so check it before calling getUrl or getToken.
     */
    @SerializedName("data")
    @Expose
    private JobSubmission data;

    public boolean getSuccess() {
        return success;
    }

    public JobSubmission getData() {
        return data;
    }
}
