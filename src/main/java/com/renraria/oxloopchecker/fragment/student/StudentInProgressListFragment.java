/*
 * Shows the paged list of student answer sheets in the in-progress state for one quiz, and runs
 * the download, open, score, upload and send-to-student actions on each row. apiCall fetches pages
 * from batchByExam into the shared assessmentModels list, and ends it with a load-more placeholder
 * row whose tap asks for the next page through count. Download and score actions first claim the
 * sheet through assignMe, then start DownloadService or open ScoreActivity; uploadFile hands
 * checked sheets to UploadService. One broadcast receiver applies the resulting progress, score
 * and completion messages to the list, by each row's stored position or by _id. The In Progress
 * tab title follows the server total after a page load and the remaining row count after a
 * removal.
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

import androidx.annotation.NonNull;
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
import com.renraria.oxloopchecker.core.UploadService;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.ExamModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.ScoreModel;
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
 * As the StudentAdapter's click listener, the fragment receives every row button press, together
 * with that row's views and position, in the override methods below.
 */
public class StudentInProgressListFragment extends Fragment implements StudentAdapter.ClickListener {

    /**
     * Quiz whose sheets are listed; its quizId goes into every page request, so it must come from
     * the arguments before the first apiCall in onCreateView.
     */
    private AssessmentModel assessmentModel;
    /**
     * Supplies the institute id for page requests, the user fields for assignMe in the download
     * flow, and the user passed on to ScoreActivity.
     */
    private UserModel userModel;
    private RecyclerView rv_main;
    private LinearLayout ll_no_data;
    private LinearLayout ll_search;
    /**
     * Page counter for paging: refresh, search and a finished download from another tab reset it
     * to 1, load-more raises it before asking, and a failed load-more lowers it again. apiCall's
     * response reads a value of 1 as "replace the list" and anything higher as "append".
     */
    private int count;
    private StudentAdapter studentAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText searchView;
    /**
     * Rows given to the adapter, null until the first non-empty page arrives. The last element may
     * be a placeholder with isLoadMore set instead of a real sheet, and the receiver replaces or
     * removes elements in place.
     */
    private List<AssessmentModel> assessmentModels;
    /**
     * Points at the screen spinner or, during load-more, at the spinner of the tapped placeholder
     * row; apiCall's callbacks hide whichever one it points at when the answer comes.
     */
    private ProgressBar pb_dia;
    /**
     * This field and the other row views below are set from a download click that gets past
     * assignMe, so onRequestPermissionsResult can start the same download with them after a grant.
     */
    private TextView tvDownloadButton;
    private TextView tvNotDownloaded;
    private MappingUserInfoModel userInfoModel;
    /**
     * Last assignMe answer from the download flow, stored before any permission request is made
     * there; onRequestPermissionsResult reads its assessment to choose the file.
     */
    private AssignMeModel assignMeModel;
    /**
     * Same value as the literal passed to requestPermissions in the download flow, so that answer
     * lands in the matching case of onRequestPermissionsResult.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;
    private ProgressBar progressDialog;
    private TextView tvSendToStudent;
    private TextView tvMore;

    // To keep track the total items count
    private int totalCount = 0;

    private int pageNumber = 1;

    /**
     * Shared by the receiver to post single-row redraws 1.5 seconds after a progress step.
     */
    private Handler handler = new Handler();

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
        // Both models must be in the arguments: apiCall dereferences assessmentModel and userModel
        // with no null check.
        if (getArguments() != null) {
            assessmentModel = (AssessmentModel) getArguments().getSerializable("assessmentModel");
            userModel = (UserModel) getArguments().getSerializable("userModel");
            Log.d("assessmentModel",assessmentModel.toString());
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green);
        swipeRefreshLayout.setEnabled(true);
        // Pull-to-refresh waits 2 seconds, then reloads from page 1 unless
        // Constant.isDownloadingOrUploading reports a transfer in the list. Rows in transfer are
        // later updated by their stored list position, which a reload would no longer match.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh contents here
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.isDownloadingOrUploading(assessmentModels)) {
                            if (assessmentModels != null && assessmentModels.size() > 0) {
                                // The old rows are cleared and the adapter told at once, so they
                                // disappear before the new page arrives.
                                assessmentModels.clear();
                                studentAdapter.notifyDataSetChanged();
                            }
                            count = 1;
                            apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                        } else {
                            Toast.makeText(getContext(), "Can not refresh while downloading and uploading !!", Toast.LENGTH_SHORT).show();

                        }
                        // The refresh spinner stops in both cases, without waiting for the request
                        // to return.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000); // 2 seconds
            }
        });

        // Read before the first apiCall, which takes the role id, uid and login id from it.
        userInfoModel = Constant.getMappingUserInfoModel(getActivity());
        count = 1;
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");


        // Every edit, including clearing the box, sends a new page-1 request with the whole text
        // as query; an empty text sends no query field and gives back the unfiltered list.
        searchView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The same receiver object is registered under four actions, one call each; onDestroyView
        // removes it again with a single unregister.
        registerReceiver();
        registerScoreReciever();
        registerCompletedReciever();
        customMessageReciver();
        return view;
    }

    /**
     * Adds CUSTOM_MESSAGE, which the receiver uses to drop a sheet tagged for this tab.
     */
    private void customMessageReciver() {
        LocalBroadcastManager localBroadcastManager;
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.CUSTOM_MESSAGE);
        localBroadcastManager.registerReceiver(broadcastReceiver,intentFilter);
    }

    /**
     * Picks a branch by action, and for MESSAGE_PROGRESS by the flag extra, download or upload.
     * Position-based updates use the position stored in the broadcast's AssessmentModel, which was
     * set when that row's action started here.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Constant.MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("download")) {
                final AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("download");

                // A finished download started from the not-started or all tabs means the sheet has
                // moved into progress. The list is reloaded from page 1 instead of patching a row.
                if (assessmentPojo.getProgress() == 100 && assessmentPojo.getScreenName() != null&&
                        (assessmentPojo.getScreenName().equalsIgnoreCase("NOT_STARTED_SCREEN")
                                || assessmentPojo.getScreenName().equalsIgnoreCase("ALL_SCREEN"))) {
                    count = 1;
                    apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                } else if (assessmentModels != null && assessmentModels.size() > 0 &&
                        assessmentPojo != null && assessmentPojo.getScreenName()!=null &&assessmentPojo.getScreenName().equalsIgnoreCase("INPROGRESS_SCREEN")) {
                    // A finished download on this tab replaces the row, selects it in the adapter
                    // and records it as the last assessment acted on.
                    if (assessmentPojo.getProgress() == 100) {
                        if (Constant.isAtItsPosition(assessmentModels, assessmentPojo))
                            assessmentModels.set(assessmentPojo.getPosition(), assessmentPojo);
                        studentAdapter.selectedPosition = assessmentPojo.getPosition();
                        studentAdapter.notifyDataSetChanged();
                        Constant.LastAssesmentAction(getActivity(),assessmentPojo);
                    } else {

                        // A partial step replaces the row at once but redraws only that row, 1.5
                        // seconds later, through the shared handler.
                        if (assessmentModels != null && assessmentModels.size() > 0 &&
                                Constant.isAtItsPosition(assessmentModels, assessmentPojo)) {
                            assessmentModels.set(assessmentPojo.getPosition(), assessmentPojo);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                studentAdapter.notifyItemChanged(assessmentPojo.getPosition());
                            }
                        }, 1500);
                    }
                }
            } else if(intent.getAction().equals(Constant.MESSAGE_SCORE)) {
                // The score broadcast carries the assessment with the position set in
                // onScoreUpdated. The size check stops an out-of-range position from replacing
                // anything, but the selection and refresh still happen.
                ScoreModel scoreModel = (ScoreModel) intent.getSerializableExtra("scoreUpdated");
                if (scoreModel != null && scoreModel.getAssessment() != null) {
                    if (assessmentModels != null && assessmentModels.size() > 0) {
                        if (assessmentModels.size() > scoreModel.getAssessment().getPosition())
                            assessmentModels.set(scoreModel.getAssessment().getPosition(), scoreModel.getAssessment());
                        studentAdapter.selectedPosition = scoreModel.getAssessment().getPosition();
                        studentAdapter.notifyDataSetChanged();
                    }
                    Constant.LastAssesmentAction(getActivity(),scoreModel.getAssessment());

                }
            } else if (intent.getAction().equals(Constant.MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("upload")) {
                // Upload progress reads its assessment from the upload extra, set up in
                // uploadFile.
                final AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("upload");

                if (assessmentModels != null && assessmentModels.size() > 0) {
                    if (Constant.isAtItsPosition(assessmentModels, assessmentPojo))
                        assessmentModels.set(assessmentPojo.getPosition(), assessmentPojo);
                    // The row is selected and recorded only when the upload reports 100 with
                    // status "Complete"; any other state counts as a step and is redrawn after 1.5
                    // seconds.
                    if (assessmentPojo.getProgress() == 100  && assessmentPojo.getDownloadStatus().equals("Complete")) {
                        studentAdapter.selectedPosition = assessmentPojo.getPosition();
                        studentAdapter.notifyDataSetChanged();
                        Constant.LastAssesmentAction(getActivity(),assessmentPojo);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                studentAdapter.notifyItemChanged(assessmentPojo.getPosition());
                            }
                        }, 1500);
                    }
                }
            } else if(intent.getAction().equals(Constant.MESSAGE_COMPLETED) && intent.getSerializableExtra("Assessment") != null) {
                // Completed sheets are found by _id rather than position, so any index works, and
                // the loop stops at the first match. Example: with 3 rows where row 1 matches, the
                // list drops to 2 rows and the tab reads "In Progress (2)".
                final AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("Assessment");
                for (int i = 0; assessmentModels != null && i< assessmentModels.size(); i++) {
                    if(assessmentModels.get(i).get_id() != null && assessmentModels.get(i).get_id().equals(assessmentPojo.get_id())) {
                        assessmentModels.remove(i);
                        studentAdapter.notifyItemRemoved(i);
                        // Tab index 2 holds the in-progress label, and here it shows the rows
                        // left, not the server total.
                        if (((StudentTabsActivity) getActivity()) != null && ((StudentTabsActivity) getActivity()).tabLayout != null) {
                            ((StudentTabsActivity) getActivity()).tabLayout.getTabAt(2).setText("In Progress (" + assessmentModels.size() + ")");
                        }
                        // After the last row goes, the empty view replaces both the list and the
                        // search box.
                        if(assessmentModels.size() == 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            rv_main.setVisibility(View.GONE);
                            ll_search.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            } else if(intent.getAction().equals(Constant.CUSTOM_MESSAGE)) {
                // Same removal as the completed branch, but only for sheets tagged with the
                // in-progress screen name; messages tagged for other tabs are ignored.
                AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("assessmentPojo");
                if(assessmentPojo.getScreenName()!= null && assessmentPojo.getScreenName().equalsIgnoreCase("INPROGRESS_SCREEN")) {
                    for (int i = 0; assessmentModels != null && i< assessmentModels.size(); i++) {
                        if(assessmentModels.get(i).get_id() != null && assessmentModels.get(i).get_id().equals(assessmentPojo.get_id())) {
                            assessmentModels.remove(i);
                            studentAdapter.notifyItemRemoved(i);
                            if (((StudentTabsActivity) getActivity()) != null && ((StudentTabsActivity) getActivity()).tabLayout != null) {
                                ((StudentTabsActivity) getActivity()).tabLayout.getTabAt(2).setText("In Progress (" + assessmentModels.size() + ")");
                            }
                            if(assessmentModels.size() == 0) {
                                ll_no_data.setVisibility(View.VISIBLE);
                                rv_main.setVisibility(View.GONE);
                                ll_search.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Starts a fresh page-1 search, hiding both the list and the empty view so only the spinner
     * shows until apiCall's response shows one of them again.
     */
    private void filter(String text) {
        // Load More lends pb_dia a row's spinner; a search shows the screen's own again
        pb_dia = getView().findViewById(R.id.pb_dia);
        pb_dia.setVisibility(View.VISIBLE);
        rv_main.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        count = 1;
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, text);
    }


    /**
     * Requests one page of in-progress sheets for the quiz and merges it into assessmentModels.
     * The body nests assessment.quizId, user paging fields with role and uid, inst._id, the
     * IN_PROGRESS status and an optional query. Whether the page replaces or extends the list
     * depends on count, not on the page argument.
     */
    public void apiCall(int page, int pageSize, final String query) {

        HashMap<String, Object> jsonObject = new HashMap<>();

        HashMap<String, Object> assessmentObj = new HashMap<>();
        assessmentObj.put("quizId", assessmentModel.getQuizId());
        jsonObject.put("assessment", assessmentObj);

        HashMap<String, Object> userObj = new HashMap<>();
        userObj.put("pageSize", pageSize);
        userObj.put("roleid", userInfoModel.getRoleid());
        userObj.put("_id", userInfoModel.getUid());
        userObj.put("pageNumber", page);
        jsonObject.put("user", userObj);

        HashMap<String, Object> instObj = new HashMap<>();
        instObj.put("_id", userModel.getInst_id());
        jsonObject.put("inst", instObj);

        jsonObject.put("tempStr", "IN_PROGRESS");
        // A null or empty query leaves the field out, which gives the unfiltered list.
        if (query != null && !query.equalsIgnoreCase("")) {
            jsonObject.put("query", query);
        }

        // The login id is sent twice: once turned into the auth value by Constant.getAuth and once
        // as its own argument.
        Call<ExamModel> call = RestClient.restApi.batchByExam(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonObject);
        call.enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {

                ExamModel body = response.body();

                // A missing body or an empty page takes the else branch, so totalCount and the
                // rows keep their earlier values.
                if(body != null && body.getAssessmentList() != null && body.getAssessmentList().size() > 0) {
                    // Storing total items count to variable
                    totalCount = response.body().getUser().getCount();

                    // Clearing data on swipeToRefreshLayout or search
                    if (count == 1 && assessmentModels != null) {
                        assessmentModels.clear();
                        studentAdapter.notifyDataSetChanged();
                    }

                    // On the first load, or after the clear above, the response's own list object
                    // becomes assessmentModels, and the adapter built below is given that same
                    // object.
                    if (assessmentModels == null || assessmentModels.size() == 0) {
                        assessmentModels = response.body().getAssessmentList();
                    } else {
                        // Later pages are added only when the last row is the load-more
                        // placeholder; it is removed first so it can be put back at the end if
                        // more remain.
                        if (assessmentModels.size() > 0 && assessmentModels.get(assessmentModels.size() - 1).isLoadMore()) {
                            assessmentModels.remove(assessmentModels.size() - 1);
                            assessmentModels.addAll(response.body().getAssessmentList());
                        }
                    }

                    // Example: with a server count of 25 and 10 sheets per page, page 1 gives 10
                    // rows plus a placeholder (11), page 2 gives 20 plus a placeholder (21), and
                    // page 3 gives 25 with no placeholder, since 25 is not more than 25.
                    if (totalCount > assessmentModels.size()) {
                        AssessmentModel temp = new AssessmentModel();
                        temp.setLoadMore(true);
                        assessmentModels.add(temp);
                    }

                    // Page 1, or a missing adapter, builds a new adapter with the response's user;
                    // later pages only refresh the existing one.
                    if (studentAdapter != null && count > 1) {
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        studentAdapter = new StudentAdapter(getActivity(), assessmentModels, response.body().getUser(), StudentInProgressListFragment.this);
                        rv_main.setAdapter(studentAdapter);
                    }

                    ll_no_data.setVisibility(View.GONE);
                    rv_main.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.VISIBLE);
                } else {
                    // With a query the search box stays visible above the empty view, so the text
                    // can still be edited.
                    if(query != null && !query.equalsIgnoreCase("")) {
                        ll_search.setVisibility(View.VISIBLE);
                    }
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }

                // The tab shows the server total rather than the row count, and an empty page
                // leaves the previous total.
                if (((StudentTabsActivity) getContext()) != null && ((StudentTabsActivity) getContext()).tabLayout != null) {
                    ((StudentTabsActivity) getContext()).tabLayout.getTabAt(2).setText("In Progress (" + totalCount + ")");
                }
                // Hides whichever spinner pb_dia points at, the screen's own or a placeholder
                // row's.
                pb_dia.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:"+t.getMessage());
                // A failed load-more gives its page number back and shows its row again; a failed
                // first page shows the no-data view, as an empty answer does.
                if (page > 1) {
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

    // ItemClickListener
    @Override
    public void onItemClick(ProgressBar progressBar) {
        // Placeholder tap: the -1 leaves the placeholder out of the row count. With 25 total and
        // 20 sheets plus the placeholder, 25 > 20 holds, so count goes to 3 and page 3 is asked
        // for with the current search text.
        if(totalCount > assessmentModels.size() - 1) {
            this.pb_dia = progressBar;
            this.pb_dia.setVisibility(View.VISIBLE);
            apiCall(++count, Constant.PAGE_SIZE, searchView.getText().toString());
        }
    }

    /**
     * The row's main button has two roles, told apart by its label: "Tap to Open" opens the local
     * copy, and any other label claims the sheet through assignMe and then downloads it.
     */
    @Override
    public void onDownloadButtonClick(TextView btn, final TextView tvNotDownload, final ProgressBar  progressBar, final int position, AssessmentModel assessmentModel, final TextView sendToStudentsBtn, final TextView moreBtn) {

        if (btn.getText().toString().equalsIgnoreCase("Tap to Open")) {
            // When the checker already holds a checked solution, that copy is opened instead of
            // the student's original file.
            String fullFilePath = (assessmentModel.getSubjectiveChecker() != null
                    && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) ?
                    assessmentModel.getSubjectiveChecker().getCheckedSolution() : assessmentModel.getSubjectiveExamTakenFile();
            if (!Constant.isFileExistInStorage(fullFilePath, getContext())) {
                Toast.makeText(getContext(), "File doesn't exists!!", Toast.LENGTH_SHORT).show();
            } else {
                // code for reading downloaded file
                String filepath = null;
                try {
                    // The path is the cache directory plus OxloopChecker/<name>.pdf; if the
                    // canonical path cannot be read, filepath stays null and is passed on as it
                    // is.
                    filepath = getActivity().getCacheDir().getCanonicalPath() + "/OxloopChecker/" + fullFilePath + ".pdf";
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Tagging screen name and position lets later broadcasts about this sheet reach
                // the receiver's in-progress branches at this row.
                assessmentModel.setScreenName("INPROGRESS_SCREEN");
                assessmentModel.setPosition(position);
                Constant.openDocInPdfTron(getContext(), filepath, assessmentModel);
            }
            // Selection and last-action recording happen whether or not the file was found.
            studentAdapter.selectedPosition = position;
            studentAdapter.notifyDataSetChanged();
            Constant.LastAssesmentAction(getActivity(),assessmentModel);
        } else {

            HashMap<String, Object> jsonObject = new HashMap<>();
            HashMap<String, Object> userObj = new HashMap<>();
            userObj.put("loginId", userModel.getLoginId());
            userObj.put("roleid", userModel.getRoleid());
            userObj.put("_id", userModel.get_id());
            jsonObject.put("user", userObj);

            HashMap<String, Object> instObj = new HashMap<>();
            instObj.put("_id", assessmentModel.getInst_id());
            jsonObject.put("inst", instObj);

            // An existing checker record is sent back unchanged. Otherwise a new one is made from
            // this user's uid, the sheet's _id and the current time in milliseconds as the start.
            HashMap<String, Object> subjectiveChecker = new HashMap<>();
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

            Call<AssignMeModel> call = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), jsonObject);
            call.enqueue(new Callback<AssignMeModel>() {
                @Override
                public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                    Log.d("Success",String.valueOf(response.body()));
                    if(response!=null && response.body() != null) {
                        assignMeModel = response.body();
                        // Taken by another checker: only the server's message is shown, and the
                        // row stays as it was.
                        if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                            Toast.makeText(getActivity(),assignMeModel.getMessage(),Toast.LENGTH_SHORT).show();
                        } else {
                            // No record: the row's spinner and status text are hidden and its
                            // action buttons shown again.
                            if(assignMeModel.getErrorCode().equalsIgnoreCase("NO_RECORD_FOUND")) {
                                Toast.makeText(getContext(), assignMeModel.getErrorCode(), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                tvNotDownload.setVisibility(View.GONE);
                                btn.setVisibility(View.VISIBLE);
                                sendToStudentsBtn.setVisibility(View.VISIBLE);
                                moreBtn.setVisibility(View.VISIBLE);
                            }else {
                                // The assessment returned by the server, not the clicked one, is
                                // what gets downloaded; it carries the row position and the
                                // download flag its broadcasts will need.
                                assignMeModel.getAssessment().setPosition(position);
                                assignMeModel.getAssessment().setFlag("download");
                                assignMeModel.getAssessment().setDownloadStatus("Downloading...");
                                // The row views are kept in fields so that a permission grant
                                // arriving later can start this same download.
                                progressDialog = progressBar;
                                tvNotDownloaded = tvNotDownload;
                                tvDownloadButton = btn;
                                tvSendToStudent = sendToStudentsBtn;
                                tvMore = moreBtn;
                                if (Constant.checkPermission(getActivity())) {
                                    if (assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null) {
                                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                                    } else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile() !=null) {
                                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                                    } else {
                                        // Neither file exists: a message is shown, the spinner
                                        // hidden and the label reset, while the action buttons
                                        // stay hidden.
                                        Toast.makeText(getActivity(),"Student has not uploaded answer sheet",Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(View.GONE);
                                        tvNotDownload.setText("Not Downloaded");
                                    }
                                } else {
                                    // Fragment.requestPermissions sends the answer to this
                                    // fragment's onRequestPermissionsResult, where the literal 1
                                    // matches PERMISSION_REQUEST_CODE.
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AssignMeModel> call, Throwable t) {
                    Log.e("OXCHECKER : ", "Failure:"+t.getMessage());
                }
            });
        }
    }

    @Override
    public void onSendToStudentClick(AssessmentModel assessmentModel, int position) {
        if (assessmentModel.getSubjectiveChecker() != null) {
            if(assessmentModel.getSubjectiveChecker().getCheckedSolution() != null && Constant.isFileExistInStorage(assessmentModel.getSubjectiveChecker().getCheckedSolution(), getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Upload Checked Sheet or Delete Checked Sheet")
                        .setCancelable(false)
                        .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                //Creating dialog box
                android.app.AlertDialog dialog = builder.create();
                dialog.setTitle("Checked sheet is not uploaded");
                dialog.show();
            } else if (Constant.isFileExistInStorage(assessmentModel.getSubjectiveExamTakenFile(), getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Upload Checked Sheet or Delete Checked Sheet")
                        .setCancelable(false)
                        .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                //Creating dialog box
                android.app.AlertDialog dialog = builder.create();
                dialog.setTitle("Checked sheet is not uploaded");
                dialog.show();
            } else if (assessmentModel.getSubjectiveChecker().getCheckedSolution() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("If you continue then you wont be able to assess this again.")
                        .setTitle(R.string.dialog_title)
                        .setCancelable(false)
                        .setPositiveButton("Continue",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        sendToStudentApi(assessmentModel,position);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Action for "Cancel".
                                        dialog.dismiss();
                                    }
                                });
                //Creating dialog box
                android.app.AlertDialog dialog = builder.create();
                dialog.setTitle("Checked sheet is not uploaded");
                dialog.show();
            } else {
                if(assessmentModel.getSubjectiveChecker().getObtainedMarks() == null) {
                    assessmentModel.getSubjectiveChecker().setObtainedMarks("0.0");
                    sendToStudentApi(assessmentModel,position);
                } else {
                    sendToStudentApi(assessmentModel,position);
                }
            }
        } else {
            // With no checker record there is nothing checked to send, so only a notice is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Checked Sheet not uploaded. Please upload the same before sending to student.")
                    .setCancelable(false)
                    .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            //Creating dialog box
            android.app.AlertDialog dialog = builder.create();
            dialog.setTitle("Attention!");
            dialog.show();
        }
    }

    /**
     * Both the confirmation dialog and the adapter's sendToStudentApiCall end here; the request
     * itself is built by Constant.SendToStudent.
     */
    private void sendToStudentApi(AssessmentModel assessmentModel, int position) {
        Constant.SendToStudent(assessmentModel,position,userInfoModel,getActivity());
    }

    @Override
    public void onScoreUpdated(AssessmentModel assessmentModel,int position) {
        HashMap<String, Object> jsonObject = new HashMap<>();

        HashMap<String, Object> userObj = new HashMap<>();
        userObj.put("loginId",Constant.getUserId(getActivity()));
        userObj.put("roleid",Constant.getMappingUserInfoModel(getActivity()).getRoleid());
        userObj.put("_id", Constant.getMappingUserInfoModel(getActivity()).getUid());
        jsonObject.put("user", userObj);

        HashMap<String, Object> instObj = new HashMap<>();
        instObj.put("_id", assessmentModel.getInst_id());
        jsonObject.put("inst", instObj);

        HashMap<String, Object> subjectiveChecker = new HashMap<>();
        // quizTakenId is left out when the sheet has no id; checkerId and startTime are always
        // sent.
        if (assessmentModel.get_id() != null)
            subjectiveChecker.put("quizTakenId", assessmentModel.get_id());
        subjectiveChecker.put("checkerId", Constant.getUId(getActivity()));
        subjectiveChecker.put("startTime",new Date().getTime());
        jsonObject.put("subjectiveChecker", subjectiveChecker);

        // The JSONObject only serves the log line; the HashMap is what the request sends.
        JSONObject jsonObj = new JSONObject(jsonObject);
        Log.d("jsonObject",jsonObj.toString());

        // The position is stored before the call so it travels with the assessment to
        // ScoreActivity; the receiver's score branch picks its row by this stored position.
        assessmentModel.setPosition(position);
        Call<AssignMeModel> call = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()),userInfoModel.getLoginUserID().getLoginId(),jsonObject);
        call.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success",String.valueOf(response.body()));
                if(response!=null && response.body() != null) {

                    AssignMeModel model = response.body();
                    //getting single record in response body
                    if(model != null && model.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                        Toast.makeText(getActivity(),model.getMessage(),Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), ScoreActivity.class);
                        intent.putExtra("assessmentModel", assessmentModel);
                        intent.putExtra("userModel", userModel);
                        intent.putExtra("assignMeModel", model);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:"+t.getMessage());
            }
        });
    }

    @Override
    public void sendToStudentApiCall(AssessmentModel assessmentPojo,int pos) {
        sendToStudentApi(assessmentPojo,pos);
    }

    @Override
    public void uploadFile(AssessmentModel assessmentModel, ProgressBar progress, TextView tvNotDownload, int position, File pathFile, TextView btn, TextView sendToStudentsBtn, TextView moreBtn) {
        progress.setProgress(0);
        progress.setMax(100);
        progress.setSecondaryProgress(100);
        tvNotDownload.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.GONE);
        sendToStudentsBtn.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        tvNotDownload.setText("Please wait...");
        assessmentModel.setPosition(position);
        assessmentModel.setFlag("upload");
        assessmentModel.setDownloadStatus("Uploading...");
        // If the file's canonical path cannot be read, the exception is only printed, no service
        // starts, and the row stays on "Please wait...".
        try {
            startUpload(assessmentModel, pathFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the file to the service as its canonical path string, under reqFileName, together
     * with the assessment.
     */
    private void startUpload(AssessmentModel assessmentModel, File pathFile) throws IOException {
        Intent serviceIntent = new Intent(getActivity(), UploadService.class);
        serviceIntent.putExtra("upload",assessmentModel);
        serviceIntent.putExtra("reqFileName", pathFile.getCanonicalPath());
        getActivity().startService(serviceIntent);

    }


    /**
     * Shows the same busy state as uploads. The screen name set here is what the receiver checks
     * to treat this sheet's download progress as belonging to this tab.
     */
    private void startDownload(AssessmentModel assessmentModel,String fileName, ProgressBar progressBar, TextView tvNotDownload, TextView btn, TextView sendToStudentsBtn, TextView moreBtn) {
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setSecondaryProgress(100);
        progressBar.setVisibility(View.VISIBLE);
        tvNotDownload.setText("Please wait...");
        tvNotDownload.setVisibility(View.VISIBLE);
        btn.setVisibility(View.GONE);
        sendToStudentsBtn.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);
        assessmentModel.setScreenName("INPROGRESS_SCREEN");
        //Intent to start download
        Intent serviceIntent = new Intent(getActivity(), DownloadService.class);
        //Embed Pojo in intent to retrieve it in service class
        serviceIntent.putExtra("download",assessmentModel);
        serviceIntent.putExtra("fileName", fileName);
        getContext().startService(serviceIntent);
    }

    //******************************permissions module***********************************

    public void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // On a grant, repeats the file choice from onDownloadButtonClick using the saved claim and
        // row views; if neither file is set, nothing starts and no message shows.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    //Yes permission granted
                    if(assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null) {
                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                    } else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile()!= null) {
                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                    }
                } else {
                    Toast.makeText(getContext(), "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // LocalBroadcastManager drops every filter registered for this receiver in one call, which
        // covers all four registrations made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * This method and the two after it each add one action for the shared receiver, in the order
     * progress, score, completed.
     */
    private void registerReceiver(){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }
    private void registerScoreReciever(){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_SCORE);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }
    private void registerCompletedReciever(){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_COMPLETED);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }
}
