/*
 * Gson-mapped owner of a timesheet. TimeSheetAdapter shows fullName and email on a row only when a
 * sheet carries this object, and hides both otherwise.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A timesheet member, shown as the owner of a sheet.
 */
public class TimeSheetUser implements Serializable {
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("email")
    @Expose
    private String email;

    public String getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }
}
