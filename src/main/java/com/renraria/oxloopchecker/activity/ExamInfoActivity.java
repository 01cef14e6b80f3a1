/*
 * Shows the details of one exam taken from the launching intent. onCreate reads the
 * AssessmentModel extra, builds the toolbar from its quiz title and then calls setData, which
 * copies quiz fields into the layout's text views. Both steps read assessmentModel, so the extra
 * must be present for the screen to open. Numeric millisecond times are formatted with
 * SimpleDateFormat, while the start time is shown as the quiz's own string. Coded fields such as
 * access modes and the flexibility value are mapped to fixed display labels.
 */
package com.renraria.oxloopchecker.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.model.AssessmentModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExamInfoActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent extra and read by both the toolbar setup and setData.
     */
    private AssessmentModel assessmentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status and navigation bar colour setters exist only from API 21, so older devices
        // keep the theme colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
        }

        setContentView(R.layout.activity_exam_info);

        if (getIntent() != null) {
            // The extra is a Serializable stored under the key assessmentModel; the cast throws
            // ClassCastException if another type is stored there.
            assessmentModel = (AssessmentModel) getIntent().getSerializableExtra("assessmentModel");
            Log.d("assessmentModel", assessmentModel.toString());
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Exams");
        StringBuilder name = new StringBuilder(assessmentModel.getQuiz().getTitle());
        // Only the first character is upper-cased for the subtitle, so "midterm test" becomes
        // "Midterm test"; an empty title throws StringIndexOutOfBoundsException here.
        name.setCharAt(0, Character.toUpperCase(name.charAt(0)));
        toolbar.setSubtitle(name.toString());
        toolbar.setTitleTextColor(getResources().getColor(R.color.rgbColorText));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setData();
    }

    private void setData() {
        // The numeric times are passed to Date as milliseconds since the epoch; the end date, last
        // exam date and last submit date are all built from the same end-time value.
        Date startDate = new Date(assessmentModel.getQuiz().getDquizStartTime());
        Date endDate = new Date(assessmentModel.getQuiz().getDquizEndTime());
        Date lastExamDate = new Date(assessmentModel.getQuiz().getDquizEndTime());
        Date lastSubmitDate = new Date(assessmentModel.getQuiz().getDquizEndTime());

        SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy");
        // This is a twelve-hour clock with an AM/PM marker in the default locale and time zone, so
        // an end time of 14:05 shows as "02:05 PM".
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa");

        ((TextView) findViewById(R.id.tv_exam_title)).setText(assessmentModel.getQuiz().getTitle());
        ((TextView) findViewById(R.id.tv_exam_date)).setText(sdfDate.format(startDate));
        ((TextView) findViewById(R.id.tv_start_time)).setText(assessmentModel.getQuiz().getQuizStartTime());
        ((TextView) findViewById(R.id.tv_end_time)).setText(sdfTime.format(endDate));
        ((TextView) findViewById(R.id.tv_duration)).setText(assessmentModel.getQuiz().getExamDuration() + " Minutes");
        ((TextView) findViewById(R.id.tv_created_by)).setText(assessmentModel.getQuiz().getCname());
        ((TextView) findViewById(R.id.tv_total_marks)).setText(assessmentModel.getQuiz().getTotalMarks() + " Marks");
        ((TextView) findViewById(R.id.tv_assessmentt_parameter)).setText(assessmentModel.getQuiz().getResultType().getDisplay());
        ((TextView) findViewById(R.id.tv_no_of_checker)).setText("" + assessmentModel.getQuiz().getCheckerList().size());
        ((TextView) findViewById(R.id.tv_no_of_batches)).setText("" + assessmentModel.getQuiz().getSharedWithNoOfBatches());
        ((TextView) findViewById(R.id.tv_no_of_batches)).setText(assessmentModel.getQuiz().getSharedWithNoOfBatches() + " batches shared");
        ((TextView) findViewById(R.id.tv_no_of_students)).setText(assessmentModel.getQuiz().getSharedWithNoOfStudent() + " students shared");

        // Only DISABLE_DOWNLOAD, in any letter case, limits the checker to View; every other value
        // shows full access.
        if (assessmentModel.getQuiz().getCheckerAccess().equalsIgnoreCase("DISABLE_DOWNLOAD")) {
            ((TextView) findViewById(R.id.tv_access_control_checker)).setText("View");
        } else {
            ((TextView) findViewById(R.id.tv_access_control_checker)).setText("View/Download/Print");
        }

        if (assessmentModel.getQuiz().getStudentAccess().equalsIgnoreCase("DISABLE_DOWNLOAD")) {
            ((TextView) findViewById(R.id.tv_access_control_student)).setText("View");
        } else {
            ((TextView) findViewById(R.id.tv_access_control_student)).setText("View/Download/Print");
        }

        ((TextView) findViewById(R.id.tv_student)).setText(assessmentModel.getQuiz().getReportType());

        String exam_flexible = "";
        // Any non-zero flexible-hours value, such as 2, is labelled Flexible; only 0 gives Strict
        // Exam Time.
        if (assessmentModel.getQuiz().getFlexibleHours() != 0) {
            exam_flexible = "Flexible";
        } else {
            exam_flexible = "Strict Exam Time";
        }
        ((TextView) findViewById(R.id.tv_flexibility)).setText(exam_flexible);
        ((TextView) findViewById(R.id.tv_last_exam_date)).setText(sdfDate.format(lastExamDate));
        ((TextView) findViewById(R.id.tv_last_submit_time)).setText(sdfTime.format(lastSubmitDate));
        ((TextView) findViewById(R.id.tv_course)).setText("NA");
        ((TextView) findViewById(R.id.tv_subject)).setText("NA");
    }

}
