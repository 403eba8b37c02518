/*
 * Gson target for the client dashboard reply. When the JSON omits the fields, success is false and
 * clientDashboard is null.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the client dashboard call.
 */
public class ClientDashboardResponse {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("client_dashboard")
    @Expose
    private ClientDashboard clientDashboard;

    public boolean getSuccess() {
        return success;
    }

    public ClientDashboard getClientDashboard() {
        return clientDashboard;
    }
}
