package com.lanletia.models;

import java.io.Serializable;

/**
 * One row of a time card screen: a clock-in, a clock-out or a break. Built by the client.
 */
public class TimeRecord implements Serializable {
    private TimeIn timeIn;
    private TimeOut timeOut;
    private Break breakTime;
    private long submitted;

    public TimeIn getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(TimeIn timeIn) {
        this.timeIn = timeIn;
    }

    public TimeOut getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(TimeOut timeOut) {
        this.timeOut = timeOut;
    }

    public Break getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(Break breakTime) {
        this.breakTime = breakTime;
    }

    public long getSubmitted() {
        return submitted;
    }

    public void setSubmitted(long submitted) {
        this.submitted = submitted;
    }
}
