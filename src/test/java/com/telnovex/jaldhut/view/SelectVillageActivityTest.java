/*
 * Drives SelectVillageActivity through its three linked spinners (state, district, village)
 * against the test host's portal. It checks the prompt shown when Proceed is pressed too early,
 * the lists cached in the database, the preferences and intent written once a village is chosen,
 * and the menu entries. openAs logs in and keeps the screen and its spinners in fields that
 * choose, name and proceedSays then use. Lists load asynchronously, so each selection is followed
 * by a settle that waits for the next spinner to reach an expected item count. Position 0 of every
 * list is a "Select …" placeholder, so real entries start at 1.
 */
package com.telnovex.jaldhut.view;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovex.jaldhut.AppCase;
import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.host.Host;
import com.telnovex.jaldhut.model.CityModel;
import com.telnovex.jaldhut.model.DistrictModel;
import com.telnovex.jaldhut.model.StateModel;
import com.telnovex.jaldhut.model.Survey;
import com.tumblr.remember.Remember;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectVillageActivityTest extends AppCase {

    private SelectVillageActivity screen;
    /**
     * Set by openAs. offlineSpinnersReadTheCache opens a second screen and must look these up
     * again, or they would still point at the first screen's views.
     */
    private Spinner spState, spDistrict, spVillage;

    /**
     * Logs in with the given account and opens the screen with the intent that loggedIn returns;
     * call it before any helper that reads screen or the spinner fields.
     */
    private void openAs(String userName, String password) throws Exception {
        Intent next = loggedIn(userName, password);
        screen = open(SelectVillageActivity.class, next);
        spState = screen.findViewById(R.id.spState);
        spDistrict = screen.findViewById(R.id.spDistrict);
        spVillage = screen.findViewById(R.id.spVillage);
    }

    /**
     * Selects position, then blocks until the spinner that this choice refills holds nextCount
     * items, placeholder included. Pass null for the last spinner, which refills nothing, so the
     * wait ends at once. Example: choose(spState, 1, spDistrict, 3) waits for the placeholder plus
     * two districts.
     */
    private static void choose(Spinner spinner, int position, Spinner next, int nextCount) throws Exception {
        spinner.setSelection(position);
        settle(() -> next == null || next.getAdapter().getCount() == nextCount);
    }

    /**
     * Reads the display field of whichever model the adapter holds; an item that is neither a
     * StateModel nor a DistrictModel is cast to CityModel.
     */
    private static String name(Spinner spinner, int position) {
        Object item = spinner.getAdapter().getItem(position);
        if (item instanceof StateModel) return ((StateModel) item).StateName;
        if (item instanceof DistrictModel) return ((DistrictModel) item).DistrictName;
        return ((CityModel) item).CityName;
    }

    /**
     * Presses Proceed and compares the message of the dialog that dialogMessage reports, which
     * shows which level is still unselected.
     */
    private void proceedSays(String message) {
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals(message, dialogMessage());
    }

    @Test
    public void assignedVillageIsChosenStepByStepAndOpensSurvey() throws Exception {
        openAs("asha", "jal123");
        settle(() -> spState.getAdapter().getCount() == 2);
        assertEquals("Select state", name(spState, 0));
        assertEquals("Gujarat", name(spState, 1));
        // Only the placeholder is selected, so Proceed stops at the state check.
        proceedSays("Please select state");

        choose(spState, 1, spDistrict, 3);
        assertEquals("Select district", name(spDistrict, 0));
        assertEquals("Kutch", name(spDistrict, 1));
        assertEquals("Banaskantha", name(spDistrict, 2));
        proceedSays("Please select district");

        choose(spDistrict, 1, spVillage, 3);
        assertEquals("Dhordo", name(spVillage, 1));
        assertEquals("Khavda", name(spVillage, 2));
        proceedSays("Please select village");

        // The fetched lists also land in the database. The counts need not equal the spinner sizes
        // minus the placeholder: districts match (3 − 1 = 2), but states (2 − 1 vs 3) and villages
        // (3 − 1 vs 3) do not, so these lines pin down what is cached rather than what is shown.
        DBHelper dbHelper = new DBHelper(app);
        assertEquals(3, dbHelper.getState().size());
        assertEquals(2, dbHelper.getDistrict(1).size());
        assertEquals(3, dbHelper.getCity(11).size());

        // Choosing Khavda at position 2 refills nothing, hence null and 0.
        choose(spVillage, 2, null, 0);
        screen.findViewById(R.id.btnProceed).performClick();
        Intent survey = shadowOf(screen).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        // No survey of this village is stored yet, so the intent carries no extra_id.
        assertFalse(survey.hasExtra("extra_id"));
        // The chosen IDs are kept in preferences: state 1, district 11 (Kutch, position 1) and
        // village 103 (Khavda, position 2).
        assertEquals(1, Remember.getInt("StateID", 0));
        assertEquals(11, Remember.getInt("DistrictID", 0));
        assertEquals(103, Remember.getInt("CityID", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedFetchLeavesNoChoiceOfTheEarlierList() throws Exception {
        openAs("meena", "kuan4");
        settle(() -> spState.getAdapter().getCount() == 3);
        choose(spState, 1, spDistrict, 3);
        choose(spDistrict, 1, spVillage, 2);
        choose(spVillage, 1, null, 0);

        // Host.portal.failing names the portal call that should fail. After the switch to district
        // 2, the village list must fall back to its placeholder alone (count 1) instead of keeping
        // the village picked earlier, so Proceed asks for a village again.
        Host.portal.failing = "Location/GetVillageByDistrictID";
        choose(spDistrict, 2, spVillage, 1);
        proceedSays("Please select village");

        // The same check one level up. The field is reassigned, so the village call no longer
        // fails and only the district call does.
        Host.portal.failing = "Location/GetDistrictByStateID";
        choose(spState, 2, spDistrict, 1);
        proceedSays("Please select district");
    }

    @Test
    public void earlierSurveyOfTheVillageGoesAsExtras() throws Exception {
        // A survey for jaldoot 8, state 2, district 22 and village 221, with local image and video
        // paths, is stored before ravi logs in; choosing that village must hand it on.
        new DBHelper(app).insertSurvey(8, 2, 22, 221, "/media/img.jpg", "", "/media/video.mp4", "",
                "{\"CityID\":221,\"Feedback\":\"first visit\"}".getBytes(), true, false, false);
        openAs("ravi", "paani9");
        settle(() -> spState.getAdapter().getCount() == 2);
        choose(spState, 1, spDistrict, 3);
        assertEquals("Jaisalmer", name(spDistrict, 2));
        choose(spDistrict, 2, spVillage, 2);
        choose(spVillage, 1, null, 0);
        screen.findViewById(R.id.btnProceed).performClick();

        Intent survey = shadowOf(screen).getNextStartedActivity();
        // extra_id carries the stored row's id, while the common fields, image path and video path
        // follow as separate extras.
        assertTrue(survey.getIntExtra("extra_id", 0) > 0);
        assertEquals("first visit", ((Survey) survey.getSerializableExtra("extra_common")).Feedback);
        assertEquals("/media/img.jpg", survey.getStringExtra("extra_image"));
        assertEquals("/media/video.mp4", survey.getStringExtra("extra_video"));
    }

    @Test
    public void offlineSpinnersReadTheCache() throws Exception {
        openAs("asha", "jal123");
        settle(() -> spState.getAdapter().getCount() == 2);
        choose(spState, 1, spDistrict, 3);
        choose(spDistrict, 2, spVillage, 2);

        goOffline();
        screen = open(SelectVillageActivity.class, new Intent());
        spState = screen.findViewById(R.id.spState);
        spDistrict = screen.findViewById(R.id.spDistrict);
        spVillage = screen.findViewById(R.id.spVillage);
        assertEquals("Gujarat", name(spState, 1));
        choose(spState, 1, spDistrict, 3);
        assertEquals("Banaskantha", name(spDistrict, 1));
        choose(spDistrict, 1, spVillage, 2);
        assertEquals("Vadgam", name(spVillage, 1));
    }

    @Test
    public void menuOpensHelpSurveyListAndProfile() throws Exception {
        openAs("asha", "jal123");
        shadowOf(screen).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpScreen = open(HelpActivity.class, help);
        assertEquals("Help", helpScreen.getSupportActionBar().getTitle());
        assertTrue(((TextView) helpScreen.findViewById(R.id.txtHelp)).getText().toString().contains("Select the state"));

        shadowOf(screen).clickMenuItem(R.id.menu_sync);
        assertEquals(SurveyListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_update);
        assertEquals(UpdateProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
