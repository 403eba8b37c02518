package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The geofence of a timesheet location: a radius around a point. radiusFormat "mi" means the
 * radius is in miles, anything else km.
 */
public class Geofencing implements Serializable {
    @SerializedName("radius")
    @Expose
    private Double radius;
    @SerializedName("radius_format")
    @Expose
    private String radiusFormat;
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;

    public Double getRadius() {
        return radius;
    }

    public String getRadiusFormat() {
        return radiusFormat;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
