/*
 * Holds the company's SMS settings as a plain bean with no JSON annotations, filled field by field
 * through its setters.
 */
package com.lanletia.models;

/**
 * The company's SMS settings, filled by hand from api/sms-settings.
 */
public class SmsSettings {
    /**
     * False until setSuccess(true) is called, so a settings object not yet filled reads as
     * unsuccessful.
     */
    private boolean success;
    private String number;
    private String message;
    /**
     * A single string rather than a list, so any splitting into separate fields is left to the
     * code that reads it.
     */
    private String jobFields;
    private String memberFields;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getJobFields() {
        return jobFields;
    }

    public void setJobFields(String jobFields) {
        this.jobFields = jobFields;
    }

    public void setMemberFields(String memberFields) {
        this.memberFields = memberFields;
    }
}
