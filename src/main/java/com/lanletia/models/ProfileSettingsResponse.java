/*
 * Reads the profile settings reply in two levels. success sits at the top, and a nested Data
 * object holds the list of ProfileSettingsField entries.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson reply of the profile settings call: the company's extra profile fields.
 */
public class ProfileSettingsResponse {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("data")
    @Expose
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static nested, so it holds no reference to the outer response. Reaching the list takes
     * getData().getFields(), and either step can be null when a key is missing.
     */
    public static class Data {
        @SerializedName("fields")
        @Expose
        private List<ProfileSettingsField> fields;

        public List<ProfileSettingsField> getFields() {
            return fields;
        }
    }
}
