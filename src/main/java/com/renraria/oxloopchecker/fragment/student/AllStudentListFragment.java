/*
 * Shows the students who took one quiz as a paged, searchable list and drives each student's
 * checking work from it. apiCall fetches a page with batchByExam; the first page replaces the
 * list, and later pages are appended in place of a trailing load-more row, with the field count
 * tracking the page. Adapter callbacks claim a sheet with assignMe, then start DownloadService or
 * UploadService, open the score screen or send marks to the student. One local receiver takes
 * progress, score and custom broadcasts and writes the model each one carries back into
 * assessmentModels at that model's stored position, so row positions must stay stable while
 * transfers run.
 */
package com.renraria.oxloopchecker.fragment.student;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.activity.ScoreActivity;
import com.renraria.oxloopchecker.activity.StudentTabsActivity;
import com.renraria.oxloopchecker.adapter.StudentAdapter;
import com.renraria.oxloopchecker.core.DownloadService;
import com.renraria.oxloopchecker.core.UploadService;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.ExamModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.ScoreModel;
import com.renraria.oxloopchecker.model.UserModel;
import com.renraria.oxloopchecker.utils.Constant;
import com.renraria.oxloopchecker.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's ClickListener, so every row action comes back here along with the row's
 * own views and position.
 */
public class AllStudentListFragment extends Fragment implements StudentAdapter.ClickListener {


    /**
     * Action for score broadcasts; the receiver replaces the row named by the assessment inside
     * the ScoreModel extra.
     */
    public static final String MESSAGE_SCORE = "message_score";
    /**
     * Action for download and upload progress; the intent's "flag" extra ("upload" or "download")
     * picks the branch in the receiver, so a progress intent must carry it.
     */
    public static final String MESSAGE_PROGRESS = "message_progress";

    /**
     * Action for broadcasts that carry a whole AssessmentModel under "assessmentPojo" to put back
     * into its row.
     */
    public static final String CUSTOM_MESSAGE = "custom_message";
    private RecyclerView rv_main;
    private LinearLayout ll_no_data,ll_search;
    private EditText searchView;
    private ProgressBar pb_dia;
    private StudentAdapter studentAdapter;
    /**
     * Stays null until the first non-empty page arrives. When the server's total exceeds the rows
     * held, it ends with a synthetic entry whose isLoadMore is true, so size() can be one more
     * than the real row count.
     */
    private List<AssessmentModel> assessmentModels;
    private AssessmentModel assessmentModel;
    private UserModel userModel;
    /**
     * Last assignMe answer, kept so onRequestPermissionsResult can start the download once storage
     * permission is granted.
     */
    private AssignMeModel assignMeModel;
    /**
     * These row views are stored by assignMeApiCall for the same reason: the permission callback
     * gets no view arguments and reuses them to show download progress.
     */
    private TextView tvDownloadButton;
    private TextView tvNotDownloaded;
    private TextView tvSendToStudent,tvMore;
    private ProgressBar progressDialog;
    private MappingUserInfoModel userInfoModel;
    /**
     * Server's total number of matching students, taken from the response's user count; shown on
     * the first tab and compared with the list size to decide whether a load-more row is needed.
     */
    private int totalCount = 0;
    private int pageNumber = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page counter for paging: 1 means the next answer replaces the list and rebuilds the adapter,
     * and a value above 1 means it is appended.
     */
    private int count;
    /**
     * Created when the fragment object is built, on that thread's looper; used only to delay row
     * redraws after progress broadcasts.
     */
    private Handler handler = new Handler();
    /**
     * Passed to requestPermissions in assignMeApiCall and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_for_all_status, container, false);

        rv_main = view.findViewById(R.id.rv_main);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        pb_dia = view.findViewById(R.id.pb_dia);
        ll_search = view.findViewById(R.id.ll_search);
        searchView = view.findViewById(R.id.searchView);

        rv_main.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_main.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));


        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // apiCall reads the quiz id from assessmentModel and the institution id from userModel
        // without a null check, so both arguments are expected.
        if (getArguments() != null) {
            assessmentModel = (AssessmentModel) getArguments().getSerializable("assessmentModel");
            userModel = (UserModel) getArguments().getSerializable("userModel");

        }

        // Set the colors used in the progress animation
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green);
        swipeRefreshLayout.setEnabled(true);
        // Set a listener to be notified when a refresh is triggered via the swipe
        // gesture.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // This method performs the actual data-refresh operation.
                        // The method calls setRefreshing(false) when it's finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // While any row is transferring, the list is left alone: clearing
                                // it would shift the positions that progress broadcasts write back
                                // to.
                                boolean isDownloadingOrUploading = Constant.isDownloadingOrUploading(assessmentModels);

                                if(!isDownloadingOrUploading) {
                                    if (assessmentModels != null && assessmentModels.size() > 0) {
                                        assessmentModels.clear();
                                    }
                                    count = 1;
                                    // A refresh always asks for the unfiltered first page,
                                    // whatever is typed in the search box.
                                    apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                                }else {
                                    Toast.makeText(getContext(), "Can not refresh while downloading and uploading !!", Toast.LENGTH_SHORT).show();
                                }
                                // The spinner is stopped as soon as the request is queued, not
                                // when its answer arrives.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2000);
                    }
                }
        );


        count = 1;
        // apiCall reads userInfoModel for the role, user id and login id, so it has to be loaded
        // before the first request.
        userInfoModel = Constant.getMappingUserInfoModel(getActivity());
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");

        // Every text change, including deleting characters down to empty, starts a fresh
        // first-page request through filter.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());

            }
        });
        searchView.setHint("Search Student name");

        // The same receiver object is registered three times with one action each, so it gets
        // progress, score and custom broadcasts; onDestroyView removes all three registrations at
        // once.
        registerReceiver();
        registerScoreReciever();
        customMessageReciver();


        return view;
    }

    private void filter(String query) {
        // Load More lends pb_dia a row's spinner; a search shows the screen's own again
        pb_dia = getView().findViewById(R.id.pb_dia);
        // Any search, a cleared one too, restarts paging, so its result replaces the list instead
        // of being appended to it.
        count = 1;
        // The screen's spinner stays up and the list stays hidden until the request's onResponse
        // or onFailure runs.
        pb_dia.setVisibility(View.VISIBLE);
        rv_main.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, query);
    }

    /**
     * Builds {assessment:{quizId}, user:{pageSize, roleid, _id, pageNumber}, inst:{_id},
     * tempStr:""}, plus "query" for a search, and posts it with batchByExam. How the answer is
     * merged depends on count, which callers set before calling: 1 for a new list, higher for Load
     * More.
     */
    private void apiCall(int pageNumber, int pageSize, String searchStr) {


        Map<String, Object> jsonParams = new HashMap<>();

        //Assessment
        Map<String, Object> assessmentPojo = new HashMap<>();
        assessmentPojo.put("quizId", assessmentModel.getQuizId());

        jsonParams.put("assessment", assessmentPojo);

        Map<String, Object> userPojo = new HashMap<>();
        userPojo.put("pageSize", pageSize);
        userPojo.put("roleid", userInfoModel.getRoleid());
        userPojo.put("_id", userInfoModel.getUid());
        userPojo.put("pageNumber", pageNumber);
        jsonParams.put("user", userPojo);


        Map<String, Object> instPojo = new HashMap<>();
        instPojo.put("_id", userModel.getInst_id());
        jsonParams.put("inst", instPojo);
        jsonParams.put("tempStr", "");

        // The query key is left out entirely for a null or empty search, which asks the server for
        // the whole list.
        if (searchStr!=null && !searchStr.equalsIgnoreCase("")) {
            jsonParams.put("query", searchStr);
        }


        // The login id is sent twice: once inside the value built by Constant.getAuth and once as
        // its own argument.
        Call<ExamModel> examModelCall = RestClient.restApi.batchByExam(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonParams);
        examModelCall.enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {

                // Retrofit gives a null body for a non-success HTTP status, which falls into the
                // empty branch below.
                ExamModel examModel = response.body();

                // A page with no rows, even one fetched by Load More, hides the list and shows the
                // empty view, and totalCount keeps its earlier value.
                if (examModel != null && examModel.getAssessmentList() != null && examModel.getAssessmentList().size() > 0) {

                    totalCount = response.body().getUser().getCount();


                    // For a new list the previous rows are dropped first; the adapter exists
                    // whenever the list does, because both are set on the same first response.
                    if (count == 1 && assessmentModels != null) {
                        assessmentModels.clear();
                        studentAdapter.notifyDataSetChanged();
                    }

                    // On an empty list the server's list object itself becomes assessmentModels.
                    if (assessmentModels == null || assessmentModels.size() == 0) {
                        assessmentModels = response.body().getAssessmentList();
                    } else if (assessmentModels.size() > 0) {
                        // Rows are appended only when the list ends with the load-more row, which
                        // is swapped for the new page; otherwise the page is dropped. If pages
                        // held 10 of 25 students: page 1 gives 10 rows plus the marker (11), page
                        // 2 gives 20 plus the marker (21), and page 3 gives 25 with no marker,
                        // since 25 is not greater than 25.
                        if (assessmentModels.get(assessmentModels.size() - 1).isLoadMore()) {
                            assessmentModels.remove(assessmentModels.size() - 1);
                            assessmentModels.addAll(response.body().getAssessmentList());
                        }
                    }

                    if (totalCount > assessmentModels.size()) {
                        AssessmentModel loadMoreModel = new AssessmentModel();
                        loadMoreModel.setLoadMore(true);
                        assessmentModels.add(loadMoreModel);
                    }


                    // The first page gets a new adapter, which also keeps the response's user
                    // object; later pages only notify the existing one.
                    if (studentAdapter == null || count <= 1) {
                        studentAdapter = new StudentAdapter(getActivity(), assessmentModels, response.body().getUser(), AllStudentListFragment.this);
                        rv_main.setAdapter(studentAdapter);
                    } else {
                        studentAdapter.notifyDataSetChanged();
                    }


                    ll_no_data.setVisibility(View.GONE);
                    rv_main.setVisibility(View.VISIBLE);
                    // The search bar appears only after a non-empty result.
                    ll_search.setVisibility(View.VISIBLE);


                } else {

                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }

                // set student count in tab
                StudentTabsActivity studentTabsActivity = (StudentTabsActivity) getActivity();
                if (studentTabsActivity != null && studentTabsActivity.tabLayout != null) {
                    studentTabsActivity.tabLayout.getTabAt(0).setText("All (" + totalCount + ")");
                }


                // After Load More this hides the spinner of the tapped row, since filter and
                // onItemClick swap which ProgressBar pb_dia refers to.
                pb_dia.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                // A failed first page shows the empty view; a failed Load More keeps the list,
                // gives its page back and redraws the load-more row so it can be tapped again.
                if (pageNumber > 1) {
                    // pageNumber here is this call's argument, not the field, so it is 1 for a new
                    // list and the page number for Load More; lowering count makes the next tap
                    // ask for the same page again.
                    count--;
                    studentAdapter.notifyDataSetChanged();
                } else {
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                pb_dia.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Called by the adapter when the load-more row is tapped, with that row's spinner.
     */
    @Override
    public void onItemClick(ProgressBar pb_dia) {
        // Subtracting one leaves out the load-more row itself; with 25 students and 20 real rows
        // plus the marker, 25 > 20 lets the next page load.
        if (totalCount > assessmentModels.size() - 1) {
            this.pb_dia = pb_dia;
            pb_dia.setVisibility(View.VISIBLE);
            // The pre-increment moves count to the next page before the request. A count above 1
            // also tells onResponse to append and to keep the existing adapter. The page is of the
            // current search, if any.
            apiCall(++count, Constant.PAGE_SIZE, searchView.getText().toString());
        }
    }

    @Override
    public void onDownloadButtonClick(TextView tv_download_button,TextView tv_not_downloaded,ProgressBar pb_dProgress,int position,AssessmentModel assessmentModel,TextView tvSendToStudent ,TextView tvMore) {

        // The button's label picks the action: "Tap to Open" opens a local copy, and any other
        // text claims the sheet and downloads it.
        if (tv_download_button.getText().toString().equalsIgnoreCase("Tap to Open")) {

            // A checked solution is preferred over the student's original sheet, the same order
            // the download uses, so the name matches the file that was saved.
            String name;
            if(assessmentModel.getSubjectiveChecker()!= null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null)
            {
                name = assessmentModel.getSubjectiveChecker().getCheckedSolution();
            }else{
                name = assessmentModel.getSubjectiveExamTakenFile();
            }

            if (Constant.isFileExistInStorage(name, getContext())) {
                // open

                String reqFileName = null;

                try {
                    // Files are looked up as <cacheDir>/OxloopChecker/<name>.pdf; if
                    // getCanonicalPath throws, reqFileName stays null and is still passed on.
                    reqFileName = getActivity().getCacheDir().getCanonicalPath() +"/OxloopChecker/"+ name + ".pdf";
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The screen name and position travel with the model so a later broadcast carrying
                // it can be written back to this row.
                assessmentModel.setScreenName("ALL_SCREEN");
                assessmentModel.setPosition(position);
                Constant.openDocInPdfTron(getContext(), reqFileName, assessmentModel);

            }else {
                Toast.makeText(getContext(), "File doesn't exists!!", Toast.LENGTH_SHORT).show();
            }

            // The row is marked as the adapter's selected one even when the file was missing.
            studentAdapter.selectedPosition = position;

            studentAdapter.notifyDataSetChanged();

            Constant.LastAssesmentAction(getActivity(),assessmentModel);
        }else {
            assignMeApiCall(tv_download_button, tv_not_downloaded,pb_dProgress,position,assessmentModel,tvSendToStudent ,tvMore);
        }

    }

    /**
     * Asks the server to assign the sheet to the current checker, then starts the download of the
     * file it names. The row views passed in are copied into fields first, so the permission
     * callback can finish the job.
     */
    private void assignMeApiCall(TextView tv_download_button,TextView tv_not_downloaded,ProgressBar pb_dProgress,int position,AssessmentModel assessmentModel,TextView tvSendToStudent ,TextView tvMore) {

        Map<String, Object> jsonParams = new HashMap<>();

        Map<String, Object> userPojo = new HashMap<>();
        userPojo.put("loginId", userModel.getLoginId());
        userPojo.put("roleid", userModel.getRoleid());
        userPojo.put("_id", userModel.get_id());

        jsonParams.put("user", userPojo);

        Map<String, Object> instPojo = new HashMap<>();
        instPojo.put("_id", assessmentModel.getInst_id());
        jsonParams.put("inst", instPojo);

        Map<String, Object> subjectiveCheckerPojo = new HashMap<>();

        // An existing checker record is resent as it is, keeping its quizTakenId, checkerId and
        // startTime. Otherwise a new claim is made with the assessment's _id as quizTakenId, the
        // current user as checker, and the start time in epoch milliseconds.
        if(assessmentModel.getSubjectiveChecker() != null) {
            subjectiveCheckerPojo.put("quizTakenId", assessmentModel.getSubjectiveChecker().getQuizTakenId());
            subjectiveCheckerPojo.put("checkerId", assessmentModel.getSubjectiveChecker().getCheckerId());
            subjectiveCheckerPojo.put("startTime", assessmentModel.getSubjectiveChecker().getStartTime());
        }else{
            subjectiveCheckerPojo.put("quizTakenId", assessmentModel.get_id());
            subjectiveCheckerPojo.put("checkerId", Constant.getUId(getActivity()));
            subjectiveCheckerPojo.put("startTime", new Date().getTime());
        }

        jsonParams.put("subjectiveChecker", subjectiveCheckerPojo);

        // The JSON string is built only for the debug log; the request itself sends the map.
        String strJson = JsonUtil.objectToJson(jsonParams);
        Log.d("JsonReq", strJson);

        Call<AssignMeModel> assignMeModelCall = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonParams);
        assignMeModelCall.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                if (response.body() != null) {
                    Log.d("Success", response.body().toString());
                }

                if (response != null && response.body() != null) {
                    assignMeModel = response.body();

                    // A sheet already claimed by another checker only shows the server's message,
                    // and no download starts.
                    if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                        Toast.makeText(getContext(), assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                    } else if (!assignMeModel.getErrorCode().equalsIgnoreCase("NO_RECORD_FOUND") && assignMeModel.getAssessment()!=null ) {

                        // The returned assessment, not the row's model, is what the download
                        // service gets, so the row's position and the "download" flag are set on
                        // it here.
                        assignMeModel.getAssessment().setPosition(position);
                        assignMeModel.getAssessment().setFlag("download");
                        assignMeModel.getAssessment().setDownloadStatus("Downloading...");
                        progressDialog = pb_dProgress;
                        tvNotDownloaded = tv_not_downloaded;
                        tvDownloadButton = tv_download_button;
                        AllStudentListFragment.this.tvSendToStudent = tvSendToStudent;
                        AllStudentListFragment.this.tvMore = tvMore;

                        // Without storage permission the download waits for
                        // onRequestPermissionsResult, which uses the fields set just above.
                        if (Constant.checkPermission(getActivity())) {
                            if (assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null) {
                                startDownload(assignMeModel.getAssessment(),assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(),progressDialog,tvNotDownloaded, tvDownloadButton, tvSendToStudent ,tvMore);
                            }else if(assignMeModel.getAssessment().getSubjectiveExamTakenFile() !=null){
                                startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(),progressDialog,tvNotDownloaded, tvDownloadButton, tvSendToStudent ,tvMore);
                            }else{
                                Toast.makeText(getActivity(), "Student has not uploaded answer sheet", Toast.LENGTH_LONG).show();
                                pb_dProgress.setVisibility(View.GONE);
                                tv_not_downloaded.setText("Not Downloaded");
                            }
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
                        }


                    } else {
                        // Any other error code, or an answer with no assessment, is shown raw in a
                        // toast, and the row's spinner and status text are hidden.
                        Toast.makeText(getContext(), assignMeModel.getErrorCode(), Toast.LENGTH_SHORT).show();
                        pb_dProgress.setVisibility(View.GONE);
                        tv_not_downloaded.setVisibility(View.GONE);

                    }

                }
            }

            @Override
            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                // A failed claim is only logged; the row's views are not touched.
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
            }
        });

    }

    /**
     * Sending to the student is held back while a local copy of a sheet exists. With no checker
     * record nothing is sent. If the checked file or the student's file is still on the device, a
     * dialog asks for it to be uploaded or deleted first. With no checked solution the user must
     * confirm, since the sheet can't be assessed again. Otherwise it is sent at once.
     */
    @Override
    public void onSendToStudentClick(AssessmentModel assessmentModel, int i) {

        if(assessmentModel.getSubjectiveChecker() != null) {

            if (assessmentModel.getSubjectiveChecker().getCheckedSolution() != null && Constant.isFileExistInStorage(assessmentModel.getSubjectiveChecker().getCheckedSolution(), getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Upload Checked Sheet or Delete Checked Sheet")
                        .setCancelable(false)
                        .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Checked sheet is not uploaded");
                alert.show();
            }else  if(Constant.isFileExistInStorage(assessmentModel.getSubjectiveExamTakenFile(), getContext())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Upload Checked Sheet or Delete Checked Sheet")
                        .setCancelable(false)
                        .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Checked sheet is not uploaded");
                alert.show();
            } else if(assessmentModel.getSubjectiveChecker().getCheckedSolution() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("If you continue then you wont be able to assess this again.")
                        .setTitle(R.string.dialog_title)
                        .setCancelable(false)
                        .setPositiveButton("Continue",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        sendToStudentApi(assessmentModel, i);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.setTitle("Checked sheet is not uploaded");
                alert.show();
            }else {
                // Missing marks are written into the row's own model as "0.0" before sending.
                if(assessmentModel.getSubjectiveChecker().getObtainedMarks() == null){
                    assessmentModel.getSubjectiveChecker().setObtainedMarks("0.0");
                    sendToStudentApi(assessmentModel, i);
                }else{
                    sendToStudentApi(assessmentModel,i);
                }

            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Checked Sheet not uploaded. Please upload the same before sending to student.")
                    .setCancelable(false)
                    .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Attention!");
            alert.show();
        }
    }
    /**
     * Marks the assessment COMPLETED on the server, sending the checker's marks, comment, grade
     * and total. Missing marks become "0.0" and a missing comment or grade an empty string.
     */
    private void sendToStudentApi(AssessmentModel assessmentModel, int i) {
        Map<String, Object> jsonParams = new HashMap<>();

        Map<String, Object> userPojo = new HashMap<>();
        userPojo.put("_id", userInfoModel.getUid());
        userPojo.put("inst_id", userInfoModel.getInst_id());
        userPojo.put("loginId",userInfoModel.getLoginUserID().getLoginId());
        userPojo.put("roleid", userInfoModel.getRoleid());
        jsonParams.put("user", userPojo);

        Map<String, Object> instPojo = new HashMap<>();
        instPojo.put("_id", userInfoModel.getInst_id());
        jsonParams.put("inst", instPojo);

        Map<String, Object> subjectiveCheckerPojo = new HashMap<>();
        // Callers must pass a model that has a subjective checker, because its id is read here
        // directly.
        subjectiveCheckerPojo.put("_id", assessmentModel.getSubjectiveChecker().get_id());
        subjectiveCheckerPojo.put("checkerId", Constant.getUId(getActivity()));

        if(assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null){
            subjectiveCheckerPojo.put("obtainedMarks", assessmentModel.getSubjectiveChecker().getObtainedMarks());
        }else{
            subjectiveCheckerPojo.put("obtainedMarks","0.0");
        }

        if(assessmentModel.getSubjectiveChecker().getCheckerComment() != null){
            subjectiveCheckerPojo.put("checkerComment", assessmentModel.getSubjectiveChecker().getCheckerComment());
        }else{
            subjectiveCheckerPojo.put("checkerComment", "");
        }

        if(assessmentModel.getSubjectiveChecker().getGrade() != null){
            subjectiveCheckerPojo.put("grade", assessmentModel.getSubjectiveChecker().getGrade());
        }else{
            subjectiveCheckerPojo.put("grade", "");
        }
        subjectiveCheckerPojo.put("quizTakenId",assessmentModel.getSubjectiveChecker().getQuizTakenId());



        subjectiveCheckerPojo.put("assessmentStatus","COMPLETED");

        subjectiveCheckerPojo.put("totalMarks",assessmentModel.getSubjectiveChecker().getTotalMarks());

        jsonParams.put("subjectiveChecker", subjectiveCheckerPojo);

        // The position goes with the model so the callback can find the row to replace.
        assessmentModel.setPosition(i);
        Call<AssignMeModel> assignMeModelCall = RestClient.restApi.sendToStudent(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonParams);
        assignMeModelCall.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                if (response.body() != null) {
                    Log.d("Success", response.body().toString());
                }

                if (response != null && response.body() != null && response.body().getAssessment() != null
                        && assessmentModels != null && assessmentModels.size() > assessmentModel.getPosition()) {
                    // The row is replaced by the assessment the server returns, when the answer
                    // carries one and the row is still in the list.
                    assessmentModels.set(assessmentModel.getPosition(),response.body().getAssessment());
                    // The list is passed as a payload, so the adapter can take a partial bind for
                    // just this row.
                    studentAdapter.notifyItemChanged(assessmentModel.getPosition(),assessmentModels);
                }

            }

            @Override
            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
            }
        });
    }

    /**
     * Scoring also claims the sheet first; scoreApi opens the score screen only after assignMe
     * answers.
     */
    @Override
    public void onScoreUpdated(AssessmentModel assessmentModel, int i) {
        scoreApi(assessmentModel, i);
    }

    /**
     * Lets the adapter send marks directly, without the confirmation checks in
     * onSendToStudentClick.
     */
    @Override
    public void sendToStudentApiCall(AssessmentModel assessmentModel, int i) {
        sendToStudentApi(assessmentModel, i);
    }

    @Override
    public void uploadFile(AssessmentModel assessmentModel, ProgressBar pb_progress, TextView tvNotDownloaded, int position, File reqFile, TextView tv_download_button, TextView tvSendToStudent, TextView tvMore) {
        pb_progress.setProgress(0);
        pb_progress.setMax(100);
        pb_progress.setSecondaryProgress(100);
        tvNotDownloaded.setVisibility(View.VISIBLE);
        pb_progress.setVisibility(View.VISIBLE);
        tv_download_button.setVisibility(View.GONE);
        tvSendToStudent.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        tvNotDownloaded.setText("Please wait...");
        assessmentModel.setPosition(position);
        // The receiver's upload branch takes progress for this model by its flag and writes it
        // back by position.
        assessmentModel.setFlag("upload");
        assessmentModel.setDownloadStatus("Uploading...");
            try {
                startUpload(assessmentModel,reqFile);
            } catch (IOException e) {
                // If the file's path can't be resolved, the service is not started and the row
                // stays in its waiting state.
                e.printStackTrace();
            }
        }

    /**
     * The service gets the model under "upload" and the file's canonical path under "reqFileName".
     */
    private void startUpload(AssessmentModel assessmentModel,File file) throws IOException {
        Intent intent = new Intent(getActivity(), UploadService.class);
        intent.putExtra("upload", assessmentModel);
        intent.putExtra("reqFileName", file.getCanonicalPath());
        getActivity().startService(intent);
    }


    /**
     * Sends an assignMe claim like assignMeApiCall, but always as a new claim by the current user
     * starting now, with the login and role read through Constant. It then opens ScoreActivity.
     */
    private void scoreApi(AssessmentModel assessmentModel, int i) {
        Map<String, Object> jsonParams = new HashMap<>();

        Map<String, Object> userPojo = new HashMap<>();
        userPojo.put("loginId", Constant.getUserId(getActivity()));
        userPojo.put("roleid", Constant.getMappingUserInfoModel(getActivity()).getRoleid());
        userPojo.put("_id", Constant.getMappingUserInfoModel(getActivity()).getUid());

        jsonParams.put("user", userPojo);

        Map<String, Object> instPojo = new HashMap<>();
        instPojo.put("_id", assessmentModel.getInst_id());
        jsonParams.put("inst", instPojo);

        Map<String, Object> subjectiveCheckerPojo = new HashMap<>();

        // quizTakenId is left out when the assessment has no _id.
        if(assessmentModel.get_id() != null) {
            subjectiveCheckerPojo.put("quizTakenId", assessmentModel.get_id());
        }

        subjectiveCheckerPojo.put("checkerId", Constant.getUId(getActivity()));
        subjectiveCheckerPojo.put("startTime", new Date().getTime());

        jsonParams.put("subjectiveChecker", subjectiveCheckerPojo);

        // Built only to log the request body.
        JSONObject jsonObject = new JSONObject(jsonParams);

        Log.d("jsonObject", jsonObject.toString());


        assessmentModel.setPosition(i);
        Call<AssignMeModel> assignMeModelCall = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonParams);
        assignMeModelCall.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                if (response.body() != null) {
                    Log.d("Success", response.body().toString());
                }

                if (response != null && response.body() != null) {
                    AssignMeModel assignMeModel = response.body();

                    // Every answer except another checker's claim opens the score screen,
                    // including other error codes, with the row's model (which carries its
                    // position), the user and the assignMe answer.
                    if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                        Toast.makeText(getActivity(), assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getContext(), ScoreActivity.class);
                        intent.putExtra("assessmentModel", assessmentModel);
                        intent.putExtra("userModel", userModel);
                        intent.putExtra("assignMeModel", assignMeModel);
                        startActivity(intent);
                    }


                }
            }

            @Override
            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
            }
        });

    }

    /**
     * Sets the row's views to the download state, with the button text showing "Please wait..."
     * over a 0 to 100 bar, and starts DownloadService with the model under "download" and the file
     * name under "fileName".
     */
    private void startDownload(AssessmentModel assessmentModel,String fileName, ProgressBar pb_progress, TextView tvNotDownloaded, TextView tv_download_button, TextView tvSendToStudent, TextView tvMore) {

        pb_progress.setProgress(0);
        pb_progress.setMax(100);
        pb_progress.setSecondaryProgress(100);
        tv_download_button.setVisibility(View.VISIBLE);
        pb_progress.setVisibility(View.VISIBLE);
        tv_download_button.setText("Please wait...");
        tvNotDownloaded.setVisibility(View.GONE);
        tvSendToStudent.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        // The receiver takes download progress only for models tagged "ALL_SCREEN", so progress
        // for other screens is ignored here.
        assessmentModel.setScreenName("ALL_SCREEN");

        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("download", assessmentModel);
        intent.putExtra("fileName", fileName);
        getContext().startService(intent);
    }


    /**
     * Takes every broadcast this fragment registers for. Each one carries a model holding its own
     * row position: that model replaces the row when the position is inside the list, and the row
     * is then redrawn.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Upload progress is checked on its own; an upload intent then also passes the chain
            // below, which matches none of its branches.
            if (intent.getAction().equals(MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("upload")) {

                AssessmentModel assessmentModel = (AssessmentModel) intent.getSerializableExtra("upload");

                if (assessmentModels != null && assessmentModels.size() > 0) {

                    // A position beyond the list, for example after a refresh shortened it, only
                    // skips the replacement; the redraw below still runs.
                    if (assessmentModels.size() > assessmentModel.getPosition()) {

                        assessmentModels.set(assessmentModel.getPosition(), assessmentModel);

                    }

                    // An upload counts as finished only at 100 percent with the status "Complete";
                    // then the row is selected and the whole list redrawn.
                    if(assessmentModel.getProgress() == 100 && assessmentModel.getDownloadStatus().equals("Complete")){

                        studentAdapter.selectedPosition = assessmentModel.getPosition();
                        studentAdapter.notifyDataSetChanged();
                        Constant.LastAssesmentAction(getActivity(),assessmentModel);

                    }else{

                        // Partial progress redraws only that row, 1.5 seconds later; each
                        // broadcast posts its own delayed redraw, and the list already holds the
                        // newer model.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                studentAdapter.notifyItemChanged(assessmentModel.getPosition());
                            }
                        }, 1500);

                    }

                }

            }


            if (intent.getAction().equals(MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("download")) {

                AssessmentModel assessmentModel = (AssessmentModel) intent.getSerializableExtra("download");

                if(assessmentModel.getScreenName() != null && assessmentModel.getScreenName().equalsIgnoreCase("ALL_SCREEN")) {

                    if (assessmentModels != null && assessmentModels.size() > 0) {

                        if (assessmentModels.size() > assessmentModel.getPosition()) {

                            assessmentModels.set(assessmentModel.getPosition(), assessmentModel);

                        }

                        // A download counts as finished at 100 percent alone, with no status
                        // check.
                        if(assessmentModel.getProgress() == 100){

                            studentAdapter.selectedPosition = assessmentModel.getPosition();
                            studentAdapter.notifyDataSetChanged();
                            Constant.LastAssesmentAction(getActivity(),assessmentModel);

                        }else{

                            handler.postDelayed(new Runnable() {
                                public void run() {
                                   studentAdapter.notifyItemChanged(assessmentModel.getPosition());
                                }
                            }, 1500);

                        }

                    }
                }

            }else if (intent.getAction().equals(MESSAGE_SCORE)) {

                // The score broadcast's assessment carries the row position set before the score
                // screen opened.
                ScoreModel scoreModel = (ScoreModel) intent.getSerializableExtra("scoreUpdated");

                if (scoreModel != null && scoreModel.getAssessment() != null) {
                    if (assessmentModels != null && assessmentModels.size() > 0) {

                        if (assessmentModels.size() > scoreModel.getAssessment().getPosition()) {
                            assessmentModels.set(scoreModel.getAssessment().getPosition(), scoreModel.getAssessment());
                        }

                        studentAdapter.selectedPosition = scoreModel.getAssessment().getPosition();
                        studentAdapter.notifyDataSetChanged();


                    }
                    // Runs even when the list is empty, as long as the score carries an
                    // assessment.
                    Constant.LastAssesmentAction(getActivity(),scoreModel.getAssessment());
                }

                }else if (intent.getAction().equals(CUSTOM_MESSAGE)) {

                // The custom message's model replaces its row, which is then selected and redrawn
                // by itself with the list as a payload.
                AssessmentModel assessmentModel = (AssessmentModel) intent.getSerializableExtra("assessmentPojo");

                if (assessmentModels != null && assessmentModels.size() > 0) {

                    if (assessmentModels.size() > assessmentModel.getPosition()) {

                        assessmentModels.set(assessmentModel.getPosition(), assessmentModel);

                    }

                    studentAdapter.selectedPosition = assessmentModel.getPosition();
                    studentAdapter.notifyItemChanged(assessmentModel.getPosition(),assessmentModels);

                }

            }
        }
    };

    /**
     * Registers the shared receiver for progress broadcasts on the app-local bus.
     */
    private void registerReceiver() {

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Second registration of the same receiver, this time for CUSTOM_MESSAGE.
     */
    private void customMessageReciver() {

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CUSTOM_MESSAGE);
        bManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Third registration of the same receiver, for score updates.
     */
    private void registerScoreReciever() {

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_SCORE);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers the receiver again for the next view; this drops all three
        // filters.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Finishes a download held back in assignMeApiCall for lack of storage permission, using the
     * saved assignMeModel and row views.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // On a grant, the file is chosen in the same order as before: checked solution
                // first, then the student's sheet; if neither is named, nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null) {
                        startDownload(assignMeModel.getAssessment(),assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(),progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent ,tvMore);
                    }else if(assignMeModel.getAssessment().getSubjectiveExamTakenFile() != null){
                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(),progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent ,tvMore);
                    }

                } else {
                    // On a denial the row's views stay as they were.
                    Toast.makeText(getContext(), "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    }
