/*
 * Covers SurveyListActivity, which lists surveys not yet uploaded and, from its sync menu item,
 * uploads their media through AmazonS3UploadService and posts each survey to the portal.
 * saveSurvey stores a survey as the survey screen would, optionally with real image and video
 * files and their file rows. The tests then wait with settle on the portal's received surveys, on
 * the pending-sync list, or on the upload service stopping itself, and read results from Host's
 * portal and S3.
 */
package com.telnovex.jaldhut.view;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnovex.jaldhut.AppCase;
import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.host.Host;
import com.telnovex.jaldhut.model.Survey;
import com.telnovex.jaldhut.service.AmazonS3UploadService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyListActivityTest extends AppCase {

    /**
     * Assigned only by saveSurvey, so every test calls that before touching this field.
     */
    private DBHelper dbHelper;

    /** A survey as SurveyActivity saves it; with media, its files and their tblFile rows too. */
    private int saveSurvey(int jaldootId, int cityId, boolean withMedia) throws Exception {
        dbHelper = new DBHelper(app);
        String image = "", video = "";
        if (withMedia) {
            // The tests compare exactly these contents with what ends up in S3: five image bytes
            // and a 6 KB video of zeros.
            image = write(jaldootId + "_" + cityId + "_Img.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            video = write(jaldootId + "_" + cityId + "_Video.mp4", new byte[6 * 1024]);
        }
        String model = "{\"JaldootID\":" + jaldootId + ",\"StateID\":1,\"DistrictID\":11,\"CityID\":" + cityId + ",\"Feedback\":\"tank cleaned\"}";
        // The three flags are all false and the row appears in the pending list; the returned row
        // id is what the file rows and later lookups refer to.
        int id = (int) dbHelper.insertSurvey(jaldootId, 1, 11, cityId, image, "", video, "", model.getBytes(), false, false, false);
        if (withMedia) {
            dbHelper.insertFile(id, image, new File(image).getName(), true);
            dbHelper.insertFile(id, video, new File(video).getName(), false);
        }
        return id;
    }

    /**
     * Writes into the app's external files directory and returns the absolute path, the same form
     * stored as a file row's localPath.
     */
    private String write(String name, byte[] bytes) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        return file.getAbsolutePath();
    }

    private SurveyListActivity sync() {
        SurveyListActivity list = open(SurveyListActivity.class, null);
        // Presses the sync menu item.
        shadowOf(list).clickMenuItem(R.id.menu_sync);
        return list;
    }

    @Test
    public void listShowsSurveysNotYetUploaded() throws Exception {
        saveSurvey(7, 103, false);
        // insertCity supplies the village name that the row prints.
        dbHelper.insertCity(103, 11, 7, "Khavda", false);
        // This second survey is inserted with its first two flags set and must not be listed, so
        // the adapter shows 1 row.
        dbHelper.insertSurvey(7, 1, 11, 101, "", "", "", "", "{}".getBytes(), true, true, false);

        SurveyListActivity list = open(SurveyListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.jaldoot_rv);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Village Name : Khavda", ((TextView) rows.getChildAt(0).findViewById(R.id.txtCity)).getText().toString());
        assertEquals("Image Uploaded : false", ((TextView) rows.getChildAt(0).findViewById(R.id.txtImage)).getText().toString());
        assertEquals("Survey List", list.getSupportActionBar().getTitle());
    }

    @Test
    public void offlineSyncShowsNoNetwork() throws Exception {
        saveSurvey(7, 103, true);
        goOffline();
        // With no network the sync stops at a dialog, and both file rows stay queued.
        sync();
        assertEquals(app.getString(R.string.no_network), dialogMessage());
        assertEquals(2, dbHelper.getFile().size());
    }

    @Test
    public void syncUploadsMediaThenSendsSurvey() throws Exception {
        int id = saveSurvey(7, 102, true);
        SurveyListActivity list = sync();
        // The portal keys received surveys as jaldoot/village, here 7/102. The wait also needs the
        // pending list empty before checking the results.
        settle(() -> Host.portal.surveys.containsKey("7/102") && dbHelper.getSurveyForSync().isEmpty());

        // Uploads land under the jaldootsurvey1 prefix with the local file name. The returned URLs
        // replace the paths both in the stored survey and in the one posted, and the toasts count
        // finished files out of the two queued.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, Host.s3.objects.get("jaldootsurvey1/7_102_Img.jpg"));
        assertEquals(6 * 1024, Host.s3.objects.get("jaldootsurvey1/7_102_Video.mp4").length);
        assertTrue(dbHelper.getFile().isEmpty());
        Survey stored = dbHelper.getSurveyBySurveyId(id).survey;
        assertEquals("https://media-store.example/7_102_Img.jpg", stored.PhotoPath);
        JsonObject sent = Host.portal.surveys.get("7/102");
        assertEquals("https://media-store.example/7_102_Video.mp4", sent.get("VideoPath").getAsString());
        assertEquals("tank cleaned", sent.get("Feedback").getAsString());
        assertTrue(ShadowToast.showedToast("1/2 Uploaded") && ShadowToast.showedToast("2/2 Uploaded"));
        // The uploaded survey drops off the list.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.jaldoot_rv)).getAdapter().getItemCount());
    }

    @Test
    public void syncWithoutFilesSendsSurveysAtOnce() throws Exception {
        // No file rows exist, so the survey is posted without any media to upload first.
        saveSurvey(8, 211, false);
        sync();
        settle(() -> dbHelper.getSurveyForSync().isEmpty());
        assertEquals("tank cleaned", Host.portal.surveys.get("8/211").get("Feedback").getAsString());
    }

    @Test
    public void saveSaveQueAnsSendsOneSurvey() throws Exception {
        int id = saveSurvey(8, 212, false);
        SurveyListActivity list = open(SurveyListActivity.class, null);
        // saveSaveQueAns posts one survey by id without the menu; the wait ends once its stored
        // IsSync is true.
        list.saveSaveQueAns(id, dbHelper.getSurveyBySurveyId(id).survey);
        settle(() -> dbHelper.getSurveyBySurveyId(id).IsSync);
        assertTrue(Host.portal.surveys.containsKey("8/212"));
    }

    @Test
    public void portalRefusalLeavesSurveyUnsynced() throws Exception {
        // The test expects the portal to refuse village 999. Once the upload service stops itself,
        // the survey is still pending and absent from the portal.
        saveSurvey(8, 999, false);
        sync();
        settle(() -> Host.stoppedBySelf(AmazonS3UploadService.class));
        assertFalse(Host.portal.surveys.containsKey("8/999"));
        assertEquals(1, dbHelper.getSurveyForSync().size());
    }

    @Test
    public void fileThatCannotBeQueuedStaysForNextSyncAndTheRestGoOn() throws Exception {
        int id = saveSurvey(7, 101, true);
        // Deleting the image file leaves a row that cannot be queued. That row stays for the next
        // sync and PhotoPath stays null, while the video still uploads and the survey is posted;
        // the latest dialog must be closed.
        new File(dbHelper.getFile().get(0).localPath).delete();
        sync();
        settle(() -> Host.stoppedBySelf(AmazonS3UploadService.class));

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, dbHelper.getFile().size());
        assertEquals("7_101_Img.jpg", dbHelper.getFile().get(0).fileName);
        assertNull(dbHelper.getSurveyBySurveyId(id).survey.PhotoPath);
        assertEquals("https://media-store.example/7_101_Video.mp4", Host.portal.surveys.get("7/101").get("VideoPath").getAsString());
    }

    @Test
    public void transferFailingLaterStillEndsTheUpload() throws Exception {
        saveSurvey(7, 103, true);
        sync();
        // Polls until two service starts are recorded. It then deletes the second file row's file,
        // the video, so that a transfer fails partway; the image URL must still reach the portal
        // and the video row must stay queued.
        while (shadowOf(app).getAllStartedServices().size() < 2) {
            Thread.sleep(10);
        }
        new File(dbHelper.getFile().get(1).localPath).delete();
        settle(() -> Host.stoppedBySelf(AmazonS3UploadService.class));

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("7_103_Video.mp4", dbHelper.getFile().get(0).fileName);
        assertEquals("https://media-store.example/7_103_Img.jpg", Host.portal.surveys.get("7/103").get("PhotoPath").getAsString());
    }
}
