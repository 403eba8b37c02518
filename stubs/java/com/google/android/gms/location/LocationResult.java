/*
 * Stand-in for Google Play services location (play-services-location), because its fused
 * provider needs Play services on the device, which this app's hosts (tests, start runner) lack.
 * It hands on to Android's LocationManager (which Robolectric lets a test feed). Only the members
 * the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * The newest location of the result.
     */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
