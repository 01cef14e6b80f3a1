/*
 * Shows a paged, searchable list of completed answer sheets for one exam and lets the checker open
 * or download each sheet. apiCall fetches pages by posting the quiz, user paging and institute
 * with tempStr "COMPLETED"; count tracks the last page asked for, and a trailing placeholder row
 * lets the user load the next page. Search, swipe refresh and a completion broadcast all reset
 * count to 1, so the next response replaces the list rather than extending it. A download tap
 * first asks the server to assign the sheet, then starts DownloadService, whose local broadcasts
 * write progress back into the shared assessmentModels list by row position.
 */
package com.renraria.oxloopchecker.fragment.student;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.renraria.oxloopchecker.activity.StudentTabsActivity;
import com.renraria.oxloopchecker.adapter.StudentAdapter;
import com.renraria.oxloopchecker.core.DownloadService;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.ExamModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.UserModel;
import com.renraria.oxloopchecker.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the StudentAdapter's ClickListener, so load-more taps arrive in onItemClick and download
 * or open taps arrive in onDownloadButtonClick.
 */
public class StudentCompletedListFragment extends Fragment implements StudentAdapter.ClickListener {
    private RecyclerView rv_main;
    private LinearLayout ll_no_data, ll_search;
    /**
     * Spinner for the load in flight: either the screen's own or a load-more row's, so hiding it
     * after a response hides whichever one started the request.
     */
    private ProgressBar pb_dia;
    private EditText searchView;

    /**
     * Server-side total taken from the response's user count; it is compared with the list size to
     * decide whether a load-more row is needed, and it is shown in the tab title.
     */
    private int totalCount = 0;
    private int pageNumber=1;
    private Handler handler = new Handler();
    private StudentAdapter studentAdapter;
    private UserModel userModel;
    private MappingUserInfoModel userInfoModel;
    /**
     * Page number of the last request; 1 means the response replaces the list, higher values
     * append. It is incremented by load-more and decremented again if that request fails.
     */
    private int count;
    private AssessmentModel assessmentModel;
    /**
     * Rows handed to the adapter and mutated in place by responses and broadcasts; it may end with
     * a placeholder whose isLoadMore is true. It stays null until the first non-empty response.
     */
    private List<AssessmentModel> assessmentModels;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_for_all_status, container, false);
        rv_main = view.findViewById(R.id.rv_main);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        pb_dia = view.findViewById(R.id.pb_dia);
        ll_search = view.findViewById(R.id.ll_search);
        searchView = view.findViewById(R.id.searchView);
        rv_main.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_main.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        searchView.setHint("Search Student name");

        // apiCall dereferences both assessmentModel and userModel without checks, so the fragment
        // must be created with these arguments.
        if (getArguments() != null) {
            assessmentModel = (AssessmentModel) getArguments().getSerializable("assessmentModel");
            userModel = (UserModel) getArguments().getSerializable("userModel");
            Log.d("assessmentModel", assessmentModel.toString());
        }
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.green
        );
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The work runs 2 s after the pull. A refresh is refused while
                        // Constant.isDownloadingOrUploading reports activity in the list, because
                        // progress broadcasts address rows by position and clearing the list would
                        // move them.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Fetching data from server
                                if(!Constant.isDownloadingOrUploading(assessmentModels)){
                                    if (assessmentModels != null && assessmentModels.size() > 0) {
                                        assessmentModels.clear();
                                        studentAdapter.notifyDataSetChanged();
                                    }
                                    // Setting count to 1 makes the response build a fresh adapter
                                    // instead of appending.
                                    count = 1;
                                    apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                                } else {
                                    Toast.makeText(getContext(), "Can not refresh while downloading!!", Toast.LENGTH_SHORT).show();
                                }
                                // stop
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2000);
                    }
                }
        );


        // userInfoModel must be set before apiCall, which reads its role, uid and login id.
        count = 1;
        userInfoModel = Constant.getMappingUserInfoModel(getActivity());
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a request for page 1 and resets count to 1 (see filter).
                filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // The same receiver is registered twice, once per action; each registration has its own
        // filter.
        registerReceiver();
        registerCompletedReciever();
        return view;
    }

    private void filter(String text) {
        // Load More lends pb_dia a row's spinner; a search shows the screen's own again
        pb_dia = getView().findViewById(R.id.pb_dia);
        // The list and the no-data view are hidden until the response decides which one to show.
        pb_dia.setVisibility(View.VISIBLE);
        rv_main.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        // A new query restarts at page 1 so its results replace the old ones. An empty query is
        // left out of the request body by apiCall.
        count = 1;
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, text);
    }

    /**
     * Builds the request body as assessment.quizId, user paging and identity, inst._id and tempStr
     * "COMPLETED". A non-empty query is added.
     */
    private void apiCall(int pageNumber, int pageSize, String query) {
        HashMap<String, Object> jsonParams = new HashMap<>();

        HashMap<String, Object> assessmentHashMap = new HashMap<>();
        assessmentHashMap.put("quizId", assessmentModel.getQuizId());
        jsonParams.put("assessment", assessmentHashMap);

        HashMap<String, Object> userHashMap = new HashMap<>();
        userHashMap.put("pageSize", pageSize);
        userHashMap.put("roleid", userInfoModel.getRoleid());
        userHashMap.put("_id", userInfoModel.getUid());
        userHashMap.put("pageNumber", pageNumber);
        jsonParams.put("user", userHashMap);

        HashMap<String, Object> instHashMap = new HashMap<>();
        instHashMap.put("_id", userModel.getInst_id());
        jsonParams.put("inst", instHashMap);

        jsonParams.put("tempStr", "COMPLETED");
        if (query != null && !query.equalsIgnoreCase("")) {
            jsonParams.put("query", query);
        }
        // The login id goes both into the auth value from Constant.getAuth and in as a separate
        // argument. Retrofit on Android runs these callbacks on the main thread, which is why they
        // can touch views directly.
        RestClient.restApi.batchByExam(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()),
                userInfoModel.getLoginUserID().getLoginId(), jsonParams).enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {
                ExamModel examModel = response.body();
                // A null body or an empty list falls to the no-data branch, leaving
                // assessmentModels and totalCount unchanged, so the tab title keeps the previous
                // count.
                if (examModel != null && examModel.getAssessmentList() != null && examModel.getAssessmentList().size() > 0) {
                    totalCount = response.body().getUser().getCount();

                    // On a fresh load the old rows are emptied in place, so the check below adopts
                    // the response's list as the new assessmentModels.
                    if (count == 1 && assessmentModels != null) {
                        assessmentModels.clear();
                        studentAdapter.notifyDataSetChanged();
                    }
                    // An empty list takes over the response's list object. A non-empty list
                    // accepts the page only if its last row is the placeholder, which is swapped
                    // for the new rows; otherwise the page is not added.
                    if (assessmentModels == null || assessmentModels.size() == 0)
                        assessmentModels = response.body().getAssessmentList();
                    else if (assessmentModels.size() > 0 &&
                            assessmentModels.get(assessmentModels.size() - 1).isLoadMore()) {
                        assessmentModels.remove(assessmentModels.size() - 1);
                        assessmentModels.addAll(response.body().getAssessmentList());
                    }

                    // Example: with a totalCount of 25 and 10 real rows, a placeholder is appended
                    // to make 11 rows. Once all 25 are loaded, no placeholder is added.
                    if (totalCount > assessmentModels.size()) {
                        AssessmentModel assessmentModel = new AssessmentModel();
                        assessmentModel.setLoadMore(true);
                        assessmentModels.add(assessmentModel);
                    }

                    // Appended pages only notify the existing adapter. On page 1 a new adapter is
                    // built with the response's user, replacing the previous adapter and its
                    // selectedPosition.
                    if (studentAdapter != null && count > 1) {
                        studentAdapter.notifyDataSetChanged();

                    } else {
                        studentAdapter = new StudentAdapter(getActivity(), assessmentModels, response.body().getUser(),  StudentCompletedListFragment.this);
                        rv_main.setAdapter(studentAdapter);
                    }
                    ll_no_data.setVisibility(View.GONE);
                    rv_main.setVisibility(View.VISIBLE);
                    // The search row appears only after a non-empty result.
                    ll_search.setVisibility(View.VISIBLE);

                } else {
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // The cast requires the host to be StudentTabsActivity. The null check covers a
                // fragment that was detached before the response came back; tab index 3 is the
                // Completed tab.
                if (((StudentTabsActivity) getContext()) != null &&
                        ((StudentTabsActivity) getContext()).tabLayout != null)
                    ((StudentTabsActivity) getContext()).tabLayout.getTabAt(3).setText("Completed (" + totalCount + ")");
                // This hides either the screen spinner or a load-more row's spinner, whichever
                // pb_dia points to now.
                pb_dia.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                // The pageNumber tested below is apiCall's own parameter, which hides the field of
                // the same name.
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                pb_dia.setVisibility(View.GONE);
                // A failed load-more gives its page number back and shows its row again
                if (pageNumber > 1) {
                    count--;
                    studentAdapter.notifyDataSetChanged();
                } else {
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(ProgressBar progressBar) {
        // Subtracting 1 excludes the placeholder row. Example: a total of 25 with 10 rows plus the
        // placeholder gives 25 > 10, so page 2 is requested with the current search text, keeping
        // the pages on the same filtered query.
        if (totalCount > (assessmentModels.size() - 1)) {
            // The row's spinner is lent to pb_dia so that the response or failure hides it.
            this.pb_dia = progressBar;
            this.pb_dia.setVisibility(View.VISIBLE);
            apiCall(++count, Constant.PAGE_SIZE, searchView.getText().toString());
        }
    }

    @Override
    public void onScoreUpdated(AssessmentModel assessmentModel, int position) {

    }

    @Override
    public void onSendToStudentClick(AssessmentModel assessmentModel, int position) {

    }

    @Override
    public void sendToStudentApiCall(AssessmentModel assessmentModel, int position) {

    }

    /**
     * Holds the last assignMe result; onRequestPermissionsResult reads it after a permission
     * prompt to start the pending download.
     */
    private AssignMeModel assignMeModel;
    /**
     * The row's progress bar and status text from the tap that started the pending download,
     * reused after a permission grant.
     */
    private ProgressBar progressDialog;
    private TextView tvNotDownloaded;
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    public void onDownloadButtonClick(TextView tvDownloadButton, TextView tvNotDownloaded, ProgressBar progressBar, int index,
                                      AssessmentModel assessment, TextView tvSendToStudent, TextView tvMore) {

        // The button text decides the action: "Tap to Open" opens the local copy; any other text
        // assigns the sheet and downloads it.
        if (tvDownloadButton.getText().toString().equalsIgnoreCase("Tap to Open")) {
            String fileName;
            // The checked solution is preferred over the student's submitted file when both exist.
            if (assessment.getSubjectiveChecker() != null && assessment.getSubjectiveChecker().getCheckedSolution()
                    != null) {
                fileName = assessment.getSubjectiveChecker().getCheckedSolution();
            } else {
                fileName = assessment.getSubjectiveExamTakenFile();
            }

            if (Constant.isFileExistInStorage(fileName, getContext())) {
                String path = null;
                try {
                    // The path is the cache dir plus /OxloopChecker/, the file name and .pdf. If
                    // getCanonicalPath throws, path stays null and is still passed to the viewer.
                    path = getActivity().getCacheDir().getCanonicalPath() + "/OxloopChecker/" + fileName+ ".pdf";
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                Constant.openDocInPdfTron(getContext(), path, assessment);
            } else {
                Toast.makeText(getContext(), "File doesn't exists!!", Toast.LENGTH_SHORT).show();
            }

            // The row is marked selected and the action recorded whether or not the file was
            // found.
            studentAdapter.selectedPosition = index;
            studentAdapter.notifyDataSetChanged();
            Constant.LastAssesmentAction(getActivity(), assessment);
        } else {
            // The assignMe body holds the user from userModel and the institute from the
            // assessment. subjectiveChecker comes from the existing checker entry, or, if there is
            // none, from the assessment id, the current uid and the current time in milliseconds.
            HashMap<String, Object> jsonParams = new HashMap<>();
            HashMap<String, Object> userHashMap = new HashMap<>();
            userHashMap.put("loginId", userModel.getLoginId());
            userHashMap.put("roleid", userModel.getRoleid());
            userHashMap.put("_id", userModel.get_id());
            jsonParams.put("user", userHashMap);

            HashMap<String, Object> instHashMap = new HashMap<>();
            instHashMap.put("_id", assessment.getInst_id());
            jsonParams.put("inst", instHashMap);

            HashMap<String, Object> subjectiveCheckerHashMap = new HashMap<>();
            if (assessment.getSubjectiveChecker() != null) {
                subjectiveCheckerHashMap.put("quizTakenId", assessment.getSubjectiveChecker().getQuizTakenId());
                subjectiveCheckerHashMap.put("checkerId", assessment.getSubjectiveChecker().getCheckerId());
                subjectiveCheckerHashMap.put("startTime", assessment.getSubjectiveChecker().getStartTime());
            } else {
                subjectiveCheckerHashMap.put("quizTakenId", assessment.get_id());
                subjectiveCheckerHashMap.put("checkerId", Constant.getUId(getActivity()));
                subjectiveCheckerHashMap.put("startTime", (new Date()).getTime());
            }
            jsonParams.put("subjectiveChecker", subjectiveCheckerHashMap);


            // jsonObject is built only for the log line; the map itself is what gets sent.
            JSONObject jsonObject = new JSONObject(jsonParams);
            Log.d("jsonObject", jsonObject.toString());
            RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()),
                    userInfoModel.getLoginUserID().getLoginId(), jsonParams).enqueue(new Callback<AssignMeModel>() {
                @Override
                public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                    Log.d("Success", String.valueOf(response.body()));

                    if (response != null && response.body() != null) {
                        assignMeModel = response.body();
                        // ALREADY_ACCEPTED_BY_OTHER_CHECKER shows the server message,
                        // NO_RECORD_FOUND shows the code itself, and any other code proceeds to
                        // download. getErrorCode is dereferenced on every path, so the response
                        // must carry one.
                        if (assignMeModel != null
                                && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                            Toast.makeText(getActivity(), assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (!assignMeModel.getErrorCode().equalsIgnoreCase("NO_RECORD_FOUND")) {

                            // The position and the "download" flag travel with the assessment
                            // through DownloadService; the receiver uses them to find the row and
                            // to accept the progress intents.
                            assignMeModel.getAssessment().setPosition(index);
                            assignMeModel.getAssessment().setFlag("download");
                            assignMeModel.getAssessment().setDownloadStatus("Downloading...");

                            // The row views are kept in fields so the permission callback can
                            // start the same download later.
                            progressDialog = progressBar;
                            StudentCompletedListFragment.this.tvNotDownloaded = tvNotDownloaded;

                            if (Constant.checkPermission(getActivity())) {
                                if (assignMeModel.getAssessment().getSubjectiveChecker() != null
                                        && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null) {
                                    startDownload(assignMeModel.getAssessment(),
                                            assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(),
                                            progressDialog, StudentCompletedListFragment.this.tvNotDownloaded);
                                } else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile() != null) {
                                    startDownload(assignMeModel.getAssessment(),
                                            assignMeModel.getAssessment().getSubjectiveExamTakenFile(),
                                            progressDialog, StudentCompletedListFragment.this.tvNotDownloaded);
                                } else {
                                    Toast.makeText(getActivity(), "Student has not uploaded answer sheet",
                                            Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                    tvNotDownloaded.setText("Not Downloaded");
                                }
                            } else {
                                // The fragment-level request sends the result to this fragment's
                                // onRequestPermissionsResult, which then resumes from the stored
                                // fields.
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                            }

                        } else {
                            Toast.makeText(getContext(), assignMeModel.getErrorCode(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            tvNotDownloaded.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AssignMeModel> call, Throwable t) {
                    Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                }
            });
        }

    }

    private void startDownload(AssessmentModel assessment, String fileName,
                               ProgressBar progressBar, TextView tvNotDownloaded) {

        // The bar starts at 0 of 100 with the secondary track full; real progress is reported
        // through broadcasts rather than set here.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setSecondaryProgress(100);
        tvNotDownloaded.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tvNotDownloaded.setText("Please wait...");
        // The receiver acts only on assessments carrying this screen name, so downloads started
        // from other screens through the same service leave this list alone.
        assessment.setScreenName("COMPLETED_SCREEN");
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("download", assessment);
        intent.putExtra("fileName", fileName);
        getContext().startService(intent);
    }

    /**
     * Requesting through the activity sends the result to the activity's callback rather than to
     * this fragment's.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // On a grant, the stored assignMeModel and row views pick the file the same way as
        // onDownloadButtonClick. If neither file exists, nothing is started and no message is
        // shown.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment()
                        .getSubjectiveChecker().getCheckedSolution() != null) {
                    startDownload(assignMeModel.getAssessment(),
                            assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(), progressDialog,
                            tvNotDownloaded);
                } else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile() != null) {
                    startDownload(assignMeModel.getAssessment(),
                            assignMeModel.getAssessment().getSubjectiveExamTakenFile(), progressDialog, tvNotDownloaded);
                }
            } else {
                Toast.makeText(getContext(), "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // LocalBroadcastManager removes every registration of this receiver, so both actions stop
        // arriving.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    private void registerReceiver() {

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void registerCompletedReciever() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_COMPLETED);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress intents are handled only when flagged "download"; completion intents need
            // an "Assessment" extra.
            if (intent.getAction().equals(Constant.MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("download")) {
                final AssessmentModel assessment = (AssessmentModel) intent.getSerializableExtra("download");

                if (assessment != null && assessment.getScreenName() != null &&
                        assessment.getScreenName().equalsIgnoreCase("COMPLETED_SCREEN") &&
                        assessmentModels != null &&
                        assessmentModels.size() > 0) {
                    // At 100 % the item is replaced when its position is within the list and still
                    // holds that sheet, and marked as selected.
                    if (assessment.getProgress() == 100) {
                        // Constant.isAtItsPosition guards the write, so a list changed since the
                        // download started is not overwritten at the wrong index.
                        if (Constant.isAtItsPosition(assessmentModels, assessment))
                            assessmentModels.set(assessment.getPosition(), assessment);
                        // The selection and the last-action record are updated even when the row
                        // was not replaced.
                        studentAdapter.selectedPosition = assessment.getPosition();
                        studentAdapter.notifyDataSetChanged();
                        Constant.LastAssesmentAction(getActivity(), assessment);
                    } else {
                        // Partial progress replaces the item only when its position is within the
                        // list and still holds that sheet.
                        if (assessmentModels != null && assessmentModels.size() > 0 && Constant.isAtItsPosition(assessmentModels, assessment)) {
                            assessmentModels.set(assessment.getPosition(), assessment);
                        }
                        // The row redraw is posted 1.5 s later through the shared handler, using
                        // the position carried by the broadcast assessment.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                studentAdapter.notifyItemChanged(assessment.getPosition());

                            }
                        }, 1500);
                    }
                }
            } else if (intent.getAction().equals(Constant.MESSAGE_COMPLETED) && intent.getSerializableExtra("Assessment") != null) {
                // Reloads the list from page 1, so the newly completed sheet is shown.
                count = 1;
                apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
            }
        }
    };

    @Override
    public void uploadFile( AssessmentModel assessment, ProgressBar progressBar, TextView tvNotDownloaded,
                           int index, File file, TextView tvDownloadButton, TextView tvSendToStudent,
                           TextView tvMore) {

    }

}
