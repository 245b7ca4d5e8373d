/*
 * Signs a user in and fills the local database before opening SelectVillageActivity. With a
 * network, callLoginWs posts the credentials and device location and stores the returned profile
 * through Remember. It then chains getAssignedVillages, getSurveyList and saveQueAns, and each
 * step starts only from the previous step's success callback. Without a network, the entered
 * credentials are compared with the user name and password hash kept from the last online login. A
 * failure anywhere in the chain shows a dialog and stops there, leaving the user on this screen.
 */
package com.telnovex.jaldhut.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.model.AssignedVillageModel;
import com.telnovex.jaldhut.model.CommonResponse;
import com.telnovex.jaldhut.model.LoginResponse;
import com.telnovex.jaldhut.model.Survey;
import com.telnovex.jaldhut.model.SurveyLatest;
import com.telnovex.jaldhut.model.SyncModel;
import com.telnovex.jaldhut.service.LocationFetchService;
import com.telnovex.jaldhut.util.Const;
import com.telnovex.jaldhut.util.Utils;
import com.telnovex.jaldhut.webservice.RestCallBack;
import com.telnovex.jaldhut.webservice.WSException;
import com.telnovex.jaldhut.webservice.WebService;
import com.google.gson.Gson;
import com.tumblr.remember.Remember;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static com.telnovex.jaldhut.util.Const.SP_Addressline1;
import static com.telnovex.jaldhut.util.Const.SP_Addressline2;
import static com.telnovex.jaldhut.util.Const.SP_Addressline3;
import static com.telnovex.jaldhut.util.Const.SP_Agency;
import static com.telnovex.jaldhut.util.Const.SP_CityID;
import static com.telnovex.jaldhut.util.Const.SP_DistrictID;
import static com.telnovex.jaldhut.util.Const.SP_Education;
import static com.telnovex.jaldhut.util.Const.SP_FIRST_NAME;
import static com.telnovex.jaldhut.util.Const.SP_Gender;
import static com.telnovex.jaldhut.util.Const.SP_LAST_NAME;
import static com.telnovex.jaldhut.util.Const.SP_StateID;
import static com.telnovex.jaldhut.util.Const.SP_USER_ID;
import static com.telnovex.jaldhut.util.Const.SP_USER_NAME;
import static com.telnovex.jaldhut.util.Const.SP_USER_PASSWORD;

public class LoginActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry it.
     */
    private final int REQUEST_ALL_PERMISSION = 100;

    private final String TAG = "LoginActivity";
    private EditText edtUserName;
    private EditText edtPassword;
    private Button btnLogin;
    /**
     * Counts successful uploads in the current saveQueAns run. It is reset to 0 at the start of
     * each run and compared with the number of pending records.
     */
    private int totalSyncRecord = 0;
    /**
     * Created in initComponent and used by every step of the login chain that reads or writes
     * local rows.
     */
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Started before the UI is built so that a fix can reach Remember before the user presses
        // login. If no fix has arrived yet, callLoginWs sends "0.0" for both coordinates.
        startLocationService();
        initComponent();
        addComponent();
        initToolbar();
    }


    @Override
    public void initComponent() {
        dbHelper = new DBHelper(this);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        btnLogin = findViewById(R.id.btnLogin);

        String[] requiredPermission = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // Only permissions not yet granted are requested. A denial is just logged in
        // onRequestPermissionsResult, so login is not blocked by it.
        loadPendingPermission(requiredPermission);

    }

    @Override
    public void addComponent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check uses the untrimmed text, so a field holding only spaces still reaches
                // callLoginWs, where it is trimmed to empty.
                if (!TextUtils.isEmpty(edtUserName.getText().toString())
                        && !TextUtils.isEmpty(edtPassword.getText().toString())) {
                    callLoginWs();
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.toolbar_login));
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

    }

    // request permission
    private void loadPendingPermission(String[] permissions) {
        // request permission

        ArrayList<String> pending = new ArrayList<>();
        // Collects the permissions still missing; for example, if location is granted but storage
        // and camera are not, pending holds two entries and a single request asks for both.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                pending.add(permissions[i]);
            }
        }
        // When every permission is already granted, no request is made and no system dialog
        // appears.
        if (pending.size() != 0) {
            String[] requiredPermissions = pending.toArray(new String[pending.size()]);
            // Asking For Permission
            ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_ALL_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ALL_PERMISSION:
                // grantResults and permissions are parallel arrays, so index i pairs each result
                // with its permission name. Both branches only log.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Log.i(TAG, "PermissionREQUEST_ACCESS_FINE_LOCATION -> Grant");
                        } else if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Log.i(TAG, "PermissionREQUEST_WRITE_EXTERNAL_STORAGE -> Grant");
                        } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                            Log.i(TAG, "PermissionManifest.permission.CAMERA -> Grant");
                        }
                    } else {
                        Log.i(TAG, "Permission -> Reject " + permissions[i]);
                    }
                }
                break;
            default:
                break;
        }

    }

    private void callLoginWs() {
        // The credentials are trimmed here, so the server call and the offline comparison both see
        // the values without surrounding spaces.
        final String userName = edtUserName.getText().toString().trim();
        final String password = edtPassword.getText().toString().trim();
        // With a network, the server decides the login. Without one, the check is made against
        // values kept from the last online login.
        if (WebService.isNetworkAvailable(this)) {
            showProgressBar();
            // Besides the credentials, the call sends the "password" grant type, a fixed 0, the
            // device serial, the last stored coordinates and the current time as formatted by
            // Utils.
            WebService.getInstance().login("password", userName, password, 0, Build.SERIAL, Remember.getString(Const.EXTRA_LATITUDE, "0.0"), Remember.getString(Const.EXTRA_LONGITUDE, "0.0"), Utils.getDateTimeFromLong(System.currentTimeMillis()),
                    new RestCallBack<LoginResponse>() {
                        @Override
                        public void onResponse(LoginResponse response) {
                            hideProgressBar();
                            JSONObject jsonObject;
                            try {
                                // UserData is a JSON string inside the response and is parsed
                                // here. optInt gives 0 and optString an empty string for a missing
                                // key, so absent fields are stored as those defaults instead of
                                // failing.
                                jsonObject = new JSONObject(response.UserData);
                                Remember.putInt(SP_USER_ID, jsonObject.optInt("UserID"));
                                Remember.putString(SP_USER_NAME, userName);
                                // Only a hash of the password is kept, built with a fresh salt
                                // from Utils.newSalt. The offline branch below checks entered
                                // passwords against it with Utils.checkPassword.
                                Remember.putString(SP_USER_PASSWORD, Utils.hashPassword(password, Utils.newSalt()));
                                Remember.putString(SP_FIRST_NAME, jsonObject.optString("FirstName"));
                                Remember.putString(SP_LAST_NAME, jsonObject.optString("LastName"));
                                Remember.putInt(SP_StateID, jsonObject.optInt("StateID"));
                                Remember.putInt(SP_DistrictID, jsonObject.optInt("DistrictID"));
                                Remember.putInt(SP_CityID, jsonObject.optInt("CityID"));
                                Remember.putString(SP_Gender, jsonObject.optString("Gender"));
                                Remember.putString(SP_Addressline1, jsonObject.optString("Addressline1"));
                                Remember.putString(SP_Addressline2, jsonObject.optString("Addressline2"));
                                Remember.putString(SP_Addressline3, jsonObject.optString("Addressline3"));
                                Remember.putString(SP_Agency, jsonObject.optString("Agency"));
                                Remember.putString(SP_Education, jsonObject.optString("Education"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.displayDialog(LoginActivity.this, e.getMessage(), false);
                                // A parse failure ends the chain here, so no villages or surveys
                                // are fetched.
                                return;
                            }
                            // The progress bar was hidden above; getSurveyList shows it again
                            // after the villages are stored.
                            getAssignedVillages();
                        }

                        @Override
                        public void onFailure(WSException wse) {
                            hideProgressBar();
                            Utils.displayDialog(LoginActivity.this, wse.getServerMessage(), false);
                        }
                    });
        } else {
            // Both stored values come from the last successful online login, so offline login
            // works only for the user who signed in online last.
            if (userName.equals(Remember.getString(Const.SP_USER_NAME, ""))
                    && Utils.checkPassword(password, Remember.getString(Const.SP_USER_PASSWORD, ""))) {
                Intent intent = new Intent(LoginActivity.this, SelectVillageActivity.class);
                startActivity(intent);
            } else {
                Utils.displayDialog(LoginActivity.this, "Invalid username/password", false);
            }
        }
    }

    private void getAssignedVillages() {
        // Reads the ID that callLoginWs has just stored; the value is 0 if it was never stored.
        final int userId = Remember.getInt(SP_USER_ID, 0);
        WebService.getInstance().getAssignedVillages(userId, new RestCallBack<ArrayList<AssignedVillageModel>>() {
            @Override
            public void onResponse(ArrayList<AssignedVillageModel> response) {
                // The user's existing rows are deleted before the response is inserted, so the
                // table matches the server list. An empty response leaves the user with no
                // assigned villages.
                dbHelper.deleteAssignedVillage(userId);
                for (int i = 0; i < response.size(); i++) {
                    AssignedVillageModel assignedVillageModel = response.get(i);
                    dbHelper.insertAssignedVillage(userId, assignedVillageModel.StateID, assignedVillageModel.DistrictID, assignedVillageModel.CityID, assignedVillageModel.VillageName);
                }
                getSurveyList();
            }

            @Override
            public void onFailure(WSException wse) {
                hideProgressBar();
                Utils.displayDialog(LoginActivity.this, wse.getServerMessage(), false);
            }
        });
    }

    private void getSurveyList() {
        // Shown again because the earlier success callbacks hid it.
        showProgressBar();
        final int userId = Remember.getInt(Const.SP_USER_ID, 0);
        WebService.getInstance().getAnswersByJaldootID(userId, new RestCallBack<ArrayList<SurveyLatest>>() {
            @Override
            public void onResponse(ArrayList<SurveyLatest> response) {
                Gson gson = new Gson();
                for (int i = 0; i < response.size(); i++) {
                    // Each SurveyLatest must carry at least one Survey, because only the first is
                    // used and get(0) throws on an empty list. Its answers come from the sibling
                    // SurveyAnswers list, which replaces the empty list that Survey starts with.
                    Survey survey = response.get(i).Survey.get(0);
                    survey.SurveyAnswers = response.get(i).SurveyAnswers;

                    // The whole survey, answers included, is stored as Gson JSON bytes. The local
                    // photo and video paths are empty, the server paths are passed in the live
                    // positions, and all three flags are true.
                    dbHelper.insertSurvey(
                            userId, survey.StateID, survey.DistrictID, survey.CityID,
                            "", survey.PhotoPath,
                            "", survey.VideoPath,
                            gson.toJson(survey).getBytes(),
                            true, true, true);
                }
                hideProgressBar();
                // Runs only after all fetched surveys are inserted; it then uploads whatever
                // dbHelper.getSurveyForSync returns.
                saveQueAns();
            }

            @Override
            public void onFailure(WSException wse) {
                hideProgressBar();
                Utils.displayDialog(LoginActivity.this, wse.getServerMessage(), false);
            }
        });

    }

    /**
     * Uploads every record returned by dbHelper.getSurveyForSync, issuing one call per record
     * without waiting for the others, and opens SelectVillageActivity once all have succeeded.
     * Each success marks its own row as synced by id and increments totalSyncRecord. For example,
     * with 3 records the third success makes the count 3, which meets 3 and triggers the
     * navigation. With no records it navigates at once. A failure shows a dialog; the count can
     * then never reach the target, so no navigation follows.
     */
    public void saveQueAns() {
        final ArrayList<SyncModel> syncList = dbHelper.getSurveyForSync();
        final int needToSyncRecord = syncList.size();
        totalSyncRecord = 0;
        if (needToSyncRecord == 0) {
            Intent intent = new Intent(this, SelectVillageActivity.class);
            startActivity(intent);
        } else {
            showProgressBar();
            for (int i = 0; i < syncList.size(); i++) {
                // The loop index is copied into a final variable so that each callback updates its
                // own record's row.
                final int finalI = i;
                WebService.getInstance().saveQueAns(syncList.get(i).survey, new RestCallBack<CommonResponse>() {
                    @Override
                    public void onResponse(CommonResponse response) {
                        totalSyncRecord++;
                        dbHelper.updateIsSync(syncList.get(finalI).id, true);

                        if (totalSyncRecord >= needToSyncRecord) {
                            hideProgressBar();
                            Intent intent = new Intent(LoginActivity.this, SelectVillageActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(WSException wse) {
                        hideProgressBar();
                        Utils.displayDialog(LoginActivity.this, wse.getServerMessage(), false);
                    }
                });
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is routed to the normal back handling.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startLocationService() {
        // Called on every onCreate; LocationFetchService reuses its client and connects it again
        // if it is disconnected.
        Intent background = new Intent(this, LocationFetchService.class);
        startService(background);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the service here disconnects its client through the service's onDestroy.
        stopService(new Intent(LoginActivity.this, LocationFetchService.class));
    }
}
