/*
 * Records one visit to a village: a photo, a video and typed feedback. The user and place ids are
 * read from Remember. addComponent either builds a new Survey stamped with those ids, the start
 * time, the stored coordinates and the device serial, or restores the media paths and feedback of
 * an earlier survey passed as extras. onActivityResult copies camera results into the app's
 * external files directory. saveSurvey writes the Survey as Gson JSON into its database row and
 * queues only freshly captured media as files. onCreate must run initComponent before
 * addComponent, which uses the views, and addComponent before initToolbar, which needs cityId.
 */
package com.telnovex.jaldhut.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.model.Survey;
import com.telnovex.jaldhut.util.Const;
import com.telnovex.jaldhut.util.Utils;
import com.google.gson.Gson;
import com.tumblr.remember.Remember;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Survey of the village chosen in SelectVillageActivity: photo, video and feedback, saved in the
 * database for SurveyListActivity to upload. An earlier survey of the village comes as extras.
 */
public class SurveyActivity extends BaseActivity {
    private final String TAG = SurveyActivity.class.getSimpleName();
    /**
     * These request codes tell the two camera results apart in onActivityResult.
     */
    private final int REQUEST_IMAGE_CAPTURE = 1;
    private final int REQUEST_VIDEO_CAPTURE = 2;

    private Button btnPhoto, btnVideo, btnSave;
    private EditText edtFeedback;
    private DBHelper dbHelper;

    private int jaldootId, stateId, districtId, cityId;
    /**
     * 0 for a new survey, else the row of the earlier one given as extra_id.
     */
    private int surveyId;
    private Survey survey;
    private String imagePath = "", videoPath = "";
    /**
     * These become true only once a capture from this screen has been written to disk. That keeps
     * the paths of a resumed survey from being queued a second time.
     */
    private boolean imageTaken = false, videoTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        initComponent();
        addComponent();
        initToolbar();
    }

    @Override
    public void initComponent() {
        dbHelper = new DBHelper(this);
        btnPhoto = findViewById(R.id.btnPhoto);
        btnVideo = findViewById(R.id.btnVideo);
        btnSave = findViewById(R.id.btnSave);
        edtFeedback = findViewById(R.id.edtFeedback);
    }

    @Override
    public void addComponent() {
        // Each id falls back to 0 when Remember holds no value for it.
        jaldootId = Remember.getInt(Const.SP_USER_ID, 0);
        stateId = Remember.getInt(Const.SP_StateID, 0);
        districtId = Remember.getInt(Const.SP_DistrictID, 0);
        cityId = Remember.getInt(Const.SP_CityID, 0);

        Intent intent = getIntent();
        surveyId = intent.getIntExtra(Const.EXTRA_ID, 0);
        survey = (Survey) intent.getSerializableExtra(Const.EXTRA_COMMON);
        // Without an extra Survey this is a new visit. With one, the earlier survey's fields are
        // kept as given, apart from Feedback, which is rewritten on save.
        if (survey == null) {
            survey = new Survey();
            survey.JaldootID = jaldootId;
            survey.CreatedByID = jaldootId;
            survey.StateID = stateId;
            survey.DistrictID = districtId;
            survey.CityID = cityId;
            survey.StartDate = Utils.getDateTimeFromLong(System.currentTimeMillis());
            // Coordinates are kept as strings and default to "0.0" when no fix has been stored.
            survey.Latitude = Remember.getString(Const.EXTRA_LATITUDE, "0.0");
            survey.Longitude = Remember.getString(Const.EXTRA_LONGITUDE, "0.0");
            survey.DeviceID = Build.SERIAL;
        } else {
            // A path is replaced only when its extra is present; otherwise it stays "".
            if (intent.getStringExtra(Const.EXTRA_IMAGE) != null) {
                imagePath = intent.getStringExtra(Const.EXTRA_IMAGE);
            }
            if (intent.getStringExtra(Const.EXTRA_VIDEO) != null) {
                videoPath = intent.getStringExtra(Const.EXTRA_VIDEO);
            }
            edtFeedback.setText(survey.Feedback);
        }

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            }
        });

        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSurvey();
            }
        });
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is the village name looked up by the cityId that addComponent set.
            actionBar.setTitle(dbHelper.getCityById(cityId));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //the camera app answers with a thumbnail for a photo and a content uri for a video
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one with no result Intent, leaves the current paths and flags as
        // they are.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // The camera returns only a thumbnail Bitmap in the "data" extra. For user 8 and
                // city 221 it is saved as "8_221_Img.jpg", so a retake overwrites the same file.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File file = new File(getExternalFilesDir(null), jaldootId + "_" + cityId + "_Img.jpg");
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                imagePath = file.getAbsolutePath();
                imageTaken = true;
            } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
                File file = new File(getExternalFilesDir(null), jaldootId + "_" + cityId + "_Video.mp4");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                // The video is copied from its content uri in 8 KB chunks until read stops
                // returning data.
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                videoPath = file.getAbsolutePath();
                videoTaken = true;
            }
        } catch (IOException e) {
            // The flags are set only after the copy finishes, so a failed write queues nothing.
            Log.e(TAG, "Could not save the media file", e);
        }
    }

    private void saveSurvey() {
        survey.Feedback = edtFeedback.getText().toString().trim();
        // FinishDate is stamped at save time, while StartDate was set when the screen first
        // opened.
        survey.FinishDate = Utils.getDateTimeFromLong(System.currentTimeMillis());
        // The whole Survey is stored as JSON bytes in the platform's default charset.
        byte[] model = new Gson().toJson(survey).getBytes();

        if (surveyId == 0) {
            // The returned row id is kept in surveyId, so saving again goes to updateSurvey.
            surveyId = (int) dbHelper.insertSurvey(jaldootId, stateId, districtId, cityId,
                    imagePath, "", videoPath, "", model, false, false, false);
        } else {
            dbHelper.updateSurvey(surveyId, imagePath, videoPath, model, false);
        }
        // Only the media taken on this visit wait for upload.
        if (imageTaken) {
            // The last argument separates the image entry (true) from the video entry (false).
            dbHelper.insertFile(surveyId, imagePath, new File(imagePath).getName(), true);
        }
        if (videoTaken) {
            dbHelper.insertFile(surveyId, videoPath, new File(videoPath).getName(), false);
        }
        Toast.makeText(this, getString(R.string.survey_saved), Toast.LENGTH_SHORT).show();

        // The screen goes back to village selection and finishes, so back does not return to the
        // form that was just saved.
        startActivity(new Intent(this, SelectVillageActivity.class));
        finish();
    }
}
