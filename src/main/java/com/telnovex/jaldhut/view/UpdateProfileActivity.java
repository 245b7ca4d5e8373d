/*
 * Lets the signed-in user edit and submit their profile. Text fields and the saved gender, state
 * and district are prefilled from Remember preferences. The state list comes from the server when
 * online, which also refreshes the DBHelper cache, or from that cache when offline. Choosing a
 * state loads its districts the same way. Restoring the saved state selection leads to the
 * district load, which tries to restore the saved district on its first run only, tracked by
 * spinnerFilled. Submitting posts a UserProfile and, on success, writes the same values back to
 * preferences.
 */
package com.telnovex.jaldhut.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.adapter.DistrictSpinnerAdapter;
import com.telnovex.jaldhut.adapter.GenderSpinnerAdapter;
import com.telnovex.jaldhut.adapter.StateSpinnerAdapter;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.model.CommonResponse;
import com.telnovex.jaldhut.model.DistrictModel;
import com.telnovex.jaldhut.model.StateModel;
import com.telnovex.jaldhut.model.UserProfile;
import com.telnovex.jaldhut.util.Const;
import com.telnovex.jaldhut.util.Utils;
import com.telnovex.jaldhut.webservice.RestCallBack;
import com.telnovex.jaldhut.webservice.WSException;
import com.telnovex.jaldhut.webservice.WebService;
import com.tumblr.remember.Remember;

import java.util.ArrayList;

public class UpdateProfileActivity extends BaseActivity {
    private EditText edtFirstName, edtLastName, edtAddress1, edtAddress2, edtAddress3, edtAgency, edtEducation;
    private Button btnUpdate;

    private Spinner spGender, spState, spDistrict;
    private DBHelper dbHelper;
    /**
     * State and district IDs from the last successful save, 0 when none were stored; used only to
     * preselect spinner items.
     */
    private int savedStateId, savedDistrictId;
    /**
     * Set true by the first district load so the saved district is restored once; later state
     * changes show districts without preselection.
     */
    private boolean spinnerFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // Views must be bound before addComponent fills them, and the state listener must exist
        // before getState sets a selection, so this order matters.
        initComponent();
        addComponent();
        initToolbar();

        // Starts the state load; its selection flows into getDistrict through the state spinner
        // listener.
        getState();
    }

    @Override
    public void initComponent() {
        // DBHelper caches state and district lists for use when the network is unavailable.
        dbHelper = new DBHelper(UpdateProfileActivity.this);

        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtAddress1 = findViewById(R.id.edtAddress1);
        edtAddress2 = findViewById(R.id.edtAddress2);
        edtAddress3 = findViewById(R.id.edtAddress3);
        edtAgency = findViewById(R.id.edtAgency);
        edtEducation = findViewById(R.id.edtEducation);

        spGender = findViewById(R.id.spGender);
        spState = findViewById(R.id.spState);
        spDistrict = findViewById(R.id.spDistrict);

        btnUpdate = findViewById(R.id.btnUpdate);
    }

    @Override
    public void addComponent() {
        // Prefill comes from preferences written by a successful update; a missing key becomes
        // empty text.
        edtFirstName.setText(Remember.getString(Const.SP_FIRST_NAME, ""));
        edtLastName.setText(Remember.getString(Const.SP_LAST_NAME, ""));

        edtAddress1.setText(Remember.getString(Const.SP_Addressline1, ""));
        edtAddress2.setText(Remember.getString(Const.SP_Addressline2, ""));
        edtAddress3.setText(Remember.getString(Const.SP_Addressline3, ""));
        edtAgency.setText(Remember.getString(Const.SP_Agency, ""));
        edtEducation.setText(Remember.getString(Const.SP_Education, ""));

        ArrayList<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");

        spGender.setAdapter(new GenderSpinnerAdapter(UpdateProfileActivity.this, genderList));

        String gender = Remember.getString(Const.SP_Gender, "");
        savedStateId = Remember.getInt(Const.SP_StateID, 0);
        savedDistrictId = Remember.getInt(Const.SP_DistrictID, 0);

        // A stored code M selects position 1 and F position 2; an empty or other code leaves the
        // spinner on its default item.
        if (gender.equals("M"))
            spGender.setSelection(1);
        else if (gender.equals("F"))
            spGender.setSelection(2);

        // Empty adapters give the state and district spinners something to show until getState or
        // getDistrict supplies data.
        spState.setAdapter(new StateSpinnerAdapter(UpdateProfileActivity.this, new ArrayList<StateModel>()));
        spDistrict.setAdapter(new DistrictSpinnerAdapter(UpdateProfileActivity.this, new ArrayList<DistrictModel>()));

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for selections made in code, so restoring the saved state in getState
                // loads that state's districts.
                StateModel stateModel = (StateModel) parent.getSelectedItem();
                getDistrict(stateModel.StateID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUpdateProfile();
            }
        });
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.toolbar_update_profile));
            // The up arrow is routed to onBackPressed in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void callUpdateProfile() {
        final UserProfile userProfile = new UserProfile();
        // UserID comes from preferences, 0 if none was stored.
        userProfile.UserID = Remember.getInt(Const.SP_USER_ID, 0);
        // Values are trimmed, so whitespace-only input is sent and later stored as an empty
        // string.
        userProfile.FirstName = edtFirstName.getText().toString().trim();
        userProfile.LastName = edtLastName.getText().toString().trim();
        userProfile.Addressline1 = edtAddress1.getText().toString().trim();
        userProfile.Addressline2 = edtAddress2.getText().toString().trim();
        userProfile.Addressline3 = edtAddress3.getText().toString().trim();
        userProfile.Agency = edtAgency.getText().toString().trim();
        userProfile.Education = edtEducation.getText().toString().trim();

        // Position 0 sends an empty gender, position 1 sends M and any later position sends F.
        if (spGender.getSelectedItemPosition() == 0)
            userProfile.Gender = "";
        else
            userProfile.Gender = (spGender.getSelectedItemPosition() == 1) ? "M" : "F";

        // Both spinners need a current selection here; the IDs are read straight from the selected
        // models.
        userProfile.StateID = ((StateModel) spState.getSelectedItem()).StateID;
        userProfile.DistrictID = ((DistrictModel) spDistrict.getSelectedItem()).DistrictID;

        // The progress bar is hidden in both callbacks, so every request ends with it dismissed.
        showProgressBar();

        WebService.getInstance().updateProfile(userProfile, new RestCallBack<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                hideProgressBar();

                // Preferences receive the submitted values rather than data from the response, so
                // the next prefill and spinner preselection match what was sent.
                Remember.putString(Const.SP_FIRST_NAME, userProfile.FirstName);
                Remember.putString(Const.SP_LAST_NAME, userProfile.LastName);

                Remember.putInt(Const.SP_StateID, userProfile.StateID);
                Remember.putInt(Const.SP_DistrictID, userProfile.DistrictID);
                Remember.putString(Const.SP_Gender, userProfile.Gender);

                Remember.putString(Const.SP_Addressline1, userProfile.Addressline1);
                Remember.putString(Const.SP_Addressline2, userProfile.Addressline2);
                Remember.putString(Const.SP_Addressline3, userProfile.Addressline3);
                Remember.putString(Const.SP_Agency, userProfile.Agency);
                Remember.putString(Const.SP_Education, userProfile.Education);

                // Success shows response.Message with flag true; failure shows the server message
                // with flag false.
                Utils.displayDialog(UpdateProfileActivity.this, response.Message, true);
            }

            @Override
            public void onFailure(WSException wse) {
                hideProgressBar();
                Utils.displayDialog(UpdateProfileActivity.this, wse.getServerMessage(), false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation acts like the back button; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getState() {
        // Online, the server list replaces the cached states; offline, the cached list is shown
        // instead.
        if (WebService.isNetworkAvailable(UpdateProfileActivity.this)) {
            showProgressBar();

            WebService.getInstance().getState(new RestCallBack<ArrayList<StateModel>>() {
                @Override
                public void onResponse(ArrayList<StateModel> response) {
                    // All cached states are deleted before reinserting, so the cache mirrors the
                    // latest server list exactly.
                    dbHelper.deleteState();
                    for (int i = 0; i < response.size(); i++) {
                        dbHelper.insertState(response.get(i).StateID, response.get(i).StateName);
                    }

                    hideProgressBar();

                    // The response list itself backs the new adapter, replacing the empty
                    // placeholder.
                    spState.setAdapter(new StateSpinnerAdapter(UpdateProfileActivity.this, response));

                    // Searches for the saved StateID and selects its index; with no match the
                    // spinner keeps its default item.
                    if (!spinnerFilled) {
                        ArrayList<StateModel> arrayList = ((StateSpinnerAdapter) spState.getAdapter()).getArrayList();
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (savedStateId == arrayList.get(i).StateID) {
                                spState.setSelection(i);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(WSException wse) {
                    // Failure only logs, so the state spinner keeps its current adapter, which is
                    // empty on first load.
                    hideProgressBar();

                    Log.e("onResponse", "onFailure");
                    Log.e("onResponse", wse.getServerMessage());
                }
            });
        } else {
            // Offline, the cached states back the spinner and get the same preselection as the
            // online path.
            spState.setAdapter(new StateSpinnerAdapter(UpdateProfileActivity.this, dbHelper.getState()));

            if (!spinnerFilled) {
                ArrayList<StateModel> arrayList = ((StateSpinnerAdapter) spState.getAdapter()).getArrayList();
                for (int i = 0; i < arrayList.size(); i++) {
                    if (savedStateId == arrayList.get(i).StateID) {
                        spState.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    private void getDistrict(final int StateId) {
        // A StateID of 0 loads nothing and leaves the current district list unchanged.
        if (StateId != 0) {
            if (WebService.isNetworkAvailable(UpdateProfileActivity.this)) {
                showProgressBar();

                WebService.getInstance().getDistrict(StateId, new RestCallBack<ArrayList<DistrictModel>>() {
                    @Override
                    public void onResponse(ArrayList<DistrictModel> response) {
                        // Only this state's cached districts are replaced; other states' districts
                        // stay in the cache.
                        dbHelper.deleteDistrict(StateId);

                        for (int i = 0; i < response.size(); i++) {
                            dbHelper.insertDistrict(response.get(i).DistrictID, StateId, response.get(i).DistrictName);
                        }

                        hideProgressBar();

                        spDistrict.setAdapter(new DistrictSpinnerAdapter(UpdateProfileActivity.this, response));

                        // The flag is set before searching, so even when savedDistrictId matches
                        // nothing, later loads skip preselection.
                        if (!spinnerFilled) {
                            spinnerFilled = true;
                            ArrayList<DistrictModel> arrayList = ((DistrictSpinnerAdapter) spDistrict.getAdapter()).getArrayList();
                            for (int i = 0; i < arrayList.size(); i++) {
                                if (savedDistrictId == arrayList.get(i).DistrictID) {
                                    spDistrict.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(WSException wse) {
                        // Failure only logs; the district spinner keeps whatever adapter it had.
                        hideProgressBar();

                        Log.e("onResponse", "onFailure");
                        Log.e("onResponse", wse.getServerMessage());
                    }
                });
            } else {
                // Offline, this state's districts come from the cache and get the same one-time
                // preselection.
                spDistrict.setAdapter(new DistrictSpinnerAdapter(UpdateProfileActivity.this, dbHelper.getDistrict(StateId)));

                if (!spinnerFilled) {
                    spinnerFilled = true;
                    ArrayList<DistrictModel> arrayList = ((DistrictSpinnerAdapter) spDistrict.getAdapter()).getArrayList();
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (savedDistrictId == arrayList.get(i).DistrictID) {
                            spDistrict.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }
}
