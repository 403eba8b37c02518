/*
 * Stand-in for Google Play services location (play-services-location), because its fused
 * provider needs Play services on the device, which this app's hosts (tests, start runner) lack.
 * It hands on to Android's LocationManager (which Robolectric lets a test feed). Only the members
 * the app calls.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
