package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Strict clock-in rule of a location: the scheduled time ("HH:mm"), whether clocking in early is
 * allowed, and the grace period in minutes.
 */
public class StrictClockIn implements Serializable {
    @SerializedName("enabled")
    @Expose
    private boolean enabled;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("allow_early")
    @Expose
    private boolean allowEarly;
    @SerializedName("grace_period")
    @Expose
    private int gracePeriod;

    public boolean isEnabled() {
        return enabled;
    }

    public String getTime() {
        return time;
    }

    public boolean isAllowEarly() {
        return allowEarly;
    }

    public int getGracePeriod() {
        return gracePeriod;
    }
}
