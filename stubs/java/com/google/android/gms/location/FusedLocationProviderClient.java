/*
 * Stand-in for Google Play services location (play-services-location), because its fused
 * provider needs Play services on the device, which this app's hosts (tests, start runner) lack.
 * It hands on to Android's LocationManager (which Robolectric lets a test feed): updates come
 * from the GPS provider when it is enabled, else from the network provider. Only the members the
 * app calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Delivers each location of the chosen provider to the callback on the looper, and stops after
     * the request's number of updates. The caller holds a location permission.
     */
    @SuppressWarnings("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            private int updates = 0;

            @Override
            public void onLocationChanged(Location location) {
                updates++;
                if (updates >= request.numUpdates) {
                    locationManager.removeUpdates(this);
                }
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        locationManager.requestLocationUpdates(provider, request.interval, 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }
}
