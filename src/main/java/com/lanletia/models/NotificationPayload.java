package com.lanletia.models;

import java.io.Serializable;

/**
 * What a push message carries for the notification: a timesheet id or a link.
 */
public class NotificationPayload implements Serializable {
    private String timeSheetId;
    private String url;

    public String getTimeSheetId() {
        return timeSheetId;
    }

    public void setTimeSheetId(String timeSheetId) {
        this.timeSheetId = timeSheetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
