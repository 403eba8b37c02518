package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the app settings call. Both flags are boxed because the presenter unboxes them
 * with booleanValue().
 */
public class AppSettingsResponse {
    @SerializedName("date_config")
    @Expose
    private String dateConfig;
    @SerializedName("application_status")
    @Expose
    private Boolean applicationStatus;
    @SerializedName("job_description")
    @Expose
    private Boolean jobDescription;

    public String getDateConfig() {
        return dateConfig;
    }

    public Boolean getApplicationStatus() {
        return applicationStatus;
    }

    public Boolean getJobDescription() {
        return jobDescription;
    }
}
