package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Strict clock-out rule of a location: the scheduled time ("HH:mm").
 */
public class StrictClockOut implements Serializable {
    @SerializedName("enabled")
    @Expose
    private boolean enabled;
    @SerializedName("time")
    @Expose
    private String time;

    public boolean isEnabled() {
        return enabled;
    }

    public String getTime() {
        return time;
    }
}
