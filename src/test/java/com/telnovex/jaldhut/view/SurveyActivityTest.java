/*
 * Exercises SurveyActivity, opened with the intent that proceed builds from a login and the
 * positions picked for state, district and village. One test answers the camera and video requests
 * with fake results, saves feedback, and checks the survey row, the two queued file rows and the
 * stored video. The other starts from a survey already stored for the village and checks that
 * saving edits that row instead of adding one. Both read the results back through a fresh
 * DBHelper.
 */
package com.telnovex.jaldhut.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.telnovex.jaldhut.AppCase;
import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.model.FileModel;
import com.telnovex.jaldhut.model.SyncModel;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyActivityTest extends AppCase {

    @Test
    public void newSurveyIsSavedWithPhotoVideoAndFeedback() throws Exception {
        // asha picking positions 1, 1 and 2 lands on Khavda, as the title shows. The lookup below
        // uses her user id 7 with state 1, district 11 and village 103.
        Intent intent = proceed("asha", "jal123", 1, 1, 2);
        SurveyActivity survey = open(SurveyActivity.class, intent);
        assertEquals("Khavda", survey.getSupportActionBar().getTitle());

        survey.findViewById(R.id.btnPhoto).performClick();
        Intent camera = shadowOf(survey).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 4×4 bitmap in the data extra; the saved image file is later
        // only checked for being non-empty.
        shadowOf(survey).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        survey.findViewById(R.id.btnVideo).performClick();
        Intent recorder = shadowOf(survey).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File recorded = File.createTempFile("capture", ".mp4");
        // These eight bytes are the recorded clip, and the video path saved with the survey must
        // hold exactly the same bytes.
        Files.write(recorded.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(survey).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

        ((EditText) survey.findViewById(R.id.edtFeedback)).setText("Hand pump repaired");
        survey.findViewById(R.id.btnSave).performClick();

        DBHelper dbHelper = new DBHelper(app);
        SyncModel saved = dbHelper.getSurveyByIds(7, 1, 11, 103);
        assertEquals("Hand pump repaired", saved.survey.Feedback);
        assertEquals(7, saved.survey.CreatedByID);
        assertEquals(103, saved.survey.CityID);
        assertNotNull(saved.survey.StartDate);
        assertNotNull(saved.survey.FinishDate);
        assertFalse(saved.IsSync);
        // File rows are named user_village_Img.jpg and user_village_Video.mp4 (7_103_… here),
        // image first; these rows are what a later sync uploads.
        ArrayList<FileModel> files = dbHelper.getFile();
        assertEquals(2, files.size());
        assertEquals("7_103_Img.jpg", files.get(0).fileName);
        assertTrue(files.get(0).isImage);
        assertTrue(new File(files.get(0).localPath).length() > 0);
        assertEquals("7_103_Video.mp4", files.get(1).fileName);
        assertFalse(files.get(1).isImage);
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(new File(saved.VideoLocal).toPath()));
        // Saving goes back to village selection.
        assertEquals(SelectVillageActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earlierSurveyIsUpdatedNotDuplicated() throws Exception {
        // The earlier survey of village 101 has a remote image URL and the feedback "dry well",
        // which must prefill the form.
        new DBHelper(app).insertSurvey(7, 1, 11, 101, "", "https://media-store.example/7_101_Img.jpg", "", "",
                "{\"JaldootID\":7,\"CityID\":101,\"Feedback\":\"dry well\"}".getBytes(), true, true, true);
        SurveyActivity survey = open(SurveyActivity.class, proceed("asha", "jal123", 1, 1, 1));
        EditText feedback = survey.findViewById(R.id.edtFeedback);
        assertEquals("dry well", feedback.getText().toString());

        feedback.setText("well recharged");
        survey.findViewById(R.id.btnSave).performClick();

        // A single pending survey with the new feedback shows the existing row was updated. The
        // file list stays empty because no new photo or video was taken.
        ArrayList<SyncModel> pending = new DBHelper(app).getSurveyForSync();
        assertEquals(1, pending.size());
        assertEquals("well recharged", pending.get(0).survey.Feedback);
        assertEquals(101, pending.get(0).CityID);
        assertTrue(new DBHelper(app).getFile().isEmpty());
    }
}
