/*
 * Stand-in for Google Play services location (play-services-location), because its fused
 * provider needs Play services on the device, which this app's hosts (tests, start runner) lack.
 * It hands on to Android's LocationManager (which Robolectric lets a test feed). Only the members
 * the app calls.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval;
    long fastestInterval;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
