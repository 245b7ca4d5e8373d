/*
 * Lists the surveys that the local database marks as not yet synced, and, from the sync menu item,
 * uploads every pending media file to Amazon S3. An AsyncTask shows a progress dialog and queues
 * one upload per stored file row, each with its own listener. The task and the listeners share two
 * counters and the dialog. When completed uploads equal the files still counted, the dialog
 * closes, AmazonS3UploadService is started and the list is rebuilt. A separate method posts one
 * survey's answers and marks its row synced on success.
 */
package com.telnovex.jaldhut.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.adapter.SurveyListAdapter;
import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.model.CommonResponse;
import com.telnovex.jaldhut.model.FileModel;
import com.telnovex.jaldhut.model.Survey;
import com.telnovex.jaldhut.service.AmazonS3UploadService;
import com.telnovex.jaldhut.util.AmazonS3Util;
import com.telnovex.jaldhut.util.Utils;
import com.telnovex.jaldhut.webservice.RestCallBack;
import com.telnovex.jaldhut.webservice.WSException;
import com.telnovex.jaldhut.webservice.WebService;

import java.io.File;
import java.util.ArrayList;

public class SurveyListActivity extends BaseActivity {
    private final String TAG = SurveyListActivity.class.getSimpleName();

    private DBHelper dbHelper;
    private RecyclerView recyclerView;
    private SurveyListAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Files still expected to finish in this run. It starts at the number of file rows and drops
     * by one for each file that fails to queue or fails to upload.
     */
    private int recordsToUpload = 0;
    /**
     * Files completed in this run, and the run ends when this equals recordsToUpload. For example,
     * with 3 files where one fails to queue, the target is 2. One completes (1/2) and the other
     * errors, which lowers the target to 1. That equals the count, so the run ends.
     */
    private int recordsAlreadyUpload = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list);
        initComponent();
        addComponent();
        initToolbar();
    }

    @Override
    public void initComponent() {
        dbHelper = new DBHelper(this);
        recyclerView = findViewById(R.id.jaldoot_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void addComponent() {
        // Re-querying unsynced surveys and replacing the adapter is also how the list refreshes
        // after an upload run.
        adapter = new SurveyListAdapter(this, dbHelper.getUnSyncSurvey());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //get the actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.toolbar_survey_list));//for set actionbar title
            actionBar.setDisplayHomeAsUpEnabled(true);//for add back arrow in action bar
        }
    }

    //initialise the menu item in action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //find out menu which item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        //when user press on upload
        else if (item.getItemId() == R.id.menu_sync) {
            if (WebService.isNetworkAvailable(this)) {
                // Uploads start only when a network is available. Otherwise a dialog is shown and
                // nothing is queued.
                new UploadFileTask().execute();
            } else {
                Utils.displayDialog(this, getString(R.string.no_network), false);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //save question and answer
    public void saveSaveQueAns(final int id, final Survey survey) {
        // The local row for this id is flagged synced only after the server answers. A failure
        // shows the server message instead.
        showProgressBar();
        WebService.getInstance().saveQueAns(survey, new RestCallBack<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                hideProgressBar();
                dbHelper.updateIsSync(id, true);
            }

            @Override
            public void onFailure(WSException wse) {
                hideProgressBar();
                Utils.displayDialog(SurveyListActivity.this, wse.getServerMessage(), false);
            }
        });
    }

    //upload files to Amazon S3 using the local paths stored in DB
    private void uploadFiles() {
        // uploadFiles runs from doInBackground, off the main thread.
        TransferUtility transferUtility = AmazonS3Util.getTransferUtility(this);
        // Every stored file row is queued. Rows are deleted once their upload completes, so
        // completed files are not sent again in later runs.
        ArrayList<FileModel> list = dbHelper.getFile();
        // The counters are reset before any transfer is queued, so a new run does not add to the
        // last one.
        recordsToUpload = list.size();
        recordsAlreadyUpload = 0;
        for (int i = 0; i < list.size(); i++) {
            try {
                File file = new File(list.get(i).localPath);
                // The stored file name becomes the object key, and the public-read canned ACL
                // makes the object readable without credentials.
                TransferObserver observer = transferUtility.upload(
                        "jaldootsurvey1", /* The bucket to upload to */
                        list.get(i).fileName,    /* The key for the uploaded object */
                        file,          /* The file where the data to upload exists */
                        CannedAccessControlList.PublicRead
                );
                // Each listener holds its own file row, so a completion updates the right survey
                // and deletes the right row.
                observer.setTransferListener(new UploadListener(list.get(i)));
            } catch (Exception e) {
                // Not queued, so it no longer counts toward the total.
                recordsToUpload--;
                e.printStackTrace();
            }
        }
    }

    //tracks progress and completion of a single file upload
    private class UploadListener implements TransferListener {
        private FileModel fileModel;

        private UploadListener(FileModel fileModel) {
            this.fileModel = fileModel;
            Log.e(TAG, "Starting upload of " + fileModel.localPath);
        }

        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);
            // A failed file no longer counts toward the total, so the others still finish the run.
            recordsToUpload--;
            // This is the same end-of-run step as in onStateChanged, without the success toast.
            if (recordsAlreadyUpload == recordsToUpload) {
                progressDialog.dismiss();
                startService(new Intent(SurveyListActivity.this, AmazonS3UploadService.class));
                addComponent();
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, bytesTotal, bytesCurrent));
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d(TAG, "onStateChanged: " + id + ", " + newState);
            // Only COMPLETED changes any state. Other transfer states are just logged.
            if (newState == TransferState.COMPLETED) {
                recordsAlreadyUpload++;
                Log.d(TAG, "Upload Competed : File Name = " + fileModel.fileName);
                // The file row's isImage flag decides whether the survey's image or video sync
                // flag is set.
                if (fileModel.isImage) {
                    dbHelper.updateSurveyForImageSync(fileModel.surveyId, true);
                } else {
                    dbHelper.updateSurveyForVideoSync(fileModel.surveyId, true);
                }
                dbHelper.deleteFile(fileModel.id);
                // The toast shows progress against the current target, for example "2/3 Uploaded".
                Toast.makeText(SurveyListActivity.this,
                        recordsAlreadyUpload + "/" + recordsToUpload + " Uploaded",
                        Toast.LENGTH_SHORT).show();

                if (recordsAlreadyUpload == recordsToUpload) {
                    progressDialog.dismiss();
                    Toast.makeText(SurveyListActivity.this, recordsToUpload + " Files Uploaded Successfully",
                            Toast.LENGTH_SHORT).show();

                    Intent upload = new Intent(SurveyListActivity.this, AmazonS3UploadService.class);
                    startService(upload);

                    addComponent();
                }
            }
        }
    }

    private class UploadFileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the shared field so the listeners can dismiss it. Back can
            // cancel it, but a touch outside cannot.
            progressDialog = ProgressDialog.show(SurveyListActivity.this, "File Upload", "All un-sync files are uploading");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // uploadFiles only queues the transfers and returns before they finish, so
            // onPostExecute may run while uploads are still in progress.
            uploadFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With no files (or none queued) the dialog closes at once and the service still
            // starts. Otherwise the dialog stays open until the last completion or failure.
            if (recordsToUpload == 0) {
                progressDialog.dismiss();
                Intent upload = new Intent(SurveyListActivity.this, AmazonS3UploadService.class);
                startService(upload);
            } else {
                progressDialog.setMessage("Uploading " + recordsToUpload + " Files");
            }
        }
    }
}
