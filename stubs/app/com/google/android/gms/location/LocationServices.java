/*
 * Stand-in for Google Play services' LocationServices (a device service this machine lacks): the
 * fused location API hands on to Android's LocationManager, whose network provider matches the
 * balanced power accuracy the app asks for.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        @SuppressLint("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener onFix = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Only the request's interval is used here: its priority and fastest interval are
            // ignored, and fixes come from the network provider, whereas Google Play services'
            // fused provider honours them.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, onFix, Looper.getMainLooper());
            client.removeOnDisconnect(manager, onFix);
        }
    }
}
