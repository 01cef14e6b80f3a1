/*
 * Downloads one file per received intent into the app cache folder OxloopChecker as
 * <fileName>.pdf. Progress is reported both as a notification and as a local broadcast. Each
 * intent bumps the static notification id, sets up a low-importance notification, reads the
 * AssessmentModel from the "download" extra and then requests the file synchronously. downloadFile
 * streams the body to disk and feeds publishProgress, which calls sendNotification, or
 * onDownloadComplete at 100; failures go to onDownloadError. All of these use the downloadPojo,
 * notificationBuilder and NOTIFICATION_ID set in onHandleIntent, so they must run after it.
 */
package com.renraria.oxloopchecker.core;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.utils.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class DownloadService extends IntentService {
    public final int DOWNLOAD_CHUNK_SIZE = 2048;
    /**
     * Static, so it keeps counting across intents within the process; the first download uses 301.
     */
    private static int NOTIFICATION_ID = 300;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    /**
     * Model passed in with the intent; every status method mutates this same object and broadcasts
     * it.
     */
    private AssessmentModel downloadPojo;
    String CHANNEL_ID = "my_channel_01";


    public DownloadService() {
        super("Download Service");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Incremented before any notify, so each intent gets its own notification, and an earlier
        // download's final message stays in place.
        NOTIFICATION_ID++;
        // Channels exist only from API 26. This one is low importance with sound, lights and
        // vibration off, so progress updates do not alert each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence CHANNEL_NAME = getString(R.string.download_notification);
            String CHANNEL_DESCRIPTION = getString(R.string.channel_description);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(CHANNEL_DESCRIPTION);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);

            NotificationManager mNotificationManager =
                    getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);

        }
        notificationManager = NotificationManagerCompat.from(this);
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Download")
                .setContentText("Downloading File")
                .setSmallIcon(R.drawable.ic_download_icon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(null)
                .setProgress(100, 0, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Read before initDownload, since every status method dereferences it.
        downloadPojo = (AssessmentModel) intent.getSerializableExtra("download");

        // The request runs on this worker thread, so a second intent waits until this file is done
        // and cannot replace the model, builder and id this download reports into.
        initDownload(intent.getStringExtra("fileName"));

    }

    private void downloadFile(ResponseBody body, final String fileName) throws IOException {
        // A null body writes nothing and sends no status.
        if (body != null) {
            Log.d("fileName", fileName);
            int count;
            byte data[] = new byte[1024];
            // contentLength is -1 when the length is unknown, and it is stored as the total
            // unchanged.
            long fileSize = body.contentLength();
            InputStream bis = new BufferedInputStream(body.byteStream(), 1024 * 8);
            downloadPojo.setTotalFileSize(fileSize);
            // mkdir creates only this last level, which is enough because the cache directory
            // itself exists.
            File outputFile = new File(getCacheDir() + File.separator + "OxloopChecker");
            if (!outputFile.exists()) {
                outputFile.mkdir();
            }
            outputFile = new File(outputFile, fileName + ".pdf");
            OutputStream output = null;
            try {
                output = new FileOutputStream(outputFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                body.close();
                onDownloadError();
                // If the file cannot be opened, the response is closed and an error reported, with
                // nothing written.
                return;
            }
            long total = 0;
            boolean complete = false;
            try {
                while ((count = bis.read(data)) != -1) {

                    // Counts bytes written so far; for 1,572,864 bytes the MB value below is 1.5,
                    // which rounds to 2.
                    total += count;
                    // downloaded size in MB, rounded
                    double currentFileSize = Math.round(total / Math.pow(1024, 2));
                    // Percentage of bytes read, e.g. 512,000 of 2,048,000 gives 25. The multiply
                    // happens in long, so large totals do not overflow int. A body of unknown
                    // length (-1) reports 0 until it ends.
                    int progress = fileSize > 0 ? (int) ((total * 100) / fileSize) : 0;
                    //Download model class to update the download info
                    downloadPojo.setCurrentFileSize((int) currentFileSize);
                    //set current progress value
                    downloadPojo.setProgress(progress);

                    // Sent before the chunk is written. Completion is sent once the file is closed.
                    if (progress < 100) {
                        publishProgress(progress);
                    }
                    output.write(data, 0, count);
                }
                // Reached only when read returned -1, meaning the whole body arrived.
                complete = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The streams are closed before completion is reported, so a receiver that opens the
            // file then reads the full content.
            output.flush();
            output.close();
            bis.close();
            if (complete) {
                publishProgress(100);
            } else {
                // The connection dropped: the truncated file is removed and the failure reported.
                outputFile.delete();
                onDownloadError();
            }
        }
    }


    private void initDownload(final String fileName) {
        // The request body holds query and flag fields and the file name under "file". It also
        // holds the user's ids, device type and MAC under "user", and the institution id under
        // "inst".
        HashMap<String, Object> fileHash = new HashMap<>();
        fileHash.put("query", "oxloopchecker");
        fileHash.put("flag", "true");

        HashMap<String, Object> filterData = new HashMap<>();
        filterData.put("fileName",fileName);
        fileHash.put("file", filterData);

        // The login id goes into the body, the auth header and the plain login argument of the
        // call.
        MappingUserInfoModel mappingUserInfoModel = Constant.getMappingUserInfoModel(getApplicationContext());
        HashMap<String, Object> userhash = new HashMap<>();
        userhash.put("loginId", mappingUserInfoModel.getLoginUserID().getLoginId());
        userhash.put("inst_id", mappingUserInfoModel.getInst_id());
        userhash.put("_id", mappingUserInfoModel.getUid());
        userhash.put("deviceType", "AA");
        userhash.put("macid", Constant.getMacAddress(getApplicationContext()));
        userhash.put("roleid", mappingUserInfoModel.getRoleid());
        fileHash.put("user", userhash);

        HashMap<String, Object> params_inst = new HashMap<>();
        params_inst.put("_id", mappingUserInfoModel.getInst_id());
        fileHash.put("inst", params_inst);

        final Call<ResponseBody> call = RestClient.restApi.downLoadFile(Constant.getAuth(mappingUserInfoModel.getLoginUserID().getLoginId()), mappingUserInfoModel.getLoginUserID().getLoginId(), fileHash);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // An IOException from execute, or from flushing or closing the streams in
                // downloadFile, lands here and is reported as an error.
                try {
                    downloadFile(call.execute().body(), fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    onDownloadError();
                }
            }
        };
        r.run();

    }



    private void publishProgress(int progress) {
        // Progress is recomputed for every chunk, so the same percentage can arrive several times.
        // 100 comes once, after the file is written and closed.
        if (progress == 100) {
            onDownloadComplete();
        } else {
            downloadPojo.setFlag("download");
            downloadPojo.setDownloadStatus("Downloading...");
            downloadPojo.setProgress(progress);
            sendNotification(downloadPojo);
        }
    }

    private void sendNotification(AssessmentModel downloadPojo) {
        sendIntent(downloadPojo);
        // Shows a bar on a scale of 100. The text pairs the MB count from downloadFile with the
        // total divided by 1,000,000, so 5,000,000 bytes shows as 5 MB.
        notificationBuilder.setProgress(100, downloadPojo.getProgress(), false);
        notificationBuilder.setContentText("Downloading file " + downloadPojo.getCurrentFileSize() + "/" + Math.round(downloadPojo.getTotalFileSize() / 1000000f) + " MB");
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void sendIntent(AssessmentModel objDownload) {
        // A local broadcast reaches only this app's receivers registered for
        // Constant.MESSAGE_PROGRESS.
        Intent intent = new Intent(Constant.MESSAGE_PROGRESS);
        intent.putExtra("download", objDownload);
        intent.putExtra("flag", "download");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onDownloadComplete() {
        downloadPojo.setFlag("download");
        downloadPojo.setDownloadStatus("Complete");
        downloadPojo.setProgress(100);
        sendIntent(downloadPojo);
        notificationManager.cancel(NOTIFICATION_ID);
        // Passing 0 and 0 removes the bar, leaving a plain completion message under the same id.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("Download complete");
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void onDownloadError() {
        downloadPojo.setFlag("download");
        downloadPojo.setDownloadStatus("Error");
        // Progress resets to 0; the notification keeps its id but loses the bar and shows the
        // failure.
        downloadPojo.setProgress(0);
        sendIntent(downloadPojo);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("Download failed");
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task clears only the latest download's notification, since just the
        // current id is cancelled.
        notificationManager.cancel(NOTIFICATION_ID);
    }

}
