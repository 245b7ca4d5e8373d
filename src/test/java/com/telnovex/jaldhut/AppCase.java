/*
 * Base of the app tests. Before each test, the servers are started, the portal's failure switch
 * and stored surveys are cleared, and location, storage and camera permissions are granted. The
 * helpers drive the real screens in a fixed order: login fills the form and taps Login, loggedIn
 * waits until the next screen is started, and proceed goes on through the three spinners of
 * SelectVillageActivity. settle wraps Host.settle in an assertion, so a wait that does not succeed
 * fails the test. dialogMessage and goOffline let tests check alerts and the offline path.
 */
package com.telnovex.jaldhut;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.telnovex.jaldhut.host.Host;
import com.telnovex.jaldhut.view.LoginActivity;
import com.telnovex.jaldhut.view.SelectVillageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in servers of stubs/, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected Application app;

    @Before
    public void startHost() throws Exception {
        Host.startServers();
        // Portal state is reset every time, so one test's failures or surveys cannot leak into the
        // next.
        Host.portal.failing = null;
        Host.portal.surveys.clear();
        app = RuntimeEnvironment.getApplication();
        // These permissions are granted up front so the login screen does not stop at a permission
        // request; single tests deny one again to test that path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    protected static void settle(BooleanSupplier condition) throws Exception {
        assertTrue("timed out", Host.settle(condition));
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup runs the activity through create, start and resume, so its views and listeners are
        // live.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Types the credentials into the launcher's login screen and taps Login; returns the screen. */
    protected LoginActivity login(String userName, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in online and returns the screen the login opened. */
    protected Intent loggedIn(String userName, String password) throws Exception {
        LoginActivity login = login(userName, password);
        // The login answers asynchronously, so the test waits for a started activity before taking
        // it.
        settle(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in, picks the village at these spinner positions and taps Proceed; returns what opened. */
    protected Intent proceed(String userName, String password, int state, int district, int village) throws Exception {
        SelectVillageActivity select = open(SelectVillageActivity.class, loggedIn(userName, password));
        int[] positions = {state, district, village};
        int[] spinners = {R.id.spState, R.id.spDistrict, R.id.spVillage};
        for (int i = 0; i < 3; i++) {
            Spinner spinner = select.findViewById(spinners[i]);
            int position = positions[i];
            // Each spinner's list fills in later, so the test waits until it has more than
            // position entries before selecting. For example, position 1 needs at least 2 entries.
            settle(() -> spinner.getAdapter().getCount() > position);
            spinner.setSelection(position);
        }
        // An always-true condition just lets pending work finish after the last selection.
        settle(() -> true);
        select.findViewById(R.id.btnProceed).performClick();
        return shadowOf(select).getNextStartedActivity();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This returns null when there is no dialog, when the latest one is the progress dialog (a
        // ProgressDialog is also an AlertDialog), or when it has been dismissed.
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected void goOffline() {
        // A null active network makes WebService.isNetworkAvailable return false, which sends the
        // login down its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
