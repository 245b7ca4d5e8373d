/*
 * Drives the login screen end to end against the portal. It covers the launcher intent and
 * toolbar, asking again for a denied permission, a successful online login that caches the user
 * and sends unsynced surveys, empty fields that make no call, the portal's error message, and an
 * offline login checked against the stored hash.
 */
package com.telnovex.jaldhut.view;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnovex.jaldhut.AppCase;
import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.host.Host;
import com.telnovex.jaldhut.model.SyncModel;
import com.tumblr.remember.Remember;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppCase {

    @Test
    public void launcherFromManifestShowsLoginScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        AppCompatActivity login = open(LoginActivity.class, launch);
        assertEquals("Login", login.getSupportActionBar().getTitle());
        assertEquals("User name", ((EditText) login.findViewById(R.id.edtUserName)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.edtPassword)).getHint().toString());
    }

    @Test
    public void permissionDeniedOnceIsAskedAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The camera permission is denied, but a rationale may still be shown, so the screen must
        // request it again when it opens.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(login).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void loginCachesUserDataSendsUnsyncedSurveysAndOpensSelectVillage() throws Exception {
        // The portal already holds an earlier survey for user 8 in village 221 under the key
        // "8/221". Locally there is an unsynced survey for village 212.
        JsonObject earlier = JsonParser.parseString("{\"JaldootID\":8,\"StateID\":2,\"DistrictID\":22,\"CityID\":221,"
                + "\"PhotoPath\":\"https://media-store.example/8_221_Img.jpg\",\"Feedback\":\"earlier visit\",\"SurveyAnswers\":[]}").getAsJsonObject();
        Host.portal.surveys.put("8/221", earlier);
        new DBHelper(app).insertSurvey(8, 2, 21, 212, "", "", "", "", "{\"JaldootID\":8,\"CityID\":212,\"Feedback\":\"offline visit\"}".getBytes(), false, false, false);

        Intent next = loggedIn("ravi", "paani9");

        assertEquals(SelectVillageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, Remember.getInt("user_id", 0));
        assertEquals("Meena", Remember.getString("last_name", ""));
        assertEquals("Desert Water Trust", Remember.getString("Agency", ""));
        DBHelper dbHelper = new DBHelper(app);
        // After login the user's profile fields and two assigned villages are cached. The earlier
        // survey is stored with its photo URL as ImageLive.
        assertEquals(2, dbHelper.getAssignedVillage(8).size());
        SyncModel cached = dbHelper.getSurveyByIds(8, 2, 22, 221);
        assertEquals("earlier visit", cached.survey.Feedback);
        assertEquals("https://media-store.example/8_221_Img.jpg", cached.ImageLive);
        // The local survey has been sent: nothing is left to sync, and the portal now holds it
        // under "8/212".
        assertTrue(dbHelper.getSurveyForSync().isEmpty());
        assertEquals("offline visit", Host.portal.surveys.get("8/212").get("Feedback").getAsString());
    }

    @Test
    public void emptyFieldsMakeNoCall() throws Exception {
        Host.portal.lastLogin.clear();
        LoginActivity login = login("asha", "");
        // The pause gives any call that should not have been made time to reach the portal before
        // the check.
        Thread.sleep(300);
        settle(() -> true);
        assertTrue(Host.portal.lastLogin.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsPortalMessage() throws Exception {
        LoginActivity login = login("asha", "wrong");
        settle(() -> dialogMessage() != null);
        // The dialog shows the portal's error_description, as extracted by
        // WebService.serverMessage.
        assertEquals("The user name or password is incorrect.", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineLoginChecksStoredCredentials() throws Exception {
        loggedIn("asha", "jal123");
        // The stored password must not contain the plain text, since Utils.hashPassword keeps only
        // "salt:hash".
        assertFalse(Remember.getString("user_password", "").contains("jal123"));
        goOffline();

        LoginActivity wrong = login("asha", "jal124");
        // Offline, the check runs without a network call, so the dialog is there without waiting.
        assertEquals("Invalid username/password", dialogMessage());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        LoginActivity right = login("asha", "jal123");
        assertEquals(SelectVillageActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
    }
}
