/*
 * Background service that gets one device location through the Google Play services fused location
 * API and publishes it. onStartCommand builds the GoogleApiClient on the first start and connects
 * it. onConnected then requests balanced-power updates, and the first onLocationChanged
 * disconnects the client, so each connection yields at most one fix. The fix is saved as strings
 * in Remember under the Const latitude and longitude keys and is also broadcast with action
 * "data". onDestroy disconnects the client if it is still connected.
 */
package com.telnovex.jaldhut.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.telnovex.jaldhut.util.Const;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tumblr.remember.Remember;

public class LocationFetchService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String TAG = "LocationFetchService";
    /**
     * 10 * 1000 = 10000 ms between requested updates; the fastest interval of 2000 ms is the
     * quickest rate the request will accept when fixes are available sooner.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client is built only once and reused by later start commands. Because
        // onLocationChanged disconnects it after a fix, a repeated start connects it again and
        // yields a fresh fix.
        if (mGoogleApiClient == null) initializeLocationManager();
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reached from onConnected once the client is connected. Without ACCESS_FINE_LOCATION no
     * request is made and the problem is only logged, so the client stays connected but receives
     * no updates.
     */
    protected void startLocationUpdates() {
        // Create the location request
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        // Request location updates
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG,"Permission not granted for location");
            return;
        }else{
            // This service is passed as the listener, so fixes arrive in onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        }

    }

    private void initializeLocationManager() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

    }


    @Override
    public void onDestroy() {
        // Disconnects only if a fix has not already disconnected the client.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Normally the client is connected inside this callback, so startLocationUpdates runs. A
        // SecurityException from a permission revoked in between is caught and printed, and no
        // updates follow.
        try {
            if (mGoogleApiClient != null) {
                if (!mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    startLocationUpdates();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Disconnecting on the first fix stops further updates, which makes each connection
        // one-shot.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        Log.e(TAG, "lat:- " + location.getLatitude());
        Log.e(TAG, "log:- " + location.getLongitude());
        // Stored as strings through String.valueOf; LoginActivity reads these keys back with "0.0"
        // as the default.
        Remember.putString(Const.EXTRA_LATITUDE, String.valueOf(location.getLatitude()));
        Remember.putString(Const.EXTRA_LONGITUDE, String.valueOf(location.getLongitude()));
        // The broadcast names no target component, only the action "data". Latitude travels under
        // "lat" and longitude under "log", both as doubles.
        Intent intent = new Intent();
        intent.putExtra("lat", location.getLatitude());
        intent.setAction("data");
        intent.putExtra("log", location.getLongitude());
        sendBroadcast(intent);

    }

    /**
     * Checks only the GPS provider of the given context's LocationManager, so network-based
     * location is not considered.
     */
    public boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }
}
