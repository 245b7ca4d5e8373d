/*
 * Lets a signed-in user pick a state, then a district, then a village, from the places assigned to
 * them, and then opens the survey screen for that village. The assigned-village rows for the
 * stored user id are read once from the local database. Each level's list comes from the web
 * service when online, or from the local tables when offline, and is filtered against those rows
 * before it fills its spinner. Choosing a state loads its districts, and choosing a district loads
 * its villages, so each spinner depends on the one above it. Proceeding saves the three ids in
 * preferences and passes any stored survey for the same user and place on to the survey screen.
 */
package com.telnovex.jaldhut.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.adapter.CitySpinnerAdapter;
import com.telnovex.jaldhut.adapter.DistrictSpinnerAdapter;
import com.telnovex.jaldhut.adapter.StateSpinnerAdapter;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.model.AssignedVillageModel;
import com.telnovex.jaldhut.model.CityModel;
import com.telnovex.jaldhut.model.DistrictModel;
import com.telnovex.jaldhut.model.StateModel;
import com.telnovex.jaldhut.model.SyncModel;
import com.telnovex.jaldhut.util.Const;
import com.telnovex.jaldhut.util.Utils;
import com.telnovex.jaldhut.webservice.RestCallBack;
import com.telnovex.jaldhut.webservice.WSException;
import com.telnovex.jaldhut.webservice.WebService;
import com.tumblr.remember.Remember;

import java.util.ArrayList;

public class SelectVillageActivity extends BaseActivity {
    private final String TAG = SelectVillageActivity.class.getSimpleName();
    private Spinner spState, spDistrict, spVillage;
    private Button btnProceed;
    private DBHelper dbHelper;

    /**
     * Villages assigned to the current user. All three spinners are filtered against this list. It
     * is loaded once in addComponent and is not reloaded when a state or district is chosen.
     */
    private ArrayList<AssignedVillageModel> assignedVillageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_village);
        // The order matters. initComponent creates the database helper and the spinners that
        // addComponent uses. getState runs last because its filtering reads assignedVillageList,
        // which addComponent fills.
        initComponent();
        addComponent();
        initToolbar();
        getState();
    }

    @Override
    public void initComponent() {
        dbHelper = new DBHelper(this);
        spState = findViewById(R.id.spState);
        spDistrict = findViewById(R.id.spDistrict);
        spVillage = findViewById(R.id.spVillage);
        btnProceed = findViewById(R.id.btnProceed);
    }

    @Override
    public void addComponent() {
        // The user id defaults to 0 when none is stored in preferences.
        assignedVillageList = dbHelper.getAssignedVillage(Remember.getInt(Const.SP_USER_ID, 0));

        // Empty adapters let the spinners draw and take listeners before any data arrives.
        // getState, getDistrict and getCity later swap in filtered lists.
        spState.setAdapter(new StateSpinnerAdapter(SelectVillageActivity.this, new ArrayList<StateModel>()));
        spDistrict.setAdapter(new DistrictSpinnerAdapter(SelectVillageActivity.this, new ArrayList<DistrictModel>()));
        spVillage.setAdapter(new CitySpinnerAdapter(SelectVillageActivity.this, new ArrayList<CityModel>()));

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each state selection reloads the district spinner for that state. getDistrict
                // does nothing when the id is 0.
                StateModel stateModel = (StateModel) adapterView.getSelectedItem();
                getDistrict(stateModel.StateID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each district selection reloads the village spinner for that district. getCity
                // does nothing when the id is 0.
                DistrictModel districtModel = (DistrictModel) adapterView.getSelectedItem();
                getCity(districtModel.DistrictID);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 counts as nothing chosen at every level. The checks run top-down, so
                // only the first level still unset is reported.
                if (spState.getSelectedItemPosition() == 0) {
                    Utils.displayDialog(SelectVillageActivity.this, "Please select state", false);
                } else if (spDistrict.getSelectedItemPosition() == 0) {
                    Utils.displayDialog(SelectVillageActivity.this, "Please select district", false);
                } else if (spVillage.getSelectedItemPosition() == 0) {
                    Utils.displayDialog(SelectVillageActivity.this, "Please select village", false);
                } else {
                    // These casts hold because each spinner's adapter is built from the matching
                    // model type.
                    int stateId = ((StateModel) spState.getSelectedItem()).StateID;
                    int districtId = ((DistrictModel) spDistrict.getSelectedItem()).DistrictID;
                    int cityId = ((CityModel) spVillage.getSelectedItem()).CityID;
                    int jaldootId = Remember.getInt(Const.SP_USER_ID, 0);

                    // The chosen place is kept in preferences beyond this screen, next to the user
                    // id.
                    Remember.putInt(Const.SP_StateID, stateId);
                    Remember.putInt(Const.SP_DistrictID, districtId);
                    Remember.putInt(Const.SP_CityID, cityId);

                    // Looks for a survey already saved for this user and place. When one exists,
                    // its id, answers and local image and video paths go to SurveyActivity as
                    // extras. Otherwise the survey screen opens with no extras.
                    SyncModel syncModel = dbHelper.getSurveyByIds(jaldootId, stateId, districtId, cityId);
                    Intent intent = new Intent(SelectVillageActivity.this, SurveyActivity.class);

                    if (syncModel != null) {
                        intent.putExtra(Const.EXTRA_ID, syncModel.id);
                        intent.putExtra(Const.EXTRA_COMMON, syncModel.survey);
                        intent.putExtra(Const.EXTRA_IMAGE, syncModel.ImageLocal);
                        intent.putExtra(Const.EXTRA_VIDEO, syncModel.VideoLocal);
                    }
                    startActivity(intent);
                    // finish removes this screen from the back stack, so backing out of the survey
                    // screen does not return here.
                    finish();
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //get the actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.toolbar_select_village));//for set actionbar title
            // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);//for add back arrow in action bar
        }
    }

//initialise the menu item in action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_master_traniee, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //find out menu which item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //when user press on back arrow go back
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves the same as the device back key.
            onBackPressed();
        }
        //user select the help
        else if (item.getItemId() == R.id.menu_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        }
        //status of survey
        else if (item.getItemId() == R.id.menu_sync) {
            Intent upload = new Intent(this, SurveyListActivity.class);
            startActivity(upload);
        }
        //update profile of jaldoot
        else if (item.getItemId() == R.id.menu_update) {
            Intent intent = new Intent(this, UpdateProfileActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    //get states from api and store them in db, or from db when offline; show only assigned ones
    private void getState() {
        // Online, the server list replaces every cached state. Offline, the cached copy is used,
        // so the offline path can show only what an earlier online load stored.
        if (WebService.isNetworkAvailable(this)) {
            showProgressBar();
            WebService.getInstance().getState(new RestCallBack<ArrayList<StateModel>>() {
                @Override
                public void onResponse(ArrayList<StateModel> response) {
                    //delete state from data base
                    dbHelper.deleteState();
                    //Insert all states to DB table
                    for (int i = 0; i < response.size(); i++) {
                        dbHelper.insertState(response.get(i).StateID, response.get(i).StateName);
                    }

                    // A state is kept once if any assigned village lies in it. The break prevents
                    // duplicates, and the order follows the response. For example, states 1, 2 and
                    // 3 with assigned villages in states 3, 1 and 3 give the list [1, 3].
                    ArrayList<StateModel> assignedState = new ArrayList<>();
                    for (int i = 0; i < response.size(); i++) {
                        for (int j = 0; j < assignedVillageList.size(); j++) {
                            if (response.get(i).StateID == assignedVillageList.get(j).StateID) {
                                assignedState.add(response.get(i));
                                break;
                            }
                        }
                    }
                    hideProgressBar();
                    spState.setAdapter(new StateSpinnerAdapter(SelectVillageActivity.this, assignedState));
                }

                @Override
                public void onFailure(WSException wse) {
                    // A failure is only logged. The state spinner keeps its previous adapter,
                    // which is empty on a first load.
                    hideProgressBar();
                    Log.e("onResponse", "onFailure");
                    Log.e("onResponse", wse.getServerMessage());
                }
            });
        }
        else {
            ArrayList<StateModel> allState = dbHelper.getState();
            ArrayList<StateModel> assignedState = new ArrayList<>();

            for (int i = 0; i < allState.size(); i++) {
                for (int j = 0; j < assignedVillageList.size(); j++) {
                    if (allState.get(i).StateID == assignedVillageList.get(j).StateID) {
                        assignedState.add(allState.get(i));
                        break;
                    }
                }
            }
            spState.setAdapter(new StateSpinnerAdapter(SelectVillageActivity.this, assignedState));
        }
    }

    //get districts of a state from api and store them in db, or from db when offline
    private void getDistrict(final int StateId) {
        // An id of 0 skips both the fetch and the database read, and the district spinner is left
        // as it is.
        if (StateId != 0) {
            if (WebService.isNetworkAvailable(this)) {
                showProgressBar();
                WebService.getInstance().getDistrict(StateId, new RestCallBack<ArrayList<DistrictModel>>() {
                    @Override
                    public void onResponse(ArrayList<DistrictModel> response) {
                        //delete district from data base according to state id
                        dbHelper.deleteDistrict(StateId);

                        //Insert all districts to DB table
                        for (int i = 0; i < response.size(); i++) {
                            // Each district row is saved under the StateId passed in, not under a
                            // value from the response.
                            dbHelper.insertDistrict(response.get(i).DistrictID, StateId, response.get(i).DistrictName);
                        }

                        // Districts are matched on DistrictID alone. A district stays if any
                        // assigned village carries its id, and each is added once because of the
                        // break.
                        ArrayList<DistrictModel> assignedDistrict = new ArrayList<>();
                        for (int i = 0; i < response.size(); i++) {
                            for (int j = 0; j < assignedVillageList.size(); j++) {
                                if (response.get(i).DistrictID == assignedVillageList.get(j).DistrictID) {
                                    assignedDistrict.add(response.get(i));
                                    break;
                                }
                            }
                        }
                        hideProgressBar();
                        spDistrict.setAdapter(new DistrictSpinnerAdapter(SelectVillageActivity.this, assignedDistrict));
                    }

                    @Override
                    public void onFailure(WSException wse) {
                        hideProgressBar();
                        // The districts of the state chosen before must not stay selectable.
                        spDistrict.setAdapter(new DistrictSpinnerAdapter(SelectVillageActivity.this, new ArrayList<DistrictModel>()));
                        Log.e("onResponse", "onFailure");
                        Log.e("onResponse", wse.getServerMessage());
                    }
                });
            }
            else {
                //fetch data from DB
                ArrayList<DistrictModel> allDistrict = dbHelper.getDistrict(StateId);
                // Offline, only districts saved by an earlier online fetch for this state are
                // available. If none were saved, the result is an empty spinner.
                ArrayList<DistrictModel> assignedDistrict = new ArrayList<>();

                for (int i = 0; i < allDistrict.size(); i++) {
                    for (int j = 0; j < assignedVillageList.size(); j++) {
                        if (allDistrict.get(i).DistrictID == assignedVillageList.get(j).DistrictID) {
                            assignedDistrict.add(allDistrict.get(i));
                            break;
                        }
                    }
                }
                spDistrict.setAdapter(new DistrictSpinnerAdapter(SelectVillageActivity.this, assignedDistrict));
            }
        }
    }

    //get cities of a district from api and store them in db, or from db when offline
    private void getCity(final int DistrictId) {
        // An id of 0 skips both the fetch and the database read, and the village spinner is left
        // as it is.
        if (DistrictId != 0) {
            if (WebService.isNetworkAvailable(this)) {
                showProgressBar();
                WebService.getInstance().getCity(DistrictId, new RestCallBack<ArrayList<CityModel>>() {
                    @Override
                    public void onResponse(final ArrayList<CityModel> response) {
                        //Delete cities of the district from DB
                        dbHelper.deleteCity(DistrictId);
                        //Insert City to DB table
                        dbHelper.insertCity(response, DistrictId);

                        ArrayList<CityModel> assignedCity = new ArrayList<>();
                        for (int i = 0; i < response.size(); i++) {
                            for (int j = 0; j < assignedVillageList.size(); j++) {
                                // Villages are matched on CityID, the same id that the Proceed
                                // button later stores as the chosen village.
                                if (response.get(i).CityID == assignedVillageList.get(j).CityID) {
                                    assignedCity.add(response.get(i));
                                    break;
                                }
                            }
                        }
                        hideProgressBar();
                        spVillage.setAdapter(new CitySpinnerAdapter(SelectVillageActivity.this, assignedCity));
                    }

                    @Override
                    public void onFailure(WSException wse) {
                        hideProgressBar();
                        // The villages of the district chosen before must not stay selectable.
                        spVillage.setAdapter(new CitySpinnerAdapter(SelectVillageActivity.this, new ArrayList<CityModel>()));
                        Log.e("onResponse", "onFailure");
                        Log.e("onResponse", wse.getServerMessage());
                    }
                });
            }
            else {
                // Offline, only cities cached by an earlier online fetch for this district can
                // appear.
                ArrayList<CityModel> allCity = dbHelper.getCity(DistrictId);
                ArrayList<CityModel> assignedCity = new ArrayList<>();

                for (int i = 0; i < allCity.size(); i++) {
                    for (int j = 0; j < assignedVillageList.size(); j++) {
                        if (allCity.get(i).CityID == assignedVillageList.get(j).CityID) {
                            assignedCity.add(allCity.get(i));
                            break;
                        }
                    }
                }
                // Replacing the adapter here is the last step of the chain started by a state
                // selection.
                spVillage.setAdapter(new CitySpinnerAdapter(SelectVillageActivity.this, assignedCity));
            }
        }
    }
}
