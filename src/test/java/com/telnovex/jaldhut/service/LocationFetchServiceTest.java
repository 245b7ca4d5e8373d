/*
 * Checks the location service through the login screen and Robolectric's location manager. A test
 * opens LoginActivity, waits until one network-provider request is registered, and then feeds a
 * fixed location or stops the screen first. The first fix has to reach Remember, a broadcast and
 * the next login request, and it also ends the updates. Without fine-location permission nothing
 * is asked for, and the GPS check follows the provider's enabled state.
 */
package com.telnovex.jaldhut.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.telnovex.jaldhut.AppCase;
import com.telnovex.jaldhut.host.Host;
import com.telnovex.jaldhut.view.LoginActivity;
import com.tumblr.remember.Remember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationFetchServiceTest extends AppCase {

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix() {
        // A network-provider fix at 23.2419, 69.6669, the values the assertions below compare as
        // strings and doubles.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(23.2419);
        location.setLongitude(69.6669);
        return location;
    }

    @Test
    public void firstFixReachesRememberBroadcastAndLogin() throws Exception {
        open(LoginActivity.class, null);
        settle(() -> locationManager().getLocationRequests(LocationManager.NETWORK_PROVIDER).size() == 1);
        locationManager().simulateLocation(fix());
        settle(() -> true);

        // The fix is stored in Remember as decimal strings under "latitude" and "longitude".
        assertEquals("23.2419", Remember.getString("latitude", "0.0"));
        assertEquals("69.6669", Remember.getString("longitude", "0.0"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("data", broadcast.getAction());
        // The broadcast has the action "data" and carries the longitude as the double extra "log".
        assertEquals(69.6669, broadcast.getDoubleExtra("log", 0), 0);
        // Updates end after the first fix: no request is left for the network provider.
        assertTrue(locationManager().getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        loggedIn("asha", "jal123");
        // The portal's last login request carries the stored coordinates.
        assertEquals("23.2419", Host.portal.lastLogin.get("latitude"));
        assertEquals("69.6669", Host.portal.lastLogin.get("longitude"));
    }

    @Test
    public void stoppedBeforeAnyFixAsksNoMoreUpdates() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        settle(() -> locationManager().getLocationRequests(LocationManager.NETWORK_PROVIDER).size() == 1);
        // Destroying the screen before any fix arrives must still remove the pending request.
        login.destroy();
        settle(() -> true);
        assertTrue(locationManager().getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void withoutPermissionNoUpdatesAreAsked() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(LoginActivity.class, null);
        settle(() -> true);
        locationManager().simulateLocation(fix());
        settle(() -> true);

        assertTrue(locationManager().getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        // Without permission the simulated fix is never delivered, so Remember keeps its default.
        assertEquals("0.0", Remember.getString("latitude", "0.0"));
    }

    @Test
    public void gpsStateComesFromLocationManager() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(new LocationFetchService().isGpsEnabled(app));
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(new LocationFetchService().isGpsEnabled(app));
    }
}
