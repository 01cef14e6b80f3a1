/*
 * Uploads one file per intent to the server as a multipart request, reporting progress through a
 * notification and local broadcasts that carry the AssessmentModel. onHandleIntent builds the
 * notification and stores the intent's model in a field, then hands the path to FileUploader,
 * whose ProgressRequestBody streams the file and posts ProgressUpdater snapshots to the main
 * thread. Those snapshots reach publishProgress through FileUploaderCallback, which either
 * refreshes the bar and broadcasts or, at 100 percent, calls onUploadComplete. The server's reply,
 * handled in uploadDoc, replaces the shared model, deletes the local file and sets the final
 * notification text.
 */
package com.renraria.oxloopchecker.core;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.utils.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs each upload intent on the IntentService worker thread. The upload itself is enqueued
 * asynchronously, and onHandleIntent waits until its callbacks have run, so a later intent cannot
 * replace the fields that the earlier upload's callbacks still read.
 */
public class UploadService extends IntentService { // must implement onHandleIntent
    /**
     * Intent action for upload requests; onHandleIntent does not check the action, so every intent
     * delivered to the service is handled as an upload.
     */
    public static final String ACTION_UPLOAD_FILE = "com.affixus.renraria.app.core.action.UPLOAD_FILE";
    /**
     * Static and raised by one before each intent, so the first upload posts under id 301 and the
     * next under 302, each upload keeping its own notification while the process lives.
     */
    private static int NOTIFICATION_ID = 300;
    public final int UPLOAD_CHUNK_SIZE = 2048;

    private File pdfDestinationUpload;
    private String reqFileName;
    /**
     * Model of the upload in progress: set from the intent before initUpload, read by the request
     * builder and every callback, and replaced by the server's copy on success.
     */
    private AssessmentModel uploadPojo;

    // notification feature
    private NotificationManagerCompat notificationManager;
    /**
     * Created anew for each intent; progress, completion and error updates all edit this builder
     * and repost it under the current NOTIFICATION_ID.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Channel id used on Android 8.0 and later; the channel itself is registered in
     * onHandleIntent.
     */
    String CHANNEL_ID = "my_channel_01";

    /**
     * Creates an IntentService whose worker thread is named "Upload Service".
     */
    public UploadService() {
        super("Upload Service");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NOTIFICATION_ID = NOTIFICATION_ID + 1;

        // Notification channels exist from Android 8.0 on; this one is silent, with lights and
        // vibration off, and is registered before the first notify below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.upload_notification);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager = NotificationManagerCompat.from(this);
        // Starts as a determinate bar at 0 of 100; setDefaults(0) and the null sound and vibration
        // keep older Android versions, which ignore channels, silent too.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Upload")
                .setContentText("Uploading File")
                .setSmallIcon(R.drawable.ic_upload_icon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(null)
                .setProgress(100, 0, false);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Both values must be read before initUpload, since uploadDoc reads uploadPojo's ids while
        // building the request.
        uploadPojo = (AssessmentModel) intent.getSerializableExtra("upload");
        reqFileName = intent.getStringExtra("reqFileName");
        initUpload(reqFileName);
    }

    private void initUpload(String reqFileName) {
        try {
            // A missing reqFileName extra makes new File throw; the catch below only prints it,
            // and the notification stays at 0 percent.
            File fileDestination = new File(reqFileName);
            pdfDestinationUpload = new File(fileDestination.getAbsolutePath());

            // A fresh FileUploader per intent, so its counters start at zero each time;
            // uploadFiles returns only after the server reply has been handled.
            FileUploader fileUploader = new FileUploader();
            fileUploader.uploadFiles(pdfDestinationUpload, new FileUploaderCallback() {

                @Override
                public void onError() {
                    // Marks the model as failed and resets uploadFlag to 0, so later progress for
                    // this model would publish nothing.
                    uploadPojo.setProgress(0);
                    uploadPojo.setFlag("upload");
                    uploadPojo.setDownloadStatus("Error");
                    uploadPojo.setUploadFlag(0);
                    uploadPojo.setDownloaded(true);
                }

                @Override
                public void onFinish(String response, long totalUploaded, long totalFilesRequested) {
                    if (response != null) {
                        Log.e("RESPONSE ", response);
                    }
                    // uploadFlag gates publishing: a model that arrives with 0 becomes 1 here and
                    // publishes nothing, while one that arrives with 1 becomes 2 and its
                    // completion is published again.
                    uploadPojo.setUploadFlag(uploadPojo.getUploadFlag() + 1);
                    if (uploadPojo.getUploadFlag() > 1) {
                        uploadPojo.setCurrentFileSize(totalUploaded);
                        uploadPojo.setFlag("upload");
                        publishProgress(100, totalFilesRequested, totalFilesRequested);
                    }
                }

                @Override
                public void onProgressUpdate(long totalUploaded, long totalFilesRequested, int currentFileUploading) {

                    // Only models whose uploadFlag is at least 1 report progress. For 2048 of
                    // 10000 bytes the percentage is 204800 / 10000 = 20; the final update, with
                    // both values equal, gives 100 and so completes.
                    if (uploadPojo.getUploadFlag() >= 1) {
                        uploadPojo.setCurrentFileSize(totalUploaded);
                        uploadPojo.setFlag("upload");
                        uploadPojo.setDownloadStatus("Uploading...");
                        publishProgress((int) ((100 * totalUploaded) / totalFilesRequested), totalUploaded, totalFilesRequested);
                    }

                    Log.e("Progress Status", totalUploaded + " " + totalFilesRequested + " " + currentFileUploading);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void publishProgress(int progress, long totalUploaded, long totalFilesRequested) {
        // At 100 the model is marked complete and onUploadComplete shows the finished
        // notification; lower values refresh the model, broadcast it and move the bar.
        if (progress == 100) {
            onUploadComplete();
        } else {
            uploadPojo.setFlag("upload");
            uploadPojo.setDownloadStatus("Uploading...");
            uploadPojo.setTotalFileSize(totalFilesRequested);
            uploadPojo.setCurrentFileSize(totalUploaded);
            uploadPojo.setProgress(progress);
            sendNotification(uploadPojo, totalFilesRequested);
        }

    }

    private void sendNotification(AssessmentModel uploadPojo, long totalFilesRequested) {
        // Decimal megabytes. For example, 2500000 bytes shows as 2.5.
        float totalFileSize = totalFilesRequested / 1000000f;
        float currentFileSize = uploadPojo.getCurrentFileSize() / 1000000f;
        sendIntent(uploadPojo);
        notificationBuilder.setProgress(100, uploadPojo.getProgress(), false);
        notificationBuilder.setContentText("Uploading file " + currentFileSize + "/" + totalFileSize + " MB");
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void sendIntent(AssessmentModel assessmentModel) {
        Intent intent = null;
        // The action follows uploadPojo's customDocumentMessage: Upload_FROM_DOCS, in any letter
        // case, selects MESSAGE_UPLOAD, and anything else, null included, MESSAGE_PROGRESS. The
        // extra carries the argument, and every caller here passes uploadPojo.
        if (uploadPojo.getCustomDocumentMessage() != null && uploadPojo.getCustomDocumentMessage().equalsIgnoreCase("Upload_FROM_DOCS")) {
            intent = new Intent(Constant.MESSAGE_UPLOAD);
        } else {
            intent = new Intent(Constant.MESSAGE_PROGRESS);
        }

        intent.putExtra("flag", "upload");
        intent.putExtra("upload", assessmentModel);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onUploadComplete() {

        uploadPojo.setFlag("upload");
        uploadPojo.setDownloadStatus("Complete");
        uploadPojo.setProgress(100);
        sendIntent(uploadPojo);
        notificationManager.cancel(0);
        // setProgress(0, 0, false) removes the bar, and the text changes under the same id, so the
        // notification stays visible as finished.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("Upload complete");
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // notificationManager is only set once an intent has been handled, hence the null check;
        // only the most recent upload's notification is cancelled.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Sends one file per uploadFiles call and keeps the callback here; ProgressRequestBody and
     * ProgressUpdater are inner classes so they can reach it.
     */
    public class FileUploader {

        public int uploadIndex = 0;
        public FileUploaderCallback fileUploaderCallback;
        private File file;
        private String uploadURL = "";
        private long totalFileLength = 0, totalFileUploaded = 0;


        public void uploadFiles(File file,
                                FileUploaderCallback fileUploaderCallback) {
            this.file = file;
            this.fileUploaderCallback = fileUploaderCallback;
            totalFileLength = totalFileLength + file.length();
            uploadDoc(this.file);
        }

        public void uploadDoc(final File file) {
            // The logged-in user's mapping supplies the uploader, institute, role and login ids,
            // and uploadPojo supplies the quiz-taken and checker ids; a model without a subjective
            // checker throws before any request, and initUpload's catch prints it.
            final MappingUserInfoModel mappingUserInfoModel = Constant.getMappingUserInfoModel(getApplicationContext());

            final ProgressRequestBody requestFile =
                    new ProgressRequestBody(file);


            // The file goes in the form field fileData under its own name, streamed by
            // ProgressRequestBody so progress can be reported while OkHttp writes it.
            MultipartBody.Part body = MultipartBody.Part.createFormData("fileData", file.getName(), requestFile);

            // Every remaining field is a plain-text part; fileType is the MIME type
            // Constant.getMimeType derives from the path.
            RequestBody name = RequestBody.create(MediaType.parse("text/plain"), file.getName());
            RequestBody fileType = RequestBody.create(MediaType.parse("text/plain"), Constant.getMimeType(file.getAbsolutePath()));
            RequestBody quizTakenId = RequestBody.create(MediaType.parse("text/plain"), uploadPojo.get_id());
            RequestBody uploadedBy = RequestBody.create(MediaType.parse("text/plain"), mappingUserInfoModel.get_id());
            RequestBody checkerSolutionId = RequestBody.create(MediaType.parse("text/plain"), uploadPojo.getSubjectiveChecker().get_id());
            RequestBody checkerId = RequestBody.create(MediaType.parse("text/plain"), uploadPojo.getSubjectiveChecker().getCheckerId());
            RequestBody instituteId = RequestBody.create(MediaType.parse("text/plain"), mappingUserInfoModel.getInst_id());
            RequestBody roleId = RequestBody.create(MediaType.parse("text/plain"), mappingUserInfoModel.getRoleid());

            // Counted down by whichever of onResponse or onFailure runs; the await below relies on
            // that.
            final CountDownLatch done = new CountDownLatch(1);
            Call<AssignMeModel> call = RestClient.restApi.uploadFile(Constant.getAuth(mappingUserInfoModel.getLoginUserID().getLoginId()), mappingUserInfoModel.getLoginUserID().getLoginId(), body, uploadedBy, instituteId, roleId, name, fileType, checkerId, checkerSolutionId, quizTakenId);
            call.enqueue(new Callback<AssignMeModel>() {
                @Override
                public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                    Log.d("success", response.message());
                    // Retrofit gives a null body for non-success status codes, so a refused
                    // upload, like a reply without an assessment, takes the error branch without
                    // changing the model or broadcasting.
                    if (response != null && response.body() != null && response.body().getAssessment() != null) {
                        // The local file is removed only after the server has returned an
                        // assessment for it.
                        File uploadedFile = new File(file.getAbsolutePath());
                        if (uploadedFile.exists()) {
                            try {
                                uploadedFile.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (uploadedFile.exists()) {
                                // This is a second attempt if the canonical delete left the file,
                                // by the path as given.
                                uploadedFile.delete();
                            }
                        }
                        AssessmentModel assessmentModel = response.body().getAssessment();
                        // The server's assessment becomes uploadPojo; the local position and
                        // customDocumentMessage are copied onto it first, and sendIntent reads the
                        // latter to pick the broadcast action.
                        assessmentModel.setPosition(uploadPojo.getPosition());
                        assessmentModel.setCustomDocumentMessage(uploadPojo.getCustomDocumentMessage());
                        uploadPojo = assessmentModel;
                        uploadPojo.setFlag("upload");
                        uploadPojo.setDownloadStatus("Complete");
                        uploadPojo.setProgress(100);
                        uploadPojo.setDownloaded(false);
                        sendIntent(uploadPojo);
                        notificationManager.cancel(0);
                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setContentText("Upload complete");
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    } else {
                        notificationManager.cancel(0);
                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setContentText("Upload complete with Error");
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }
                    done.countDown();
                }

                @Override
                public void onFailure(Call<AssignMeModel> call, Throwable t) {
                    // As for a refused upload, the notification shows the error; the error
                    // callback marks the model. No broadcast is sent.
                    Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                    fileUploaderCallback.onError();
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setContentText("Upload complete with Error");
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    done.countDown();
                }
            });
            // The callbacks run on the main thread and read this service's fields, so the next
            // intent waits until they have.
            try {
                // With no timeout, the worker thread waits until one callback has counted down; if
                // interrupted, the trace is printed and the next intent may start while callbacks
                // are still pending.
                done.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Streams the file into the request in 2048-byte reads on OkHttp's writing thread, posting
         * progress to the main thread as it goes.
         */
        public class ProgressRequestBody extends RequestBody {
            private static final int DEFAULT_BUFFER_SIZE = 2048;


            private File mFile;

            public ProgressRequestBody(File file) {
                mFile = file;
            }

            @Override
            public MediaType contentType() {
                return MediaType.parse("multipart/form-data");
            }

            @Override
            public long contentLength() throws IOException {
                // The declared length is the file's size at the moment OkHttp asks; writeTo reads
                // the length again for its percentages.
                return mFile.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long fileLength = mFile.length();
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                FileInputStream in = new FileInputStream(mFile);
                long uploaded = 0;

                try {
                    int read;
                    // Progress goes through a main-thread Handler because the callbacks edit
                    // uploadPojo and the notification, which the main-thread Retrofit callbacks
                    // also use.
                    Handler handler = new Handler(Looper.getMainLooper());
                    int previousPercentage = 0;
                    while ((read = in.read(buffer)) != -1) {

                        // Counts the bytes written before this chunk, so the first pass always
                        // gives 0.
                        int currentPercentage = (int) ((uploaded * 100) / fileLength);

                        // Posts only when progress has moved by at least two points; for a
                        // 10000-byte file, 0 percent is skipped and the posts come at 20 (2048
                        // bytes), 40, 61 and 81.
                        if (currentPercentage > previousPercentage + 1) {
                            previousPercentage = currentPercentage;
                            // update progress on UI thread
                            handler.post(new ProgressUpdater(currentPercentage, uploaded, fileLength));
                        }

                        uploaded += read;
                        sink.write(buffer, 0, read);
                    }

                    // The closing update has uploaded equal to the total, which makes
                    // ProgressUpdater also report the finish; an empty file skips the loop and
                    // posts only this.
                    handler.post(new ProgressUpdater(100, fileLength, fileLength));
                } finally {
                    in.close();
                }
            }
        }

        /**
         * Carries one progress snapshot to the main thread; the values are fixed when posted, so
         * later chunks do not change an update already queued.
         */
        private class ProgressUpdater implements Runnable {
            private long mUploaded;
            private long mTotal;
            private int progress;

            public ProgressUpdater(int progress, long uploaded, long total) {
                this.mUploaded = uploaded;
                this.mTotal = total;
                this.progress = progress;
            }

            @Override
            public void run() {
                // Nothing here changes uploadIndex from 0, so the file number passed on is 1.
                fileUploaderCallback.onProgressUpdate(mUploaded, mTotal, uploadIndex + 1);
                // Only the closing update, where uploaded equals the total, also reports the
                // finish; this marks the body as written, not the server's reply.
                if (mUploaded == mTotal) {
                    fileUploaderCallback.onFinish("Success", mUploaded, mTotal);
                }
            }
        }

    }

    /**
     * Receives upload events on the main thread: progress snapshots and the written-to-end finish
     * from ProgressUpdater, and onError from a failed call.
     */
    public interface FileUploaderCallback {
        void onError();

        void onFinish(String response, long totalUploaded, long totalFilesRequested);

        void onProgressUpdate(long totalUploaded, long total,
                              int currentFileUploading);
    }
}
