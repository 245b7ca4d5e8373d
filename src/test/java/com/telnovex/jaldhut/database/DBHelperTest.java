/*
 * Checks two DBHelper rules directly on the app's database: exportDB writes a copy that can be
 * opened and read on its own, and insertSurvey refuses a second survey for the same user and
 * village.
 */
package com.telnovex.jaldhut.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnovex.jaldhut.AppCase;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DBHelperTest extends AppCase {

    @Test
    public void exportCopiesTheDatabase() {
        DBHelper dbHelper = new DBHelper(app);
        dbHelper.insertSurvey(7, 1, 11, 103, "", "", "", "", "{\"Feedback\":\"ok\"}".getBytes(), false, false, false);

        String path = dbHelper.exportDB();

        // The export lands under the external cache directory. The copy is then opened read-only
        // and queried like any database.
        assertTrue(path.startsWith(app.getExternalCacheDir().getAbsolutePath()));
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = copy.rawQuery("SELECT CityID FROM tblSurvey WHERE JaldootID = ?", new String[]{"7"});
        assertTrue(c.moveToFirst());
        assertEquals(103, c.getInt(0));
        c.close();
        copy.close();
    }

    @Test
    public void oneSurveyPerUserAndVillage() {
        DBHelper dbHelper = new DBHelper(app);
        assertTrue(dbHelper.insertSurvey(7, 1, 11, 103, "", "", "", "", "{}".getBytes(), false, false, false) > 0);
        // A second insert for user 7 and village 103 returns 0 instead of a row id. User 8 can
        // still add a survey for the same village.
        assertEquals(0, dbHelper.insertSurvey(7, 1, 11, 103, "", "", "", "", "{}".getBytes(), false, false, false));
        assertTrue(dbHelper.insertSurvey(8, 1, 11, 103, "", "", "", "", "{}".getBytes(), false, false, false) > 0);
    }
}
