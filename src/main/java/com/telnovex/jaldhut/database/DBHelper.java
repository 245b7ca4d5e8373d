/*
 * Wraps one SQLite database, opened through SQLiteAssetHelper, with insert, query, update and
 * delete helpers for survey records, their attached files, assigned villages and the state,
 * district and city lookup lists. Every method works on the static db handle that the constructor
 * opens, so a DBHelper must be constructed before any method runs. Survey rows keep their form
 * data as a Gson-encoded JSON blob, plus flag columns that drive syncing: an image upload flag, a
 * video upload flag and IsSync. The upload updaters rewrite that blob with a remote media path and
 * reset IsSync to false, which puts the row back into the set getSurveyForSync returns. exportDB
 * copies the database file into the external cache directory.
 */
package com.telnovex.jaldhut.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnovex.jaldhut.model.AssignedVillageModel;
import com.telnovex.jaldhut.model.CityModel;
import com.telnovex.jaldhut.model.DistrictModel;
import com.telnovex.jaldhut.model.FileModel;
import com.telnovex.jaldhut.model.StateModel;
import com.telnovex.jaldhut.model.Survey;
import com.telnovex.jaldhut.model.SyncModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Issues no CREATE statements; it relies on the table layout of the database file that
 * SQLiteAssetHelper opens under DATABASE_NAME.
 */
public class DBHelper extends SQLiteAssetHelper {

    /**
     * Passed to SQLiteAssetHelper; moving from 1 to 2 on a device runs onUpgrade below.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "krishi.db";

    /**
     * Static, so every DBHelper shares one handle, and each new instance replaces it with its own
     * writable database.
     */
    private static SQLiteDatabase db;
    private Context mContext;

    // Survey Table
    private static final String tbl_survey = "tblSurvey";

    private static final String tbl_city = "tblCity";
    private static final String tbl_state = "tblState";
    private static final String tbl_district = "tblDistrict";
    private static final String tbl_assigned_village = "tblAssignedVillage";

    private static final String tbl_file = "tblFile";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Opening eagerly here means the database is opened or upgraded during construction, and a
        // failure to open surfaces from the constructor.
        db = getWritableDatabase();
    }

    /**
     * The version change runs this empty body, so no schema or data change happens here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new rowid, or -1 if the insert fails; no duplicate check is made, so calling it
     * twice with the same values stores two rows.
     */
    public long insertAssignedVillage(int JaldootID, int StateID, int DistrictID, int CityID, String VillageName) {
        ContentValues cv = new ContentValues();
        cv.put("JaldootID", JaldootID);
        cv.put("StateID", StateID);
        cv.put("DistrictID", DistrictID);
        cv.put("CityID", CityID);
        cv.put("VillageName", VillageName);

        return db.insert(tbl_assigned_village, null, cv);
    }

    /**
     * Returns every row for the given JaldootID in table order, and an empty list rather than null
     * when none match.
     */
    public ArrayList<AssignedVillageModel> getAssignedVillage(int JaldootID) {
        ArrayList<AssignedVillageModel> assignedVillageModels = new ArrayList<>();
        Cursor c = db.query(tbl_assigned_village, null, "JaldootID = ?", new String[]{String.valueOf(JaldootID)}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                AssignedVillageModel assignedVillageModel = new AssignedVillageModel();
                assignedVillageModel.JaldootID = c.getInt(c.getColumnIndex("JaldootID"));
                assignedVillageModel.StateID = c.getInt(c.getColumnIndex("StateID"));
                assignedVillageModel.DistrictID = c.getInt(c.getColumnIndex("DistrictID"));
                assignedVillageModel.CityID = c.getInt(c.getColumnIndex("CityID"));
                assignedVillageModel.VillageName = c.getString(c.getColumnIndex("VillageName"));
                assignedVillageModels.add(assignedVillageModel);
            }
            c.close();
        }
        return assignedVillageModels;
    }

    /**
     * Removes all villages assigned to the JaldootID and returns how many rows were deleted.
     */
    public long deleteAssignedVillage(int JaldootID) {
        return db.delete(tbl_assigned_village, "JaldootID = ?", new String[]{String.valueOf(JaldootID)});
    }

    /**
     * isImage is stored as 1 or 0, which getFile turns back into a boolean by comparing with 1.
     */
    public long insertFile(int surveyId, String localPath, String fileName, boolean isImage) {
        ContentValues cv = new ContentValues();
        cv.put("surveyId", surveyId);
        cv.put("localPath", localPath);
        cv.put("fileName", fileName);
        cv.put("isImage", isImage);

        return db.insert(tbl_file, null, cv);
    }

    /**
     * Reads the whole file table with no filter, so the caller gets the files of every survey at
     * once.
     */
    public ArrayList<FileModel> getFile() {
        ArrayList<FileModel> fileModels = new ArrayList<>();
        Cursor c = db.query(tbl_file, null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                FileModel fileModel = new FileModel();
                fileModel.id = c.getInt(c.getColumnIndex("id"));
                fileModel.surveyId = c.getInt(c.getColumnIndex("surveyId"));
                fileModel.localPath = c.getString(c.getColumnIndex("localPath"));
                fileModel.fileName = c.getString(c.getColumnIndex("fileName"));
                fileModel.isImage = c.getInt(c.getColumnIndex("isImage"))==1;
                fileModels.add(fileModel);
            }
            c.close();
        }
        return fileModels;
    }

    /**
     * Deletes by the row's own id and returns 1 when it existed, 0 otherwise.
     */
    public long deleteFile(int id) {
        return db.delete(tbl_file, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Allows at most one survey per combination of JaldootID, StateID, DistrictID and CityID: if
     * such a row exists it returns 0 without writing, otherwise the new rowid or -1 on failure.
     * model holds the survey's JSON bytes, and the three booleans are stored as 1 or 0.
     */
    public long insertSurvey(int JaldootID, int StateID, int DistrictID, int CityID, String ImageLocal, String ImageLive, String VideoLocal, String VideoLive, byte[] model, boolean IsSync, boolean ImageUploaded, boolean VideoUploaded) {

        Cursor c = db.query(tbl_survey, null, DBSurvey.JaldootID+" = ? AND "+DBSurvey.StateID+" = ? AND "+DBSurvey.DistrictID+" = ? AND "+DBSurvey.CityID+" = ?", new String[]{String.valueOf(JaldootID),String.valueOf(StateID),String.valueOf(DistrictID),String.valueOf(CityID)}, null, null, null);
        if (c!=null && c.getCount()>0){
            c.close();
            return 0;
        } else {
            if (c != null) c.close();
            ContentValues cv = new ContentValues();
            cv.put(DBSurvey.JaldootID, JaldootID);
            cv.put(DBSurvey.model, model);
            cv.put(DBSurvey.StateID, StateID);
            cv.put(DBSurvey.DistrictID, DistrictID);
            cv.put(DBSurvey.CityID, CityID);
            cv.put(DBSurvey.ImageLocal, ImageLocal);
            cv.put(DBSurvey.ImageLive, ImageLive);
            cv.put(DBSurvey.VideoLocal, VideoLocal);
            cv.put(DBSurvey.VideoLive, VideoLive);
            cv.put(DBSurvey.IsSync, IsSync);
            cv.put(DBSurvey.ImageUploaded, ImageUploaded);
            cv.put(DBSurvey.VideoUploaded, VideoUploaded);

            return db.insert(tbl_survey, null, cv);
        }
    }

    /**
     * Looks up one row by its _id and rebuilds the Survey from the JSON blob with Gson; returns
     * null when no row matches. The upload flag columns are not read here, so ImageUploaded and
     * VideoUploaded are left unset on the result.
     */
    public SyncModel getSurveyBySurveyId(int id) {
        SyncModel syncModel = null;
        Cursor c = db.query(tbl_survey, null, DBSurvey.id+"= ?", new String[]{String.valueOf(id)}, null, null, null);
        if (c != null) {
            while (c.moveToNext()){
                syncModel = new SyncModel();
                syncModel.id = c.getInt(c.getColumnIndex(DBSurvey.id));
                syncModel.JaldootID = c.getInt(c.getColumnIndex(DBSurvey.JaldootID));
                syncModel.StateID = c.getInt(c.getColumnIndex(DBSurvey.StateID));
                syncModel.DistrictID = c.getInt(c.getColumnIndex(DBSurvey.DistrictID));
                syncModel.CityID = c.getInt(c.getColumnIndex(DBSurvey.CityID));
                syncModel.ImageLocal = c.getString(c.getColumnIndex(DBSurvey.ImageLocal));
                syncModel.ImageLive = c.getString(c.getColumnIndex(DBSurvey.ImageLive));
                syncModel.VideoLocal = c.getString(c.getColumnIndex(DBSurvey.VideoLocal));
                syncModel.VideoLive = c.getString(c.getColumnIndex(DBSurvey.VideoLive));
                syncModel.IsSync = c.getInt(c.getColumnIndex(DBSurvey.IsSync))>0;
                byte[] blob = c.getBlob(c.getColumnIndex(DBSurvey.model));
                // Decodes with the platform default charset, matching the String.getBytes() the
                // upload updaters use when they write the blob.
                String json = new String(blob);

                Gson gson = new Gson();
                syncModel.survey = gson.fromJson(json, new TypeToken<Survey>() {}.getType());
            }
            c.close();
        }
        return syncModel;
    }

    /**
     * Same mapping as getSurveyBySurveyId, but keyed by the four ids that insertSurvey treats as
     * unique; if several rows matched, the last one read would be returned.
     */
    public SyncModel getSurveyByIds(int JaldootID, int StateID, int DistrictID, int CityID) {
        SyncModel syncModel = null;
        Cursor c = db.query(tbl_survey, null, DBSurvey.JaldootID+" = ? AND "+DBSurvey.StateID+" = ? AND "+DBSurvey.DistrictID+" = ? AND "+DBSurvey.CityID+" = ?", new String[]{String.valueOf(JaldootID),String.valueOf(StateID),String.valueOf(DistrictID),String.valueOf(CityID)}, null, null, null);
        if (c != null) {
            while (c.moveToNext()){
                syncModel = new SyncModel();
                syncModel.id = c.getInt(c.getColumnIndex(DBSurvey.id));
                syncModel.JaldootID = c.getInt(c.getColumnIndex(DBSurvey.JaldootID));
                syncModel.StateID = c.getInt(c.getColumnIndex(DBSurvey.StateID));
                syncModel.DistrictID = c.getInt(c.getColumnIndex(DBSurvey.DistrictID));
                syncModel.CityID = c.getInt(c.getColumnIndex(DBSurvey.CityID));
                syncModel.ImageLocal = c.getString(c.getColumnIndex(DBSurvey.ImageLocal));
                syncModel.ImageLive = c.getString(c.getColumnIndex(DBSurvey.ImageLive));
                syncModel.VideoLocal = c.getString(c.getColumnIndex(DBSurvey.VideoLocal));
                syncModel.VideoLive = c.getString(c.getColumnIndex(DBSurvey.VideoLive));
                syncModel.IsSync = c.getInt(c.getColumnIndex(DBSurvey.IsSync))>0;
                byte[] blob = c.getBlob(c.getColumnIndex(DBSurvey.model));
                String json = new String(blob);

                Gson gson = new Gson();
                syncModel.survey = gson.fromJson(json, new TypeToken<Survey>() {}.getType());
            }
            c.close();
        }
        return syncModel;
    }

    /**
     * Selects rows whose image and video upload flags are both 0, so a row with only one of the
     * two uploaded is not returned. The JSON model is not decoded here, but each row's CityName is
     * filled through a separate getCityById query, which yields an empty string for an unknown
     * city.
     */
    public ArrayList<SyncModel> getUnSyncSurvey() {
        ArrayList<SyncModel> surveyModels = new ArrayList<>();
        Cursor c = db.query(tbl_survey, null, DBSurvey.ImageUploaded + " = 0 AND "+DBSurvey.VideoUploaded + " = 0", null, null, null, null);
        if (c != null) {
            while (c.moveToNext()){
                SyncModel syncModel = new SyncModel();
                syncModel.id = c.getInt(c.getColumnIndex(DBSurvey.id));
                syncModel.JaldootID = c.getInt(c.getColumnIndex(DBSurvey.JaldootID));
                syncModel.StateID = c.getInt(c.getColumnIndex(DBSurvey.StateID));
                syncModel.DistrictID = c.getInt(c.getColumnIndex(DBSurvey.DistrictID));
                syncModel.CityID = c.getInt(c.getColumnIndex(DBSurvey.CityID));
                syncModel.CityName = getCityById(syncModel.CityID);
                syncModel.ImageLocal = c.getString(c.getColumnIndex(DBSurvey.ImageLocal));
                syncModel.ImageLive = c.getString(c.getColumnIndex(DBSurvey.ImageLive));
                syncModel.VideoLocal = c.getString(c.getColumnIndex(DBSurvey.VideoLocal));
                syncModel.VideoLive = c.getString(c.getColumnIndex(DBSurvey.VideoLive));
                syncModel.IsSync = c.getInt(c.getColumnIndex(DBSurvey.IsSync))>0;
                syncModel.ImageUploaded = c.getInt(c.getColumnIndex(DBSurvey.ImageUploaded))>0;
                syncModel.VideoUploaded = c.getInt(c.getColumnIndex(DBSurvey.VideoUploaded))>0;

                surveyModels.add(syncModel);
            }
            c.close();
        }
        return surveyModels;
    }

    /**
     * Returns rows with IsSync 0 together with their decoded Survey, including rows the upload
     * updaters have just reset.
     */
    public ArrayList<SyncModel> getSurveyForSync() {
        ArrayList<SyncModel> syncModels = new ArrayList<>();
        Cursor c = db.query(tbl_survey, null, DBSurvey.IsSync + " = 0", null, null, null, null);
        if (c != null) {
            while (c.moveToNext()){
                SyncModel syncModel = new SyncModel();
                syncModel.id = c.getInt(c.getColumnIndex(DBSurvey.id));
                syncModel.JaldootID = c.getInt(c.getColumnIndex(DBSurvey.JaldootID));
                syncModel.StateID = c.getInt(c.getColumnIndex(DBSurvey.StateID));
                syncModel.DistrictID = c.getInt(c.getColumnIndex(DBSurvey.DistrictID));
                syncModel.CityID = c.getInt(c.getColumnIndex(DBSurvey.CityID));
                syncModel.ImageLocal = c.getString(c.getColumnIndex(DBSurvey.ImageLocal));
                syncModel.ImageLive = c.getString(c.getColumnIndex(DBSurvey.ImageLive));
                syncModel.VideoLocal = c.getString(c.getColumnIndex(DBSurvey.VideoLocal));
                syncModel.VideoLive = c.getString(c.getColumnIndex(DBSurvey.VideoLive));
                syncModel.IsSync = c.getInt(c.getColumnIndex(DBSurvey.IsSync))>0;
                byte[] blob = c.getBlob(c.getColumnIndex(DBSurvey.model));
                String json = new String(blob);

                Gson gson = new Gson();
                syncModel.survey = gson.fromJson(json, new TypeToken<Survey>() {}.getType());

                syncModels.add(syncModel);
            }
            c.close();
        }
        return syncModels;
    }

    /**
     * Overwrites the model blob, the local media paths and IsSync for the row with this _id; the
     * live paths and upload flags keep their values. Returns the number of rows changed, 0 when
     * the id is unknown.
     */
    public long updateSurvey(int id, String ImageLocal, String VideoLocal, byte[] model, boolean IsSync) {
        ContentValues cv = new ContentValues();
        cv.put(DBSurvey.model, model);
        cv.put(DBSurvey.ImageLocal, ImageLocal);
        cv.put(DBSurvey.VideoLocal, VideoLocal);
        cv.put(DBSurvey.IsSync, IsSync);

        return db.update(tbl_survey, cv, DBSurvey.id+" = ?", new String[]{String.valueOf(id)});
    }

    /**
     * When ImageUploaded is true, it reloads the row, sets the survey's PhotoPath to a remote
     * address ending in JaldootID_CityID_Img.jpg (JaldootID 12 and CityID 345 give
     * 12_345_Img.jpg), re-encodes the survey as JSON and sets IsSync to false so the changed model
     * is synced again. When false, only the flag column changes.
     */
    public long updateSurveyForImageSync(int id, boolean ImageUploaded) {
        ContentValues cv = new ContentValues();
        if (ImageUploaded) {
            SyncModel surveyModel = getSurveyBySurveyId(id);
            String fileName = surveyModel.JaldootID+"_"+surveyModel.CityID+"_Img.jpg";
            surveyModel.survey.PhotoPath = "https://media-store.example/" + fileName;
            Gson gson = new Gson();
            // Stored as bytes so the readers can decode it the same way they decode blobs from
            // insertSurvey and updateSurvey.
            cv.put(DBSurvey.model, gson.toJson(surveyModel.survey).getBytes());
            cv.put(DBSurvey.IsSync, false);
        }
        cv.put(DBSurvey.ImageUploaded, ImageUploaded);
        return db.update(tbl_survey, cv, DBSurvey.id+" = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Video counterpart of updateSurveyForImageSync: on true it sets VideoPath to a remote address
     * ending in JaldootID_CityID_Video.mp4 and clears IsSync; on false only VideoUploaded changes.
     */
    public long updateSurveyForVideoSync(int id, boolean VideoUploaded) {
        ContentValues cv = new ContentValues();
        if (VideoUploaded) {
            SyncModel surveyModel = getSurveyBySurveyId(id);
            String fileName = surveyModel.JaldootID+"_"+surveyModel.CityID+"_Video.mp4";
            surveyModel.survey.VideoPath = "https://media-store.example/" + fileName;
            Gson gson = new Gson();
            cv.put(DBSurvey.model, gson.toJson(surveyModel.survey).getBytes());
            cv.put(DBSurvey.IsSync, false);
        }
        cv.put(DBSurvey.VideoUploaded, VideoUploaded);
        return db.update(tbl_survey, cv, DBSurvey.id+" = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Changes only IsSync; setting it to true removes the row from what getSurveyForSync returns.
     */
    public long updateIsSync(int id, boolean IsSync) {
        ContentValues cv = new ContentValues();
        cv.put(DBSurvey.IsSync, IsSync);

        return db.update(tbl_survey, cv, DBSurvey.id+" = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Stores the caller's id as StateID instead of letting SQLite assign one; returns the rowid,
     * or -1 on failure.
     */
    public long insertState(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put(DBState.id, id);
        cv.put(DBState.name, name);

        return db.insert(tbl_state, null, cv);
    }

    /**
     * All states ordered by name; an empty list when the table is empty.
     */
    public ArrayList<StateModel> getState() {
        ArrayList<StateModel> stateModels = new ArrayList<>();
        Cursor c = db.query(tbl_state, null, null, null, null, null, DBState.name);
        if (c != null) {
            while (c.moveToNext()) {
                StateModel stateModel = new StateModel();
                stateModel.StateID = c.getInt(c.getColumnIndex(DBState.id));
                stateModel.StateName = c.getString(c.getColumnIndex(DBState.name));
                stateModels.add(stateModel);
            }
            c.close();
        }
        return stateModels;
    }

    /**
     * A null where clause deletes every state row; the return value is the number removed.
     */
    public long deleteState() {
        return db.delete(tbl_state, null, null);
    }

    /**
     * Uses literal column names, which must match the district table and the names getDistrict
     * reads.
     */
    public long insertDistrict(int id, int stateId, String name) {
        ContentValues cv = new ContentValues();
        cv.put("DistrictID", id);
        cv.put("StateID", stateId);
        cv.put("DistrictName", name);

        return db.insert(tbl_district, null, cv);
    }

    /**
     * Districts of one state, ordered by DistrictName.
     */
    public ArrayList<DistrictModel> getDistrict(int stateId) {
        ArrayList<DistrictModel> districtModels = new ArrayList<>();
        Cursor c = db.query(tbl_district, null, "StateID = ?", new String[]{String.valueOf(stateId)}, null, null, "DistrictName");
        if (c != null) {
            while (c.moveToNext()) {
                DistrictModel districtModel = new DistrictModel();
                districtModel.DistrictID = c.getInt(c.getColumnIndex("DistrictID"));
                districtModel.StateID = c.getInt(c.getColumnIndex("StateID"));
                districtModel.DistrictName = c.getString(c.getColumnIndex("DistrictName"));
                districtModels.add(districtModel);
            }
            c.close();
        }
        return districtModels;
    }

    /**
     * Removes only the districts that belong to the given state.
     */
    public long deleteDistrict(int stateId) {
        return db.delete(tbl_district, "StateID = ?", new String[]{String.valueOf(stateId)});
    }

    /**
     * IsChecked is stored as 1 or 0; getCity treats only 1 as checked.
     */
    public long insertCity(int id, int districtId, int userId, String name, boolean isChecked) {
        ContentValues cv = new ContentValues();
        cv.put("CityID", id);
        cv.put("DistrictID", districtId);
        cv.put("UserId", userId);
        cv.put("CityName", name);
        cv.put("IsChecked", isChecked);

        return db.insert(tbl_city, null, cv);
    }

    /**
     * Inserts the whole list inside one transaction: endTransaction commits only if
     * setTransactionSuccessful was reached, so an exception mid-loop rolls back every row of this
     * batch. A row that insert rejects returns -1 without throwing and does not stop the batch.
     * DistictId is written for every city, whatever district each CityModel carries.
     */
    public void insertCity(ArrayList<CityModel> cities, int DistictId) {
        db.beginTransaction();
        try {
            // One ContentValues is reused; each pass sets all five keys, so no value carries over
            // from the previous city.
            ContentValues cv = new ContentValues();
            for (CityModel cityModel : cities) {
                cv.put("CityID", cityModel.CityID);
                cv.put("DistrictID", DistictId);
                cv.put("UserId", cityModel.UserID);
                cv.put("CityName", cityModel.CityName);
                cv.put("IsChecked", cityModel.isChecked);

                db.insert(tbl_city, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Cities of one district, ordered by CityName; isChecked is true only for a stored 1.
     */
    public ArrayList<CityModel> getCity(int districtId) {
        ArrayList<CityModel> cityModels = new ArrayList<>();
        Cursor c = db.query(tbl_city, null, "DistrictID = ?", new String[]{String.valueOf(districtId)}, null, null, "CityName");
        if (c != null) {
            while (c.moveToNext()) {
                CityModel cityModel = new CityModel();
                cityModel.CityID = c.getInt(c.getColumnIndex("CityID"));
                cityModel.DistictId = c.getInt(c.getColumnIndex("DistrictID"));
                cityModel.UserID = c.getInt(c.getColumnIndex("UserId"));
                cityModel.CityName = c.getString(c.getColumnIndex("CityName"));
                cityModel.isChecked = c.getInt(c.getColumnIndex("IsChecked"))==1;
                cityModels.add(cityModel);
            }
            c.close();
        }
        return cityModels;
    }

    /**
     * Returns the matching city's name, the last one read if several rows share the id, or an
     * empty string when none match.
     */
    public String getCityById(int cityId) {
        String CityName = "";
        Cursor c = db.query(tbl_city, null, "CityID = ?", new String[]{String.valueOf(cityId)}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                CityName = c.getString(c.getColumnIndex("CityName"));
            }
            c.close();
        }
        return CityName;
    }

    /**
     * Removes only the cities that belong to the given district.
     */
    public long deleteCity(int districtId) {
        return db.delete(tbl_city, "DistrictID = ?", new String[]{String.valueOf(districtId)});
    }

    /**
     * Copies the live database file to the app's external cache directory and returns the copy's
     * path, or null if any step throws. The copy's name is the formatted timestamp, ending in an
     * underscore, followed by the database name.
     */
    public String exportDB() {
        String path = null;
        try {
            Log.i("Database", "exportDB");
            String backUpPath = this.mContext.getExternalCacheDir().getAbsolutePath();

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_hh:mm:ss_");
            String strDate = sdf.format(new Date());

            String currentDBPath = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
            path = backUpPath+"/"+strDate + DATABASE_NAME;
            Log.i("Database", path);
            Log.i("Database", currentDBPath);

            File currentDB = new File(currentDBPath);
            File backupDB = new File(path);

            // The backup file is created before the existence check, so when the source file is
            // absent an empty file is left and its path is still returned.
            backupDB.createNewFile();

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();

                // The finally block closes both channels even if transferFrom throws; the
                // exception then reaches the outer catch and the method returns null.
                try {
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    src.close();
                    dst.close();
                }
            }

            Log.i("BSMDatabase", "exportDB - success");
        } catch (Exception e) {
            path = null;
            e.printStackTrace();
        }
        return path;
    }
}
