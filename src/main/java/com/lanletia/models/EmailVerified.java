package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply data of the email verification check.
 */
public class EmailVerified {
    @SerializedName("verified")
    @Expose
    private boolean verified;

    public boolean getVerified() {
        return verified;
    }
}
