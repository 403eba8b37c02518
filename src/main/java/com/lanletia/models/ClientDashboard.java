package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The client dashboard of the user's email. Passed to MainActivity as an Intent extra.
 */
public class ClientDashboard implements Serializable {
    @SerializedName("company_name")
    @Expose
    private String companyName;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
