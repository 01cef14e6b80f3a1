/*
 * Shows one quiz's student submissions that are still in the not-started state, loaded page by
 * page from batchByExam with a search box and pull-to-refresh, and lets the checker claim a
 * submission, download its sheet, open scoring or send results to the student. Paging state is the
 * field count plus a trailing load-more row, and every list fetch goes through apiCall, whose
 * callback either rebuilds the adapter for page one or appends later pages. Downloads run in
 * DownloadService and report back by local broadcast; onReceive updates rows by their stored
 * position and removes a row once its download completes. Every claim goes through assignMe before
 * a download or the score screen starts. The views of the row being downloaded are kept in fields
 * so that a storage-permission grant can resume the same download.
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

import androidx.core.app.ActivityCompat;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the adapter's row callbacks (load more, download, send, score) and turns them into
 * server calls or service starts, keeping the displayed list in step with their results.
 */
public class StudentNotStartedListFragment extends Fragment implements StudentAdapter.ClickListener {
    private RecyclerView rv_main;
    private StudentAdapter studentAdapter;
    private EditText searchView;
    private LinearLayout ll_no_data, ll_search;
    private UserModel userModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * count is the page most recently requested and is reset to 1 by refresh, search and the
     * all-screen reload; totalCount is the server's total for the current query, compared with the
     * list size to decide whether a load-more row is needed.
     */
    private int count, totalCount = 0, pageNumber = 1;
    /**
     * Backing list shared with the adapter; it may end with a placeholder whose load-more flag is
     * set, and its rows are replaced by index from download and score broadcasts.
     */
    private List<AssessmentModel> assessmentModels;
    private AssessmentModel assessmentModel;
    /**
     * pb_dia is whichever spinner the pending list request should hide, the screen's own or a
     * load-more row's; progressDialog holds the progress bar of the row whose download was last
     * approved.
     */
    private ProgressBar pb_dia, progressDialog;
    /**
     * Row views of the last approved download, kept so onRequestPermissionsResult can restart it
     * with the same views once storage access is granted.
     */
    private TextView tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore;
    /**
     * Most recent assignMe response from a download request; onRequestPermissionsResult reads its
     * assessment to choose the file.
     */
    private AssignMeModel assignMeModel;
    /**
     * Login and role data used for request headers and bodies; it must be loaded before the first
     * apiCall.
     */
    private MappingUserInfoModel userInfoModel;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Posts the delayed row redraw after a download progress update.
     */
    Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_for_all_status, container, false);
        rv_main = view.findViewById(R.id.rv_main);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        pb_dia = view.findViewById(R.id.pb_dia);
        ll_search = view.findViewById(R.id.ll_search);
        searchView = view.findViewById(R.id.searchView);
        rv_main.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_main.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        searchView.setHint("Search Student name");
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // apiCall reads both assessmentModel and userModel, so the fragment has to be created with
        // both arguments set.
        if (getArguments() != null) {
            assessmentModel = (AssessmentModel) getArguments().getSerializable("assessmentModel");
            userModel = (UserModel) getArguments().getSerializable("userModel");
            Log.d("assessmentModel", assessmentModel.toString());
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits two seconds before acting, and the spinner is stopped right
                // after the request is queued, not when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshing clears the list, while download progress broadcasts write
                        // rows back by stored position, so a refresh is refused while any row is
                        // transferring.
                        if (!Constant.isDownloadingOrUploading(assessmentModels)) {
                            if (assessmentModels != null && assessmentModels.size() > 0) {
                                assessmentModels.clear();
                                studentAdapter.notifyDataSetChanged();
                            }
                            // count 1 marks the next response as page one, so apiCall's callback
                            // rebuilds the adapter instead of appending.
                            count = 1;
                            apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                        } else {
                            Toast.makeText(getContext(), "Can not refresh while downloading and uploading !!", Toast.LENGTH_SHORT).show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        count = 1;
        // Must come before the apiCall below, which reads roleid, uid and the login id from it.
        userInfoModel = Constant.getMappingUserInfoModel(getActivity());
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new page-one request; clearing the box sends no query key,
                // which brings back the unfiltered list.
                filter(s.toString());
            }
        });
        // The same receiver is registered twice with one action each; onReceive tells them apart
        // by action, and the single unregister in onDestroyView drops both.
        registerReceiver();
        registerScoreReciever();
        return view;
    }

    private void filter(String text) {
        // Load More lends pb_dia a row's spinner; a search shows the screen's own again
        pb_dia = getView().findViewById(R.id.pb_dia);
        // The list and empty view stay hidden while the filtered page loads; apiCall's callback
        // shows one of them again.
        pb_dia.setVisibility(View.VISIBLE);
        rv_main.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        count = 1;
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, text);
    }

    private void apiCall(int pageNumber, int pageSize, String text) {
        // The body is a nested map of assessment.quizId, the user's paging and identity fields,
        // inst._id, tempStr set to NOT_STARTED for this tab, and query only when the search text
        // is non-empty.
        HashMap<String, Object> jsonObject = new HashMap<>();
        HashMap<String, Object> assessment = new HashMap<>();
        assessment.put("quizId", assessmentModel.getQuizId());
        jsonObject.put("assessment", assessment);
        HashMap<String, Object> user = new HashMap<>();
        user.put("pageSize", pageSize);
        user.put("pageNumber", pageNumber);
        user.put("roleid", userInfoModel.getRoleid());
        user.put("_id", userInfoModel.getUid());
        jsonObject.put("user", user);
        HashMap<String, Object> inst = new HashMap<String, Object>();
        inst.put("_id", userModel.getInst_id());
        jsonObject.put("inst", inst);
        jsonObject.put("tempStr", "NOT_STARTED");
        if (text != null && !text.equalsIgnoreCase("")) {
            jsonObject.put("query", text);
        }
        // The login id is used both to build the auth header and as a separate argument.
        Call<ExamModel> call = RestClient.restApi.batchByExam(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonObject);
        call.enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {
                ExamModel examModel = response.body();
                // totalCount is taken from the response even when the page itself comes back
                // empty.
                if (examModel != null && examModel.getUser() != null)
                    totalCount = examModel.getUser().getCount();
                if (examModel != null && examModel.getAssessmentList() != null && examModel.getAssessmentList().size() > 0) {
                    // Page one clears the old rows and notifies before the list is replaced, so
                    // the adapter never draws stale rows against the new data.
                    if (count == 1 && assessmentModels != null) {
                        assessmentModels.clear();
                        studentAdapter.notifyDataSetChanged();
                    }
                    // When the list is empty the response's own list becomes the backing list, and
                    // later pages are appended to that object.
                    if (assessmentModels == null || assessmentModels.size() == 0) {
                        assessmentModels = response.body().getAssessmentList();
                    } else {
                        //delete the displaying flag when data populated
                        if (assessmentModels.size() > 0) {
                            // Appending happens only when the list ends in the load-more row; a
                            // later page that arrives otherwise is not added.
                            if (assessmentModels.get(assessmentModels.size() - 1).isLoadMore()) {
                                assessmentModels.remove(assessmentModels.size() - 1);
                                assessmentModels.addAll(response.body().getAssessmentList());
                            }
                        }
                    }
                    // placeholder row that lets the user load the next page
                    if (totalCount > assessmentModels.size()) {
                        // Example with a page size of 10 and totalCount 25: page one gives 10 rows
                        // plus this one (11); page two removes it, appends 10 and adds it back
                        // (21); page three brings 25 real rows, which is not above 25, so none is
                        // added.
                        AssessmentModel assessmentModel = new AssessmentModel();
                        assessmentModel.setLoadMore(true);
                        assessmentModels.add(assessmentModel);

                    }
                    // Only later pages reuse the adapter; every page-one response, from first
                    // load, refresh or search, creates a new adapter bound to the current list and
                    // the response's user.
                    if (studentAdapter != null && count > 1) {
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        studentAdapter = new StudentAdapter(getActivity(), assessmentModels, response.body().getUser(), StudentNotStartedListFragment.this);
                        rv_main.setAdapter(studentAdapter);
                    }
                    ll_no_data.setVisibility(View.GONE);
                    rv_main.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.VISIBLE);
                } else {
                    // With a search term the search bar stays visible so the user can change a
                    // query that matched nothing.
                    if (text != null && !text.equalsIgnoreCase("")) {
                        ll_search.setVisibility(View.VISIBLE);
                    }
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // Tab 1 of the host activity shows the server's total, not the number of loaded
                // rows.
                if ((StudentTabsActivity) getActivity() != null && ((StudentTabsActivity) getActivity()).tabLayout != null)
                    ((StudentTabsActivity) getActivity()).tabLayout.getTabAt(1).setText("Not Started (" + totalCount + ")");
                // Hides whichever spinner pb_dia points to at this moment, the screen's own or a
                // load-more row's.
                pb_dia.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                // A failed load-more gives its page number back and shows its row again
                if (pageNumber > 1) {
                    // pageNumber here is this call's parameter, the page that failed, so count
                    // steps back to the page before it and the next load-more tap asks for the
                    // same page again.
                    count--;
                    studentAdapter.notifyDataSetChanged();
                } else {
                    // A failed first page replaces the list with the empty view.
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                pb_dia.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void sendToStudentApiCall(AssessmentModel assessmentModel, int position) {

    }

    @Override
    public void onItemClick(ProgressBar pb_dia) {
        // The list size includes the load-more row, hence the minus one: with 11 rows and a total
        // of 25, 25 > 10 and page count+1 is requested. The tapped row's spinner becomes pb_dia so
        // the response hides it, and the current search text keeps the next page within the same
        // query.
        if (totalCount > (assessmentModels.size() - 1)) {
            this.pb_dia = pb_dia;
            pb_dia.setVisibility(View.VISIBLE);
            count++;
            apiCall(count, Constant.PAGE_SIZE, searchView.getText().toString());
        }
    }

    @Override
    public void onDownloadButtonClick(TextView tvDownloadButton, TextView tvNotDownloaded, ProgressBar progressBar, int position, AssessmentModel assessmentModel, TextView tvSendToStudent, TextView tvMore) {
        // The submission is claimed first; the download starts only from assignMe's success
        // branch.
        assignMeApiCall(tvDownloadButton, tvNotDownloaded, progressBar, position, assessmentModel, tvSendToStudent, tvMore);
    }

    @Override
    public void onSendToStudentClick(AssessmentModel assessmentModel, int position) {
        // Without a subjective checker the send is blocked by an information dialog; otherwise the
        // branches below are tried in order and only the first that matches acts.
        if (assessmentModel.getSubjectiveChecker() != null) {
            // A checked sheet or the student's answer file still present on the device stops the
            // send, and the dialog offers only DONE.
            if ((assessmentModel.getSubjectiveChecker().getCheckedSolution() != null
                    && Constant.isFileExistInStorage(assessmentModel.getSubjectiveChecker().getCheckedSolution(), getContext()))
                    || Constant.isFileExistInStorage(assessmentModel.getSubjectiveExamTakenFile(), getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Upload Checked Sheet or Delete Checked Sheet")
                        .setCancelable(false)
                        .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Checked sheet is not uploaded");
                alert.show();
            } else if (assessmentModel.getSubjectiveChecker().getCheckedSolution()==null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder
                        .setMessage("If you continue then you wont be able to assess this again.")
                        .setTitle(R.string.dialog_title)
                        .setCancelable(false)
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                sendToStudentApi(assessmentModel, position);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                // The title set on the created dialog replaces R.string.dialog_title given to the
                // builder.
                alert.setTitle("Checked sheet is not uploaded");
                alert.show();
            } else if(assessmentModel.getSubjectiveChecker().getObtainedMarks()==null){
                assessmentModel.getSubjectiveChecker().setObtainedMarks("0.0");
                sendToStudentApi(assessmentModel,position);
            } else {
                sendToStudentApi(assessmentModel,position);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Checked Sheet not uploaded. Please upload the same before sending to student.")
                    .setCancelable(false)
                    .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Attention!");
            alert.show();
        }
    }

    @Override
    public void onScoreUpdated(AssessmentModel assessmentModel, int position) {
        scoreApi(assessmentModel, position);
    }

    /**
     * Claims the submission through assignMe with the current time as start and then opens
     * ScoreActivity; unlike assignMeApiCall it always builds a fresh claim from the row's id and
     * the current user instead of reusing an existing checker record.
     */
    private void scoreApi(AssessmentModel assessmentModel, int position) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        HashMap<String, Object> user = new HashMap<>();
        user.put("loginId", Constant.getUserId(getActivity()));
        user.put("roleid", Constant.getMappingUserInfoModel(getActivity()).getRoleid());
        user.put("_id", Constant.getMappingUserInfoModel(getActivity()).getUid());
        jsonObject.put("user", user);
        HashMap<String, Object> inst = new HashMap<String, Object>();
        inst.put("_id", assessmentModel.getInst_id());
        jsonObject.put("inst", inst);
        HashMap<String, Object> subjectiveChecker = new HashMap<String, Object>();
        // quizTakenId is left out when the row has no id, and the request still goes out without
        // it.
        if (assessmentModel.get_id() != null)
            subjectiveChecker.put("quizTakenId", assessmentModel.get_id());
        subjectiveChecker.put("checkerId", Constant.getUId(getActivity()));
        subjectiveChecker.put("startTime", new Date().getTime());
        jsonObject.put("subjectiveChecker", subjectiveChecker);
        Log.d("jsonObject", new JSONObject(jsonObject).toString());
        // The row index travels in the model to ScoreActivity; the MESSAGE_SCORE handler later
        // uses the returned assessment's position to replace that row.
        assessmentModel.setPosition(position);
        Call<AssignMeModel> call = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonObject);
        call.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    AssignMeModel assignMeModel = response.body();
                    // A claim held by another checker only shows the server message; any other
                    // response, including other error codes, opens the score screen.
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
                // A failed claim is only logged; nothing is shown to the user.
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
            }
        });

    }

    /**
     * Marks the submission COMPLETED on the server and removes its row on success. It is reached
     * only from onSendToStudentClick branches where getSubjectiveChecker() is non-null. Missing
     * marks, comment and grade are sent as 0.0, an empty comment and an empty grade.
     */
    private void sendToStudentApi(AssessmentModel assessmentModel, int position) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        HashMap<String, Object> user = new HashMap<>();
        user.put("_id", userInfoModel.getUid());
        user.put("inst_id", userInfoModel.getInst_id());
        user.put("loginId", userInfoModel.getLoginUserID().getLoginId());
        user.put("roleid", userInfoModel.getRoleid());
        jsonObject.put("user", user);
        HashMap<String, Object> inst = new HashMap<String, Object>();
        inst.put("_id", userInfoModel.getInst_id());
        jsonObject.put("inst", inst);
        HashMap<String, Object> subjectiveChecker = new HashMap<String, Object>();
        subjectiveChecker.put("_id", assessmentModel.getSubjectiveChecker().get_id());
        subjectiveChecker.put("checkerId", Constant.getUId(getActivity()));
        if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null)
            subjectiveChecker.put("obtainedMarks", assessmentModel.getSubjectiveChecker().getObtainedMarks());
        else
            subjectiveChecker.put("obtainedMarks", "0.0");

        if (assessmentModel.getSubjectiveChecker().getCheckerComment() != null)
            subjectiveChecker.put("checkerComment", assessmentModel.getSubjectiveChecker().getCheckerComment());
        else
            subjectiveChecker.put("checkerComment", "");

        if (assessmentModel.getSubjectiveChecker().getGrade() != null)
            subjectiveChecker.put("grade", assessmentModel.getSubjectiveChecker().getGrade());
        else
            subjectiveChecker.put("grade", "");
        subjectiveChecker.put("quizTakenId", assessmentModel.getSubjectiveChecker().getQuizTakenId());
        subjectiveChecker.put("assessmentStatus", "COMPLETED");
        subjectiveChecker.put("totalMarks", assessmentModel.getSubjectiveChecker().getTotalMarks());
        jsonObject.put("subjectiveChecker", subjectiveChecker);
        assessmentModel.setPosition(position);
        Call<AssignMeModel> call = RestClient.restApi.sendToStudent(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonObject);
        call.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                // Any non-null body counts as success; the response's error code is not read here.
                if (response != null && response.body() != null) {
                    // The row is found by _id rather than by the passed position, since earlier
                    // removals can shift indexes.
                    for (int i = 0; i < assessmentModels.size(); i++) {
                        if (assessmentModels.get(i).get_id().equals(assessmentModel.get_id())) {
                            assessmentModels.remove(i);
                            studentAdapter.notifyItemRemoved(i);
                            // The tab shows the local list size after removal, in a format without
                            // parentheses, instead of the server total.
                            if ((StudentTabsActivity) getActivity() != null && ((StudentTabsActivity) getActivity()).tabLayout != null)
                                ((StudentTabsActivity) getActivity()).tabLayout.getTabAt(1).setText("Not Started " + assessmentModels.size());
                            // With the last row gone the empty view replaces the list and the
                            // search bar is hidden.
                            if (assessmentModels.size()==0){
                                ll_no_data.setVisibility(View.VISIBLE);
                                rv_main.setVisibility(View.GONE);
                                ll_search.setVisibility(View.GONE);
                            }
                            break;
                        }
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
     * Asks the server to assign the submission to this checker before its sheet is downloaded. An
     * existing subjective checker supplies quizTakenId, checkerId and startTime so the same claim
     * is repeated; without one, the row's _id, the current user's id and the current time start a
     * new claim. The user fields here come from userModel, not userInfoModel.
     */
    private void assignMeApiCall(TextView tvDownloadButton, TextView tvNotDownloaded, ProgressBar progressBar, int position, AssessmentModel assessmentModel, TextView tvSendToStudent, TextView tvMore) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        HashMap<String, Object> user = new HashMap<>();
        user.put("loginId", userModel.getLoginId());
        user.put("roleid", userModel.getRoleid());
        user.put("_id", userModel.get_id());
        jsonObject.put("user", user);
        HashMap<String, Object> inst = new HashMap<String, Object>();
        inst.put("_id", assessmentModel.getInst_id());
        jsonObject.put("inst", inst);
        HashMap<String, Object> subjectiveChecker = new HashMap<String, Object>();
        if (assessmentModel.getSubjectiveChecker() != null) {
            subjectiveChecker.put("quizTakenId", assessmentModel.getSubjectiveChecker().getQuizTakenId());
            subjectiveChecker.put("checkerId", assessmentModel.getSubjectiveChecker().getCheckerId());
            subjectiveChecker.put("startTime", assessmentModel.getSubjectiveChecker().getStartTime());
        } else {
            subjectiveChecker.put("quizTakenId", assessmentModel.get_id());
            subjectiveChecker.put("checkerId", Constant.getUId(getActivity()));
            subjectiveChecker.put("startTime", new Date().getTime());
        }
        jsonObject.put("subjectiveChecker", subjectiveChecker);
        Log.d("JsonReq", JsonUtil.objectToJson(jsonObject));
        Call<AssignMeModel> call = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonObject);
        call.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    assignMeModel = response.body();
                    // A claim held by someone else only shows the server message.
                    if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                        Toast.makeText(getContext(), assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                    } else if (assignMeModel.getErrorCode().equalsIgnoreCase("NO_RECORD_FOUND")) {
                        Toast.makeText(getContext(), assignMeModel.getErrorCode(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        tvNotDownloaded.setVisibility(View.GONE);
                        tvDownloadButton.setVisibility(View.VISIBLE);
                        tvSendToStudent.setVisibility(View.VISIBLE);
                        tvMore.setVisibility(View.VISIBLE);
                    } else {
                        // The returned assessment is tagged with the row index and a download
                        // state; onReceive later matches broadcast models by this position and by
                        // the screen name set in startDownload.
                        assignMeModel.getAssessment().setPosition(position);
                        assignMeModel.getAssessment().setFlag("download");
                        assignMeModel.getAssessment().setDownloadStatus("Downloading...");
                        // The row's views are saved in fields because the permission result
                        // callback receives none of them.
                        progressDialog = progressBar;
                        StudentNotStartedListFragment.this.tvNotDownloaded = tvNotDownloaded;
                        StudentNotStartedListFragment.this.tvDownloadButton = tvDownloadButton;
                        StudentNotStartedListFragment.this.tvSendToStudent = tvSendToStudent;
                        StudentNotStartedListFragment.this.tvMore = tvMore;
                        if (Constant.checkPermission(getActivity())) {
                            // The checked solution is preferred over the student's answer file;
                            // with neither, the download is dropped and the row reads Not
                            // Downloaded.
                            if (assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null)
                                startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                            else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile() != null) {
                                startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                            } else {
                                Toast.makeText(getActivity(), "Student has not uploaded answer sheet", Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                tvNotDownloaded.setText("Not Downloaded");
                            }
                        } else {
                            // Fragment.requestPermissions delivers the answer to this fragment's
                            // onRequestPermissionsResult, which resumes the download from the
                            // saved fields.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                // A network failure only hides the spinner.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void uploadFile(AssessmentModel assessmentModel, ProgressBar progressBar, TextView tvNotDownloaded, int position, File f, TextView tvDownloadButton, TextView tvSendToStudent, TextView tvMore) {

    }

    /**
     * Puts the row into its downloading look and hands the work to DownloadService; progress then
     * arrives only through the broadcast receiver.
     */
    private void startDownload(AssessmentModel assessmentModel, String fileName, ProgressBar progressDialog, TextView tvNotDownloaded, TextView tvDownloadButton, TextView tvSendToStudent, TextView tvMore) {
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        // Secondary progress at 100 fills the background track while primary progress counts up
        // from 0.
        progressDialog.setSecondaryProgress(100);
        tvNotDownloaded.setVisibility(View.VISIBLE);
        progressDialog.setVisibility(View.VISIBLE);
        tvNotDownloaded.setText("Please wait...");
        tvDownloadButton.setVisibility(View.GONE);
        tvSendToStudent.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        // This screen name is what makes onReceive here treat the progress broadcasts as its own.
        assessmentModel.setScreenName("NOT_STARTED_SCREEN");
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("download", assessmentModel);
        intent.putExtra("fileName", fileName);
        getContext().startService(intent);
    }

    /**
     * Requests through the activity, so the result goes to the activity's callback rather than to
     * onRequestPermissionsResult in this fragment.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked, as only one permission is requested. On a
                // grant the saved assignMeModel and row views restart the download with the same
                // file preference as assignMeApiCall; if neither file is set nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null)
                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                    else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile() != null)
                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                } else {
                    Toast.makeText(getContext(), "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Handles both registered actions: download progress for this screen or the all-status screen,
     * and score updates from the scoring flow.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a score intent the action test fails first, so the flag extra is never read and
            // control reaches the MESSAGE_SCORE branch.
            if (intent.getAction().equals(Constant.MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("download")) {
                AssessmentModel assessment = (AssessmentModel) intent.getSerializableExtra("download");
                // Broadcasts tagged for any other screen are ignored.
                if (assessment != null && assessment.getScreenName() != null && (assessment.getScreenName().equalsIgnoreCase("NOT_STARTED_SCREEN") || assessment.getScreenName().equalsIgnoreCase("ALL_SCREEN"))) {
                    if (assessmentModels!=null && assessmentModels.size()>0) {
                        // Progress 100 without a Complete status changes nothing.
                        if (assessment.getProgress() == 100) {
                            if (assessment.getDownloadStatus().equalsIgnoreCase("Complete")) {
                                if (!(assessment.getScreenName() != null && assessment.getScreenName().equalsIgnoreCase("NOT_STARTED_SCREEN"))) {
                                    // A completion started from the all-status screen reloads page
                                    // one instead of removing a row by id.
                                    if (assessment.getScreenName().equalsIgnoreCase("ALL_SCREEN")) {
                                        count = 1;
                                        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                                    }
                                } else {
                                    // A completion from this screen removes the row with the same
                                    // _id and records it through LastAssesmentAction; the tab
                                    // count becomes the remaining row count.
                                    for (int i = 0; i < assessmentModels.size(); i++) {
                                        if (assessmentModels.get(i) != null && assessmentModels.get(i).get_id() != null && assessmentModels.get(i).get_id().equals(assessment.get_id())) {
                                            Constant.LastAssesmentAction(getContext(), assessment);
                                            assessmentModels.remove(i);
                                            studentAdapter.notifyItemRemoved(i);
                                            if ((StudentTabsActivity) getActivity() != null && ((StudentTabsActivity) getActivity()).tabLayout != null)
                                                ((StudentTabsActivity) getActivity()).tabLayout.getTabAt(1).setText("Not Started (" + assessmentModels.size() + ")");
                                            if (assessmentModels.size() == 0) {
                                                ll_no_data.setVisibility(View.VISIBLE);
                                                rv_main.setVisibility(View.GONE);
                                                ll_search.setVisibility(View.GONE);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Mid-download updates replace the row at its stored position only
                            // when isAtItsPosition accepts it; the redraw is delayed 1.5 seconds
                            // and posted even when the replacement was skipped.
                            if (assessmentModels != null && assessmentModels.size() > 0 && Constant.isAtItsPosition(assessmentModels, assessment)) {
                                assessmentModels.set(assessment.getPosition(), assessment);
                            }

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    studentAdapter.notifyItemChanged(assessment.getPosition());
                                }
                            }, 1500);
                        }

                    }
                }
            } else if (intent.getAction().equals(Constant.MESSAGE_SCORE)) {
                // Once a row with the same _id (ignoring case) is found, the row at the position
                // carried in the returned assessment is replaced, but only if that position lies
                // within the list.
                ScoreModel scoreModel = (ScoreModel) intent.getSerializableExtra("scoreUpdated");
                if (scoreModel != null && scoreModel.getAssessment() != null && assessmentModels != null && assessmentModels.size() > 0) {
                    for (int i = 0; i < assessmentModels.size(); i++) {
                        if (assessmentModels.get(i) != null && assessmentModels.get(i).get_id() != null && assessmentModels.get(i).get_id().equalsIgnoreCase(scoreModel.getAssessment().get_id())) {
                            if (assessmentModels.size() > scoreModel.getAssessment().getPosition())
                                assessmentModels.set(scoreModel.getAssessment().getPosition(), scoreModel.getAssessment());
                            // selectedPosition tells the adapter which row to mark, and the full
                            // refresh redraws every row.
                            studentAdapter.selectedPosition = scoreModel.getAssessment().getPosition();
                            studentAdapter.notifyDataSetChanged();
                        }
                        Constant.LastAssesmentAction(getActivity(), scoreModel.getAssessment());
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // One unregister removes both filter registrations made in onCreateView, so no broadcast
        // reaches a destroyed view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Registers only the progress action; the score action is added to the same receiver by
     * registerScoreReciever.
     */
    private void registerReceiver() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_PROGRESS);
        bm.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void registerScoreReciever() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_SCORE);
        bm.registerReceiver(broadcastReceiver, intentFilter);
    }

}
