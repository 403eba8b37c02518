package com.lanletia.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the date config call. dateConfig is "created_date" or "modify_date".
 */
public class DateConfigResponse {
    @SerializedName("date_config")
    @Expose
    private String dateConfig;
    @SerializedName("show_application_status")
    @Expose
    private boolean showApplicationStatus;

    public String getDateConfig() {
        return dateConfig;
    }

    public boolean isShowApplicationStatus() {
        return showApplicationStatus;
    }
}
