/*
 * Checks UpdateProfileActivity. The form is prefilled from the logged-in user's profile, and
 * Update sends the edited fields to the portal, stores them in preferences and shows a dialog
 * whose positive button finishes the screen. On failure the portal's message is shown and the
 * screen stays open. openProfile waits until the district spinner has a selection past its first
 * position, since that list and its preselection arrive asynchronously.
 */
package com.telnovex.jaldhut.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.telnovex.jaldhut.AppCase;
import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.host.Host;
import com.telnovex.jaldhut.model.DistrictModel;
import com.telnovex.jaldhut.model.StateModel;
import com.tumblr.remember.Remember;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UpdateProfileActivityTest extends AppCase {

    private UpdateProfileActivity openProfile() throws Exception {
        UpdateProfileActivity screen = open(UpdateProfileActivity.class, null);
        Spinner spDistrict = screen.findViewById(R.id.spDistrict);
        settle(() -> spDistrict.getSelectedItemPosition() > 0);
        return screen;
    }

    @Test
    public void profileIsPrefilledAndUpdateSendsAndStoresIt() throws Exception {
        loggedIn("ravi", "paani9");
        UpdateProfileActivity screen = openProfile();
        EditText firstName = screen.findViewById(R.id.edtFirstName);
        Spinner spGender = screen.findViewById(R.id.spGender);
        Spinner spState = screen.findViewById(R.id.spState);
        Spinner spDistrict = screen.findViewById(R.id.spDistrict);
        assertEquals("Ravi", firstName.getText().toString());
        assertEquals("Diploma", ((EditText) screen.findViewById(R.id.edtEducation)).getText().toString());
        // ravi's gender is at spinner position 1; choosing position 2 below sends "F".
        assertEquals(1, spGender.getSelectedItemPosition());
        assertEquals("Rajasthan", ((StateModel) spState.getSelectedItem()).StateName);
        assertEquals("Barmer", ((DistrictModel) spDistrict.getSelectedItem()).DistrictName);

        // The trailing space is trimmed before the name is sent and stored.
        firstName.setText("Ravindra ");
        spGender.setSelection(2);
        spDistrict.setSelection(2);
        settle(() -> true);
        screen.findViewById(R.id.btnUpdate).performClick();
        settle(() -> dialogMessage() != null);

        assertEquals("Profile updated successfully.", dialogMessage());
        assertEquals("Ravindra", Host.portal.profile(8).get("FirstName").getAsString());
        // District position 2 in Rajasthan carries ID 22, which reaches both the portal and
        // preferences.
        assertEquals(22, Host.portal.profile(8).get("DistrictID").getAsInt());
        assertEquals("F", Host.portal.profile(8).get("Gender").getAsString());
        assertEquals("Ravindra", Remember.getString("first_name", ""));
        assertEquals(22, Remember.getInt("DistrictID", 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(screen::isFinishing);
    }

    @Test
    public void failureShowsPortalMessage() throws Exception {
        loggedIn("asha", "jal123");
        // With user_id set to 99, the update targets a user the portal does not have, so asha's
        // portal profile (user 7) must stay unchanged.
        Remember.putInt("user_id", 99);
        UpdateProfileActivity screen = openProfile();
        screen.findViewById(R.id.btnUpdate).performClick();
        settle(() -> dialogMessage() != null);

        assertEquals("No user has the UserID 99.", dialogMessage());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> !dialog.isShowing());
        // The positive button only dismisses the error dialog; the screen keeps running.
        assertFalse(screen.isFinishing());
        assertEquals("Asha", Host.portal.profile(7).get("FirstName").getAsString());
    }
}
