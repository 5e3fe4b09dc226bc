/*
 * Reads a last-known location from the network provider, falling back to GPS, and registers itself
 * for updates at most once a minute or every 10 meters. The constructor calls getLocation at once
 * with the given Context, and stopUsingGps removes the registration. Fixes delivered to the
 * listener methods are not stored, so the location field changes only when getLocation runs again.
 * onBind returns null, so nothing can bind to it.
 */
package com.elrazo.com.kuairutong.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class GpsService extends Service implements LocationListener {

    /**
     * Used for the LocationManager lookup in getLocation.
     */
    private final Context context;
    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;
    Location location; // location

    /**
     * Kept so that stopUsingGps can remove the listener registered in getLocation.
     */
    protected LocationManager locationManager;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute



    public GpsService(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * The permission lint is suppressed, so callers must hold location permission first. Otherwise
     * the SecurityException from requestLocationUpdates is caught below and the previous location
     * is returned.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is registered, and location keeps whatever the last
            // call stored, which is null on the first call.
            if (!gpsEnabled && !networkEnabled) {
                // no network provider is enabled
            } else {
                // First get location from Network Provider
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        // getLastKnownLocation returns a cached fix, or null when the provider has
                        // none yet.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled && location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                        }
                    }

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when no provider is enabled or neither provider has a cached fix.
        return location;
    }

    /** Ends the updates that getLocation asked for. */
    public void stopUsingGps() {
        if (locationManager != null) {
            // Removes every registration made with this listener, for both network and GPS.
            locationManager.removeUpdates(GpsService.this);
        }
    }




    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onLocationChanged(Location location) {

    }



    @Override
    public void onProviderDisabled(String provider) {


    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


}
