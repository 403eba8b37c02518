/*
 * Gson-mapped work days of a location: one primitive flag per weekday, keyed by short JSON names
 * from "su" to "sa", each read through its own getter. A day whose key is absent reads false,
 * which means it is not a work day. Being Serializable, it can be carried inside the Serializable
 * location that holds it.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The work days of a timesheet location, Sunday to Saturday.
 */
public class WorkWeek implements Serializable {
    @SerializedName("su")
    @Expose
    private boolean su;
    @SerializedName("m")
    @Expose
    private boolean m;
    @SerializedName("tu")
    @Expose
    private boolean tu;
    @SerializedName("w")
    @Expose
    private boolean w;
    @SerializedName("th")
    @Expose
    private boolean th;
    @SerializedName("f")
    @Expose
    private boolean f;
    @SerializedName("sa")
    @Expose
    private boolean sa;

    public boolean getSu() {
        return su;
    }

    public boolean getM() {
        return m;
    }

    public boolean getTu() {
        return tu;
    }

    public boolean getW() {
        return w;
    }

    public boolean getTh() {
        return th;
    }

    public boolean getF() {
        return f;
    }

    public boolean getSa() {
        return sa;
    }
}
