/*
 * Sends every locally saved survey that is not yet synced to the portal and marks each one the
 * portal accepts as synced. onStartCommand reads the pending list from DBHelper and posts all
 * surveys at once through WebService.saveQueAns. Answers can come back in any order. Success and
 * failure both count toward the list size, so the service stops after the last answer of either
 * kind.
 */
package com.telnovex.jaldhut.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telnovex.jaldhut.database.DBHelper;
import com.telnovex.jaldhut.model.CommonResponse;
import com.telnovex.jaldhut.model.SyncModel;
import com.telnovex.jaldhut.webservice.RestCallBack;
import com.telnovex.jaldhut.webservice.WSException;
import com.telnovex.jaldhut.webservice.WebService;

import java.util.ArrayList;

/**
 * Started once the media files are uploaded: sends every survey still unsynced to the portal, marks
 * each one the portal accepts as synced, and stops when all have answered.
 */
public class AmazonS3UploadService extends Service {

    private final String TAG = "AmazonS3UploadService";
    /**
     * Shared by all the callbacks of a run. WebService answers on the main thread, so these
     * increments never run at the same time.
     */
    private int answered = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final DBHelper dbHelper = new DBHelper(this);
        final ArrayList<SyncModel> syncList = dbHelper.getSurveyForSync();
        // With nothing to send, no callback would ever reach onAnswered, so the service has to
        // stop here.
        if (syncList.size() == 0) {
            stopSelf();
        }
        for (int i = 0; i < syncList.size(); i++) {
            final SyncModel syncModel = syncList.get(i);
            WebService.getInstance().saveQueAns(syncModel.survey, new RestCallBack<CommonResponse>() {
                @Override
                public void onResponse(CommonResponse response) {
                    dbHelper.updateIsSync(syncModel.id, true);
                    onAnswered(syncList.size());
                }

                @Override
                public void onFailure(WSException wse) {
                    // The row stays unsynced, so the next start of the service sends it again.
                    Log.e(TAG, wse.getServerMessage());
                    onAnswered(syncList.size());
                }
            });
        }
        // If the system kills the service it is not restarted; unsent surveys simply wait for the
        // next start.
        return START_NOT_STICKY;
    }

    private void onAnswered(int total) {
        answered++;
        // With 3 surveys, two accepted and one failed, answered reaches 3 and the service stops.
        if (answered >= total) {
            stopSelf();
        }
    }
}
