/*
 * Shows a checker's score form for one assessment and posts the score, comment and pass/fail grade
 * to the server. The assessment, the assign-me record, a preset mark and whether to offer "send to
 * student" all come in through the launching intent, and setData fills the form from them. Both
 * buttons run the same checks, set passFail and isUploadedFile, and then call scoreApi. That
 * shared flag decides what happens after the save. With it false, the saved score is broadcast
 * locally under MESSAGE_SCORE. With it true, a second call marks the check COMPLETED and
 * broadcasts the updated assessment under Constant.CUSTOM_MESSAGE. In both cases the activity then
 * closes.
 */
package com.renraria.oxloopchecker.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.ScoreModel;
import com.renraria.oxloopchecker.model.UserModel;
import com.renraria.oxloopchecker.utils.Constant;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreActivity extends AppCompatActivity {
    /**
     * Action string of the local broadcast sent after a score-only save; a receiver must register
     * for this same string to get the "scoreUpdated" extra.
     */
    private static final String MESSAGE_SCORE = "message_score";
    private EditText et_score, et_comment;
    private RadioButton rb_pass, rb_fail, radioButton;
    private RadioGroup rg_pass_fail;
    private TextView tv_total_marks;
    private Button btn_upload_score, btn_send_to_student;

    /**
     * Stays empty until a click finds one of the two radios checked, and that value is sent as
     * "grade".
     */
    private String passFail = "";
    private UserModel userModel;
    private AssignMeModel assignMeModel;
    private AssessmentModel assessmentModel;
    /**
     * Mark handed in by the launcher, 0.0 when the extra is absent; setData shows it only when
     * showSendToStudent is true.
     */
    private double countMarks;
    private boolean showSendToStudent;
    /**
     * Set by the click handlers just before scoreApi: false means save only, true means save and
     * then send to the student.
     */
    private boolean isUploadedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            int statusBarColor = ContextCompat.getColor(this, R.color.statusBarColor);
            window.setNavigationBarColor(statusBarColor);
            window.setStatusBarColor(statusBarColor);
        }

        if (getIntent() != null) {
            assessmentModel = (AssessmentModel) getIntent().getSerializableExtra("assessmentModel");
            assignMeModel = (AssignMeModel) getIntent().getSerializableExtra("assignMeModel");
            // Missing extras fall back to 0.0 and false, so the send button stays hidden unless
            // the launcher asks for it.
            countMarks = getIntent().getDoubleExtra("countMarks", 0.0);
            showSendToStudent = getIntent().getBooleanExtra("showSendToStudent", false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // assessmentModel must have been passed in the intent, because its user name is read here
        // without a null check.
        toolbar.setTitle(assessmentModel.getUserName());
        toolbar.setTitleTextColor(getResources().getColor(R.color.rgbColorText));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        initView();
        // initView has to run first, because setData writes into the views it looks up.
        setData();
        btn_upload_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lone decimal point or minus sign is no score, as an empty field is
                if (et_score.getText().toString() != null && !et_score.getText().toString().matches("-?\\.?")) {
                    // The entry may not exceed the assessment's total. Example: with a total of
                    // 10, "10" is accepted and "10.5" shows the "can not greater" toast.
                    if (Double.parseDouble(et_score.getText().toString()) <= assessmentModel.getTotalMarks()) {
                        if (rb_pass.isChecked()) {
                            passFail = "Pass";
                        } else if (rb_fail.isChecked()) {
                            passFail = "Fail";
                        }
                        // Same checks as the send button; only this flag differs, choosing the
                        // save-only path in scoreApi.
                        isUploadedFile = false;
                        scoreApi();
                    } else {
                        Toast.makeText(ScoreActivity.this, "Entered Score can not greater than total score!!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ScoreActivity.this, "Enter score!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_send_to_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_score.getText().toString() != null && !et_score.getText().toString().matches("-?\\.?")) {
                    if (Double.parseDouble(et_score.getText().toString()) <= assessmentModel.getTotalMarks()) {
                        if (rb_pass.isChecked()) {
                            passFail = "Pass";
                        } else if (rb_fail.isChecked()) {
                            passFail = "Fail";
                        }
                        // True here makes scoreApi's success handler go on to the sendToStudent
                        // request.
                        isUploadedFile = true;
                        scoreApi();
                    } else {
                        Toast.makeText(ScoreActivity.this, "Entered Score can not greater than total score!!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ScoreActivity.this, "Enter score!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Builds a nested map with subjectiveChecker, user and inst sections and posts it as the score
     * request. What it does with the reply depends on isUploadedFile.
     */
    private void scoreApi() {
        HashMap<String, Object> jsonObject = new HashMap<>();
        HashMap<String, Object> subjectiveChecker = new HashMap<>();

        // A blank or whitespace-only field is sent as "0.0"; other text is sent as typed, not as
        // the parsed number.
        if (et_score.getText().toString().trim().isEmpty()) {
            subjectiveChecker.put("obtainedMarks", "0.0");
        } else {
            subjectiveChecker.put("obtainedMarks", et_score.getText().toString());
        }
        // Total marks are read back from the label that setData filled, so they match what the
        // user saw.
        subjectiveChecker.put("totalMarks", tv_total_marks.getText().toString());

        // An existing checker record supplies both ids. Without one, the _id comes from
        // assignMeModel's assessment and quizTakenId is this assessment's own _id, so
        // assignMeModel must be present on that path.
        if (assessmentModel.getSubjectiveChecker() != null) {
            subjectiveChecker.put("_id", assessmentModel.getSubjectiveChecker().get_id());
            subjectiveChecker.put("quizTakenId", assessmentModel.getSubjectiveChecker().getQuizTakenId());
        } else {
            subjectiveChecker.put("_id", assignMeModel.getAssessment().getSubjectiveChecker().get_id());
            subjectiveChecker.put("quizTakenId", assessmentModel.get_id());
        }

        subjectiveChecker.put("checkerComment", et_comment.getText().toString());
        subjectiveChecker.put("checkerId", Constant.getUId(ScoreActivity.this));
        subjectiveChecker.put("grade", passFail);
        jsonObject.put("subjectiveChecker", subjectiveChecker);

        HashMap<String, Object> user = new HashMap<>();
        // User and institution fields come from the stored mapping user info; inst._id repeats the
        // user's inst_id.
        user.put("inst_id", Constant.getMappingUserInfoModel(ScoreActivity.this).getInst_id());
        user.put("roleid", Constant.getMappingUserInfoModel(ScoreActivity.this).getRoleid());
        user.put("_id", Constant.getMappingUserInfoModel(ScoreActivity.this).getUid());
        user.put("loginId", Constant.getMappingUserInfoModel(ScoreActivity.this).getLoginUserID().getLoginId());
        jsonObject.put("user", user);

        HashMap<String, Object> inst = new HashMap<>();
        inst.put("_id", Constant.getMappingUserInfoModel(ScoreActivity.this).getInst_id());
        jsonObject.put("inst", inst);

        // The JSONObject is built only for the log line; Retrofit is given the HashMap itself.
        JSONObject obj = new JSONObject(jsonObject);
        Log.d("jsonObject", obj.toString());

        MappingUserInfoModel mappingUserInfoModel = Constant.getMappingUserInfoModel(ScoreActivity.this);
        // The auth value here is built from the mapping uid, while the separate id argument comes
        // from Constant.getUId.
        Call<ScoreModel> scoreModelCall = RestClient.restApi.score(Constant.getAuth(mappingUserInfoModel.getUid()), Constant.getUId(ScoreActivity.this), jsonObject);
        scoreModelCall.enqueue(new Callback<ScoreModel>() {
            @Override
            public void onResponse(Call<ScoreModel> call, Response<ScoreModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    ScoreModel scoreModel = response.body();
                    // Save-only path: the assessment's list position is copied into the reply
                    // before it is broadcast, then the screen closes.
                    if (!isUploadedFile) {
                        scoreModel.getAssessment().setPosition(assessmentModel.getPosition());
                        sendIntent(scoreModel);
                        finish();
                    } else {
                        // Send path: the second payload is built from the checker data in the
                        // server's reply, not from the form, and it adds assessmentStatus
                        // COMPLETED.
                        MappingUserInfoModel mapping_UserInfoModel = Constant.getMappingUserInfoModel(ScoreActivity.this);
                        HashMap<String, Object> hashMap = new HashMap<>();
                        HashMap<String, Object> userModel = new HashMap<>();
                        userModel.put("_id", mapping_UserInfoModel.getUid());
                        userModel.put("inst_id", mapping_UserInfoModel.getInst_id());
                        userModel.put("loginId", mapping_UserInfoModel.getLoginUserID().getLoginId());
                        userModel.put("roleid", mapping_UserInfoModel.getRoleid());
                        hashMap.put("user", userModel);
                        HashMap<String, Object> instModal = new HashMap<>();
                        instModal.put("_id", mapping_UserInfoModel.getInst_id());
                        hashMap.put("inst", instModal);
                        HashMap<String, Object> checkerModal = new HashMap<>();
                        checkerModal.put("_id", scoreModel.getAssessment().getSubjectiveChecker().get_id());
                        checkerModal.put("checkerId", Constant.getUId(ScoreActivity.this));
                        if (scoreModel.getAssessment().getSubjectiveChecker() != null) {
                            checkerModal.put("obtainedMarks", scoreModel.getAssessment().getSubjectiveChecker().getObtainedMarks());
                        }
                        // A missing comment or grade is sent as an empty string instead of being
                        // left out.
                        if (scoreModel.getAssessment().getSubjectiveChecker().getCheckerComment() != null) {
                            checkerModal.put("checkerComment", scoreModel.getAssessment().getSubjectiveChecker().getCheckerComment());
                        } else {
                            checkerModal.put("checkerComment", "");
                        }
                        if (scoreModel.getAssessment().getSubjectiveChecker().getGrade() != null) {
                            checkerModal.put("grade", scoreModel.getAssessment().getSubjectiveChecker().getGrade());
                        } else {
                            checkerModal.put("grade", "");
                        }
                        checkerModal.put("quizTakenId", scoreModel.getAssessment().getSubjectiveChecker().getQuizTakenId());
                        checkerModal.put("assessmentStatus", "COMPLETED");
                        checkerModal.put("totalMarks", scoreModel.getAssessment().getSubjectiveChecker().getTotalMarks());
                        hashMap.put("subjectiveChecker", checkerModal);

                        // Unlike the score call, this request builds its auth value from the login
                        // id and passes the same login id as the second argument.
                        Call<AssignMeModel> assignMeModelCall = RestClient.restApi.sendToStudent(Constant.getAuth(mapping_UserInfoModel.getLoginUserID().getLoginId()), mapping_UserInfoModel.getLoginUserID().getLoginId(), hashMap);
                        assignMeModelCall.enqueue(new Callback<AssignMeModel>() {
                            @Override
                            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                                Log.d("Success", String.valueOf(response.body()));
                                if (response != null && response.body() != null) {
                                    // The position, and the screen name when one exists, are
                                    // copied onto the returned assessment so the receiver of
                                    // CUSTOM_MESSAGE gets them with "assessmentPojo".
                                    response.body().getAssessment().setPosition(assessmentModel.getPosition());
                                    if (assessmentModel.getScreenName() != null) {
                                        response.body().getAssessment().setScreenName(assessmentModel.getScreenName());
                                    }
                                    Intent intent = new Intent(Constant.CUSTOM_MESSAGE);
                                    intent.putExtra("assessmentPojo", response.body().getAssessment());
                                    LocalBroadcastManager.getInstance(ScoreActivity.this).sendBroadcast(intent);
                                    // The activity closes only when the reply has a body;
                                    // otherwise the screen stays open.
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                                // The send failure is only logged; the score from the first call
                                // has already been saved and the screen stays open.
                                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ScoreModel> call, Throwable t) {
                // The save failure is only logged, with no message to the user, and the form stays
                // open for another try.
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
            }
        });

    }

    /**
     * LocalBroadcastManager delivers the ScoreModel only to receivers inside this app that
     * registered for MESSAGE_SCORE.
     */
    private void sendIntent(ScoreModel scoreModel) {
        Intent i = new Intent(MESSAGE_SCORE);
        i.putExtra("scoreUpdated", scoreModel);
        LocalBroadcastManager.getInstance(ScoreActivity.this).sendBroadcast(i);
    }


    /**
     * Fills the form from the intent data; later steps override earlier ones, so the order
     * matters.
     */
    private void setData() {
        if (assessmentModel != null && assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null) {
            et_score.setText(assessmentModel.getSubjectiveChecker().getObtainedMarks());
            et_score.setSelection(et_score.getText().length());
        }

        if (assessmentModel != null && assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getGrade() != null && !assessmentModel.getSubjectiveChecker().getGrade().equalsIgnoreCase("")) {
            // Only a grade equal to PASS, ignoring case, checks Pass; any other non-empty grade
            // checks Fail.
            if (assessmentModel.getSubjectiveChecker().getGrade().toUpperCase().equalsIgnoreCase("PASS")) {
                rb_pass.setChecked(true);
                rb_fail.setChecked(false);
            } else {
                rb_fail.setChecked(true);
                rb_pass.setChecked(false);
            }
        }

        // Without a total, the label keeps its layout text, and scoreApi sends that text as
        // totalMarks.
        if (assessmentModel != null && assessmentModel.getTotalMarks() != null) {
            tv_total_marks.setText("" + assessmentModel.getTotalMarks());
        }

        // The comment is taken from assignMeModel, unlike the score and grade, which come from
        // assessmentModel.
        if (assignMeModel != null && assignMeModel.getAssessment() != null && assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckerComment() != null) {
            et_comment.setText(assignMeModel.getAssessment().getSubjectiveChecker().getCheckerComment());
            et_comment.setSelection(et_comment.getText().length());
        }

        // Runs last, so countMarks replaces any saved score. Example: a saved score of "7" with
        // countMarks 8.5 shows "8.5", and 8.0 shows "8.0".
        if (showSendToStudent) {
            et_score.setText("" + countMarks);
            et_score.setSelection(et_score.getText().length());
            btn_send_to_student.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        et_score = findViewById(R.id.et_score);
        et_comment = findViewById(R.id.et_comment);
        rb_pass = findViewById(R.id.rb_pass);
        rb_fail = findViewById(R.id.rb_fail);
        rg_pass_fail = findViewById(R.id.rg_pass_fail);
        tv_total_marks = findViewById(R.id.tv_total_marks);
        btn_upload_score = findViewById(R.id.btn_upload_score);
        btn_send_to_student = findViewById(R.id.btn_send_to_student);
        // Looks up whichever radio is checked when the layout loads, before setData changes the
        // Pass/Fail selection.
        radioButton = findViewById(rg_pass_fail.getCheckedRadioButtonId());
    }
}
