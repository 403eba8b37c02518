/*
 * Gson-mapped settings of one timesheet location: its id and name, time zone, geofencing and
 * geolocation flags with their message, break options, strict rules, work week and the
 * manager-signature flag. Each field is filled only from its JSON key under @SerializedName and
 * @Expose, and is read through getters, since there are no setters. Because it is Serializable,
 * every non-null nested object it holds must also be Serializable for Java serialization of the
 * location to succeed.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A location where the user works at or manages timesheets.
 */
public class TimeSheetCompanyLocation implements Serializable {
    @SerializedName("location_id")
    @Expose
    private String locationId;
    @SerializedName("location_name")
    @Expose
    private String locationName;
    /**
     * TimeZone id, e.g. "America/Chicago".
     */
    @SerializedName("time_zone")
    @Expose
    private String timeZone;
    /**
     * These primitive flags, like the ones below, read false when their key is absent from the
     * reply.
     */
    @SerializedName("required_geofencing")
    @Expose
    private boolean requiredGeoFencing;
    @SerializedName("enforce_geolocation")
    @Expose
    private boolean enforceGeoLocation;
    @SerializedName("geolocation_msg")
    @Expose
    private String geolocationMsg;
    @SerializedName("geofencing")
    @Expose
    private Geofencing geofencing;
    @SerializedName("break_options")
    @Expose
    private BreakOptions breakOptions;
    @SerializedName("strict")
    @Expose
    private TimeSheetStrict strict;
    @SerializedName("work_week")
    @Expose
    private WorkWeek workWeek;
    /**
     * Whether approving needs the manager's signature.
     */
    @SerializedName("manager_signature")
    @Expose
    private boolean managerSignature;

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * DatesAdapter and TimeSheetAdapter pass this id to Commons when they format card and sheet
     * dates, so dates appear in the location's zone.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public boolean isRequiredGeoFencing() {
        return requiredGeoFencing;
    }

    public boolean isEnforceGeoLocation() {
        return enforceGeoLocation;
    }

    public String getGeolocationMsg() {
        return geolocationMsg;
    }

    public Geofencing getGeofencing() {
        return geofencing;
    }

    public BreakOptions getBreakOptions() {
        return breakOptions;
    }

    public TimeSheetStrict getStrict() {
        return strict;
    }

    public WorkWeek getWorkWeek() {
        return workWeek;
    }

    public boolean getManagerSignature() {
        return managerSignature;
    }
}
