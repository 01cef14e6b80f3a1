/*
 * Static helpers shared across the app: they read the signed-in user and the selected institution
 * from JSON in one private preferences file, build an hourly auth token, check local files,
 * permissions and transfer state, open a downloaded PDF in the document screen, and post a
 * finished assessment to the server. SendToStudent ties these together: it reads the
 * MappingUserInfoModel, signs the request with getAuth, and stamps the list position on the item.
 * It then broadcasts the server's result locally under MESSAGE_COMPLETED so a screen can update
 * the matching row, which isAtItsPosition can check. Nothing is cached, so each getter parses the
 * stored JSON again.
 */
package com.renraria.oxloopchecker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.renraria.oxloopchecker.activity.CustomDocumentActivity;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.AuthModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Constant {

    /**
     * Every preference read and write here uses this file name, under the keys "SELECTED_INST",
     * "loginUserModel" and "lastAssesmentAction".
     */
    private static String SHARED_PREF = "SHARED_PREF";

    /**
     * These are action names for local broadcasts; within this class, only MESSAGE_COMPLETED is
     * sent, by SendToStudent.
     */
    public static final String MESSAGE_PROGRESS = "message_progress";
    public static final String MESSAGE_COMPLETED = "message_completed";
    public static final String MESSAGE_UPLOAD = "message_upload";

    public static final String MESSAGE_SCORE = "message_score";
    public static final String CUSTOM_MESSAGE = "custom_message";

    public static final int PAGE_SIZE =20;
    public static final int PAGE_NO = 1;

    // Token: Base64 of the UTC "yyyyddHH" stamp followed by the Base64 user id, upper-cased without padding
    public static String getAuth(String userID) {
        // Stays null when userID is null, so callers get null rather than a token.
        String auth = null;

        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyddHH");
        // Without this, SimpleDateFormat would format in the device's default zone, and the stamp
        // would differ between devices at the same instant.
        sdf.setTimeZone(tz);
        // The stamp holds year, day of month and hour, so the token for one id changes every UTC
        // hour.
        String hour_day_year = sdf.format(calendar.getTime());
        if (userID != null) {
            String encByte = new String(Base64.encode(userID.getBytes(), Base64.NO_WRAP));
            String encData = new String(Base64.encode((hour_day_year + encByte).getBytes(),
                    Base64.NO_WRAP));
            encData = encData.toUpperCase();
            encData = encData.replaceAll("=", "");
            auth = encData;
        }
        return auth;
    }


    public static String getMacAddress(Context context) {
        String macAddress = null;
        WifiManager wifiMan = null;
        // Any failure while reaching the Wi-Fi service is printed and swallowed, so callers only
        // ever see a MAC string or null.
        try {
            wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();

            if (wifiInf != null) {
                if (wifiInf.getMacAddress() != null)
                    macAddress = wifiInf.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    public static String getUId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        String jsonModel = prefs.getString("SELECTED_INST",null);
        // Gson returns null for a null string, so if nothing is stored under "SELECTED_INST", the
        // getUid call on the next line throws a NullPointerException.
        MappingUserInfoModel mappingUserInfoModel = new Gson().fromJson(jsonModel, MappingUserInfoModel.class);
        return mappingUserInfoModel.getUid();
    }

    public static MappingUserInfoModel getMappingUserInfoModel(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if(prefs!=null)
        {
            String jsonModel = prefs.getString("SELECTED_INST",null);
            // Returns null when nothing has been stored under "SELECTED_INST" yet, because
            // fromJson of null yields null.
            return new Gson().fromJson(jsonModel, MappingUserInfoModel.class);
        }
        return null;
    }

    public static String getUserId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        String jsonModel = prefs.getString("loginUserModel",null);
        // As in getUId, a missing "loginUserModel" entry makes authModel null and the next line
        // throws.
        AuthModel authModel = new Gson().fromJson(jsonModel,AuthModel.class);
        return authModel.getLoginId();
    }

    public static void setProfilePhoto(Context context, ImageView imageView, String userId, String studentId, String gender ) {

        // A null gender is sent as "MALE", so the path always has its last segment.
        String profileUrl = "https://www.checker-portal.example/samweb/pub/rest/pubrest/dpropic/" +
                userId + "/" +
                studentId + "/"
                + ((gender == null) ? "MALE" : gender);

        // Picasso loads the image asynchronously and crops it to a circle before setting it on the
        // view, so the method returns before the photo appears.
        Picasso.get()
                .load(profileUrl)
                .transform(new CropCircleTransformation())
                .into(imageView);
    }

    public static  void LastAssesmentAction(Context context, AssessmentModel items)
    {
        // A null context skips the write silently; items must not be null.
        if(context!=null)
        {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lastAssesmentAction",items.get_id());
            // commit writes synchronously on the calling thread, so the id is persisted by the
            // time this returns.
            editor.commit();
        }

    }




    public static boolean checkPermission(Context context) {
        int result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean  isFileExistInStorage(String _id,Context context)
    {
        // Downloads are looked up as cacheDir/OxloopChecker/<id>.pdf; a file stored under another
        // name or extension is not found.
        String name = context.getCacheDir() + "/OxloopChecker/" + _id + ".pdf";
        File targetFile = new File(name);
        if(targetFile.exists())
        {
            return true;
        }
        return false;
    }

    public static String getMimeType(String url) {
        String type = null;
        // Takes the text after the last dot, e.g. "sheet.v2.pdf" gives "pdf"; with no dot,
        // lastIndexOf gives -1, so the whole string is used as the extension.
        String extension = url.substring(url.lastIndexOf(".") + 1, url.length());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }


    public static void openDocInPdfTron(Context context, final String name, AssessmentModel model) {
        Intent intent = new Intent(context, CustomDocumentActivity.class);
        intent.putExtra("filePath",name);
        // The model travels with the intent so the document screen has the assessment alongside
        // the file path.
        intent.putExtra("assessmentModel",model);
        context.startActivity(intent);
    }

    public static boolean isDownloadingOrUploading(List<AssessmentModel> assessmentModels)
    {
        if(assessmentModels!=null&&assessmentModels.size()>0)
        {
            for(int i=0;i<assessmentModels.size();i++)
            {
                // Matches only the exact status texts "Downloading..." and "Uploading..."; any
                // other or null status counts as idle.
                if(assessmentModels.get(i).getDownloadStatus()!=null&&
                        (assessmentModels.get(i).getDownloadStatus().equals("Downloading...")||
                                assessmentModels.get(i).getDownloadStatus().equals("Uploading...")))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /** Whether the list still holds the item's sheet at the position stored in it; a search or reload since may have moved it. */
    public static boolean isAtItsPosition(List<AssessmentModel> assessmentModels, AssessmentModel item)
    {
        // The size check runs first, so get is never called with a position past the end.
        return assessmentModels.size() > item.getPosition()
                && item.get_id().equals(assessmentModels.get(item.getPosition()).get_id());
    }

    public static void SendToStudent(AssessmentModel items,final int position,MappingUserInfoModel mappingUserInfoModel,Context context)
    {
        HashMap <String,Object> data = new HashMap<>();
        HashMap <String,Object> userHashMap = new HashMap<>();
        // The user block repeats the uid and institution id from the selected mapping;
        // getLoginUserID must not be null here or the next line throws.
        userHashMap.put("_id", mappingUserInfoModel.getUid());
        userHashMap.put("inst_id",mappingUserInfoModel.getInst_id());
        userHashMap.put("loginId",mappingUserInfoModel.getLoginUserID().getLoginId());
        userHashMap.put("roleid",mappingUserInfoModel.getRoleid());
        data.put("user",userHashMap);

        HashMap <String,Object> instHashMap = new HashMap<>();
        instHashMap.put("_id",mappingUserInfoModel.getInst_id());
        data.put("inst",instHashMap);

        HashMap <String,Object> asessHashMap = new HashMap<>();
        // getSubjectiveChecker is dereferenced here before the null test below, so that later test
        // only guards obtainedMarks.
        asessHashMap.put("_id",items.getSubjectiveChecker().get_id());
        asessHashMap.put("checkerId",mappingUserInfoModel.getUid());

        // Missing marks are sent as the string "0.0", and a missing comment or grade as an empty
        // string, so every key is always present.
        if(items.getSubjectiveChecker()!=null && items.getSubjectiveChecker().getObtainedMarks() !=null)
            asessHashMap.put("obtainedMarks",items.getSubjectiveChecker().getObtainedMarks());
        else
            asessHashMap.put("obtainedMarks","0.0");

        if(items.getSubjectiveChecker().getCheckerComment()!=null)
            asessHashMap.put("checkerComment",items.getSubjectiveChecker().getCheckerComment());
        else
            asessHashMap.put("checkerComment","");

        if(items.getSubjectiveChecker().getGrade()!=null)
            asessHashMap.put("grade",items.getSubjectiveChecker().getGrade());
        else
            asessHashMap.put("grade","");

        asessHashMap.put("quizTakenId",items.getSubjectiveChecker().getQuizTakenId());
        // The status is always sent as COMPLETED, whatever the item's current state.
        asessHashMap.put("assessmentStatus","COMPLETED");
        asessHashMap.put("totalMarks",items.getSubjectiveChecker().getTotalMarks());
        data.put("subjectiveChecker",asessHashMap);
        // The position is stored on the request item, and the response's assessment is stamped
        // with the same position below, so a receiver can find the row it belongs to.
        items.setPosition(position);

        // Both the auth token and the loginId argument come from the same login id.
        RestClient.restApi.sendToStudent(getAuth(mappingUserInfoModel.getLoginUserID().getLoginId()),mappingUserInfoModel.getLoginUserID().getLoginId(),data).enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success",String.valueOf(response.body()));

                // Only a response whose body carries an assessment is broadcast; an empty body or
                // a failure sends nothing, so listeners are never told.
                if(response!=null&&response.body()!=null&&response.body().getAssessment()!=null)
                {
                    Intent msg = new Intent(MESSAGE_COMPLETED);
                    response.body().getAssessment().setPosition(position);
                    msg.putExtra("Assessment", response.body().getAssessment());
                    // The broadcast stays within this app's process and carries the updated
                    // assessment under the "Assessment" extra.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(msg);
                }
            }

            @Override
            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                // A network failure is only logged; the item keeps its stamped position and no
                // broadcast is sent.
                Log.e("OXCHECKER : ","Failure:"+t.getMessage());
            }
        });
    }

    // Marks from 0 up to totalMarks in steps of 0.25
    public static ArrayList<String> getMarksDivisionList(int totalMarks)
    {
        ArrayList<String> marksDivisionList = new ArrayList<String>();

        // Each whole mark has four quarter steps. For example, totalMarks 2 gives stepCount 8 and
        // nine entries, "0.00", "0.25" … "2.00"; zero gives just "0.00", and a negative value
        // gives an empty list.
        int stepCount = 4 * totalMarks;
        double value = 0;
        for (int i = 0; i <= stepCount; i++) {
            marksDivisionList.add(String.format("%.2f", value));
            value += 0.25;
        }
        return marksDivisionList;
    }

}
