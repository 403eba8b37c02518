package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One break of a time card: its start (break out) and end (break in), each possibly null.
 */
public class Break implements Serializable {
    @SerializedName("break_out")
    @Expose
    private BreakOut breakOut;
    @SerializedName("break_in")
    @Expose
    private BreakIn breakIn;

    public BreakOut getBreakOut() {
        return breakOut;
    }

    public void setBreakOut(BreakOut breakOut) {
        this.breakOut = breakOut;
    }

    public BreakIn getBreakIn() {
        return breakIn;
    }

    public void setBreakIn(BreakIn breakIn) {
        this.breakIn = breakIn;
    }
}
