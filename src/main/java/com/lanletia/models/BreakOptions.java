package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The fixed break lengths, in minutes, a location offers.
 */
public class BreakOptions implements Serializable {
    @SerializedName("fixed_minutes")
    @Expose
    private List<Integer> fixedMinutes;

    public List<Integer> getFixedMinutes() {
        return fixedMinutes;
    }
}
