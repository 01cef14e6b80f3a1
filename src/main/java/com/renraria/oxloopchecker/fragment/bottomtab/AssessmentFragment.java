/*
 * Lists the answer sheets the signed-in checker can assess, one server page at a time with search,
 * and handles each row's actions through the StudentAdapter click callbacks. apiCall fetches a
 * page and merges it into assessmentModels, which the adapter also holds. While the server's count
 * is larger than the rows held, a load-more placeholder row goes at the end, and count records the
 * last page asked for. Row actions claim a sheet with assignMe before they start DownloadService,
 * open ScoreActivity or send marks; uploads start UploadService directly. Progress and score
 * results come back as local broadcasts, which the receiver applies to the list using the row
 * position stored in each model.
 */
package com.renraria.oxloopchecker.fragment.bottomtab;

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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.activity.FilesActivity;
import com.renraria.oxloopchecker.activity.ScoreActivity;
import com.renraria.oxloopchecker.adapter.StudentAdapter;
import com.renraria.oxloopchecker.core.DownloadService;
import com.renraria.oxloopchecker.core.UploadService;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.ExamModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.ScoreModel;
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
 * Receives the row callbacks of StudentAdapter; the adapter is built with this fragment as its
 * listener in apiCall.
 */
public class AssessmentFragment extends Fragment implements StudentAdapter.ClickListener {
    private RecyclerView rv_main;
    private LinearLayout ll_search, ll_no_data;
    /**
     * pb_dia first points at the layout's spinner, but Load More points it at the row's own bar so
     * the page response hides that bar; filter looks up the layout spinner again.
     */
    private ProgressBar progressDialog, pb_dia;
    /**
     * The most recent successful claim response, kept so the permission callback can start the
     * same download after the user grants access.
     */
    private AssignMeModel assignMeModel;
    /**
     * Views of the row whose download waits on the permission prompt; onRequestPermissionsResult
     * passes them to startDownload.
     */
    private TextView tvDownloadButton, tvSendToStudent, tvMore;
    private TextView tvNotDownloaded;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private AssessmentModel assessmentModel;
    private MappingUserInfoModel userInfoModel;
    /**
     * Created with the looper of the thread that builds the fragment; it delays per-row refreshes
     * from the broadcast receiver.
     */
    private Handler handler = new Handler();
    /**
     * The same list object is handed to the adapter on page one, so changes made here show up
     * after a notify call; it stays null until the first non-empty page arrives.
     */
    private List<AssessmentModel> assessmentModels;
    private StudentAdapter studentAdapter;
    private EditText searchView;
    /**
     * totalCount is the server's total for the query, read from the response user; count is the
     * page number last asked for, and Load More increments it.
     */
    private int totalCount, count;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment, container, false);
        rv_main = view.findViewById(R.id.rv_main);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        pb_dia = view.findViewById(R.id.pb_dia);
        ll_search = view.findViewById(R.id.ll_search);
        searchView = view.findViewById(R.id.searchView);
        // Rows are stacked vertically with a divider between them.
        rv_main.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_main.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView tvFiles = toolbar.findViewById(R.id.tv_files);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Assessment");
        searchView.setHint("Search Student name");
        tvFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FilesActivity.class);
                startActivity(intent);
            }
        });

        // The model arrives serialized under "assessmentModel"; it is only logged here, so the
        // list does not depend on it.
        if (getArguments() != null) {
            assessmentModel = (AssessmentModel) getArguments().getSerializable("assessmentModel");
            Log.d("assessmentModel", assessmentModel.toString());
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary
                , R.color.green);
        swipeRefreshLayout.setEnabled(true);
        // A pull refresh waits 2000 ms, then reloads from page one unless a transfer is running,
        // and stops the spinner in either case.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A reload replaces every row, which would drop the positions that running
                        // download or upload broadcasts still point at, so it is refused while any
                        // transfer is in progress.
                        if (!Constant.isDownloadingOrUploading(assessmentModels)) {
                            if (assessmentModels != null && assessmentModels.size() > 0) {
                                assessmentModels.clear();
                                studentAdapter.notifyDataSetChanged();
                            }
                            // Resetting to page one makes the response handler clear the list and
                            // build a new adapter instead of appending.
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

        // apiCall reads the login id, role and institute from this model, so it has to be loaded
        // before the first request below.
        userInfoModel = Constant.getMappingUserInfoModel(getActivity());
        count = 1;
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
        // Each edit runs filter, which requests page one with the full current text; there is no
        // debounce, so each keystroke sends one request.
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

        // Both helpers register the same receiver object, so it gets progress, custom and score
        // broadcasts.
        registerReceiver();
        registerScoreReciever();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // LocalBroadcastManager removes every filter added for this receiver, which covers both
        // registrations above.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Builds the list request body. count is set to the page asked for, so a first page (a search
     * or refresh) replaces the list rather than being appended to it.
     */
    public void apiCall(int pageIndex, int pageSize, String searchKey) {
        // Body shape: user carries paging and identity, inst carries the institute id, query
        // limits results to uploaded sheets, and queryKey carries the search text.
        HashMap<String, Object> mainMap = new HashMap<>();
        HashMap<String, Object> userHashMap = new HashMap<>();
        userHashMap.put("_id", userInfoModel.get_id());
        userHashMap.put("inst_id", userInfoModel.getInst_id());
        userHashMap.put("pageSize", pageSize);
        userHashMap.put("pageNumber", pageIndex);
        userHashMap.put("loginId", userInfoModel.getLoginUserID().getLoginId());
        userHashMap.put("roleid", userInfoModel.getRoleid());
        mainMap.put("user", userHashMap);
        HashMap<String, Object> instHashMap = new HashMap<>();
        instHashMap.put("_id", userInfoModel.getInst_id());
        mainMap.put("inst", instHashMap);
        mainMap.put("query", "ONLY_UPLOADED");
        // A null or empty search key is sent as "", so the key is always present.
        if (searchKey != null && !searchKey.equalsIgnoreCase("")) {
            mainMap.put("queryKey", searchKey);
        } else {
            mainMap.put("queryKey", "");
        }
        // Stored before the call so the response handler can tell a first page from a later one.
        count = pageIndex;
        // Retrofit runs the call in the background and delivers onResponse or onFailure on the
        // main thread, where the views below are changed.
        Call<ExamModel> call = RestClient.restApi.assessmentUserList(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), mainMap);
        call.enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {
                Log.d("Success", response.message());
                ExamModel examModel = response.body();
                // A null body, a missing list or an empty list all lead to the no-data branch,
                // even for later pages.
                if (examModel != null && examModel.getAssessmentList() != null && examModel.getAssessmentList().size() > 0) {
                    totalCount = response.body().getUser().getCount();
                    // Page one clears the current rows; the list is then empty, so the else branch
                    // below replaces it with the response list.
                    if (count == 1) {
                        if (assessmentModels != null) {
                            assessmentModels.clear();
                            studentAdapter.notifyDataSetChanged();
                        }
                    }
                    // A later page is added only when the last row is the load-more placeholder,
                    // which is removed first; otherwise the new rows are not added. Example: total
                    // 25, page size 10 gives 10 rows plus the placeholder, then 20 plus the
                    // placeholder, then 25 with no placeholder.
                    if (assessmentModels != null && assessmentModels.size() != 0) {
                        if (assessmentModels.size() > 0 && assessmentModels.get(assessmentModels.size() - 1).isLoadMore()) {
                            assessmentModels.remove(assessmentModels.size() - 1);
                            assessmentModels.addAll(response.body().getAssessmentList());
                        }
                    } else {
                        // The response's own list becomes the working list and, below, the
                        // adapter's list.
                        assessmentModels = response.body().getAssessmentList();
                    }

                    // The placeholder is an empty model flagged as load more; the adapter shows it
                    // as the Load More row.
                    if (totalCount > assessmentModels.size()) {
                        AssessmentModel assessmentModel = new AssessmentModel();
                        assessmentModel.setLoadMore(true);
                        assessmentModels.add(assessmentModel);
                    }

                    // Later pages reuse the adapter and rebind. Page one always builds a new
                    // adapter, because it carries the response user.
                    if (studentAdapter != null && count > 1) {
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        studentAdapter = new StudentAdapter(getActivity(), assessmentModels, response.body().getUser(), AssessmentFragment.this);
                        rv_main.setAdapter(studentAdapter);

                    }
                    ll_no_data.setVisibility(View.GONE);
                    rv_main.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.VISIBLE);
                } else {
                    // After a search that finds nothing, the search bar stays visible so the query
                    // can be changed; without a search key its visibility is left alone.
                    if (searchKey != null && !searchKey.equalsIgnoreCase("")) {
                        ll_search.setVisibility(View.VISIBLE);
                    }
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                pb_dia.setVisibility(View.GONE);
            }

            // A failure shows the rows held, or the no-data view; a failed later page is asked
            // for again by the next Load More.
            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                if (pageIndex > 1) {
                    count--;
                }
                boolean hasRows = assessmentModels != null && assessmentModels.size() > 0;
                rv_main.setVisibility(hasRows ? View.VISIBLE : View.GONE);
                ll_no_data.setVisibility(hasRows ? View.GONE : View.VISIBLE);
                pb_dia.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up the layout spinner again because Load More may have pointed pb_dia at a row's bar,
     * then hides both content views while the search runs.
     */
    private void filter(String searchKey) {
        pb_dia = getView().findViewById(R.id.pb_dia);
        pb_dia.setVisibility(View.VISIBLE);
        rv_main.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        // A search always starts from page one, so earlier rows are replaced.
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, searchKey);
    }

    /**
     * Registers for transfer progress and for the custom update message.
     */
    private void registerReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_PROGRESS);
        intentFilter.addAction(Constant.CUSTOM_MESSAGE);
        bManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Registers the same receiver for score updates.
     */
    private void registerScoreReciever() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.MESSAGE_SCORE);
        bManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * One receiver handles download progress, upload progress, score updates and the custom
     * message, telling them apart by action and, for progress, by the "flag" extra. Each payload
     * model carries the row position it was created for.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A download update carries its row position in the model. The set is skipped when
            // that position is past the list or holds another sheet (the list was searched since).
            // Progress 100 rebinds every row and records the last action. Other progress values
            // refresh just that row after 1500 ms.
            if (intent.getAction().equals(Constant.MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("download")) {
                final AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("download");
                if (assessmentModels != null && assessmentModels.size() > 0) {
                    if (Constant.isAtItsPosition(assessmentModels, assessmentPojo)) {
                        assessmentModels.set(assessmentPojo.getPosition(), assessmentPojo);
                    }
                    if (assessmentPojo.getProgress() == 100) {
                        studentAdapter.selectedPosition = assessmentPojo.getPosition();
                        studentAdapter.notifyDataSetChanged();
                        Constant.LastAssesmentAction(getActivity(), assessmentPojo);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                studentAdapter.notifyItemChanged(assessmentPojo.getPosition());
                            }
                        }, 1500);
                    }
                }
            } else if (intent.getAction().equals(Constant.MESSAGE_PROGRESS) && intent.getStringExtra("flag").equals("upload")) {
                // Upload updates follow the download rules, except that the full rebind also needs
                // the status "Complete" as well as progress 100.
                AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("upload");
                if (assessmentModels != null && assessmentModels.size() > 0) {
                    if (Constant.isAtItsPosition(assessmentModels, assessmentPojo)) {
                        assessmentModels.set(assessmentPojo.getPosition(), assessmentPojo);
                    }
                    if (assessmentPojo.getProgress() == 100 && assessmentPojo.getDownloadStatus().equals("Complete")) {
                        studentAdapter.selectedPosition = assessmentPojo.getPosition();
                        studentAdapter.notifyDataSetChanged();
                        Constant.LastAssesmentAction(getActivity(), assessmentPojo);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                studentAdapter.notifyItemChanged(assessmentPojo.getPosition());
                            }
                        }, 1500);
                    }
                }
            } else if (intent.getAction().equals(Constant.MESSAGE_SCORE)) {
                // Sent with a ScoreModel whose assessment holds the updated row; a null extra is
                // ignored.
                ScoreModel scoreUpdateModel = (ScoreModel) intent.getSerializableExtra("scoreUpdated");
                if (scoreUpdateModel != null) {
                    if (assessmentModels != null && assessmentModels.size() > 0) {
                        // The updated assessment is written back at the position stored in it when
                        // the score screen was opened, if that row still holds it.
                        if (Constant.isAtItsPosition(assessmentModels, scoreUpdateModel.getAssessment())) {
                            assessmentModels.set(scoreUpdateModel.getAssessment().getPosition(), scoreUpdateModel.getAssessment());
                        }
                        // The selection and rebind happen even when the write-back was skipped.
                        studentAdapter.selectedPosition = scoreUpdateModel.getAssessment().getPosition();
                        studentAdapter.notifyDataSetChanged();
                    }
                    // The last action is recorded even when no rows are loaded.
                    Constant.LastAssesmentAction(getActivity(), scoreUpdateModel.getAssessment());
                }
            } else if (intent.getAction().equals(Constant.CUSTOM_MESSAGE)) {
                // The custom message is written back after checking only the size: any row inside
                // the list is replaced, without checking that it holds the same sheet.
                AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("assessmentPojo");
                if (assessmentModels != null && assessmentModels.size() > 0) {
                    if (assessmentModels.size() > assessmentPojo.getPosition()) {
                        assessmentModels.set(assessmentPojo.getPosition(), assessmentPojo);
                    }
                    studentAdapter.selectedPosition = assessmentPojo.getPosition();
                    // The list is passed as the change payload, so the adapter can bind that row
                    // partially.
                    studentAdapter.notifyItemChanged(assessmentPojo.getPosition(), assessmentModels);
                }
            }
        }
    };


    /**
     * Called from the Load More row. The check uses size minus one to leave out the placeholder,
     * so with total 25 and 20 rows plus the placeholder, page ++count (3) is asked for.
     */
    @Override
    public void onItemClick(ProgressBar progressBar) {
        if (totalCount > assessmentModels.size() - 1) {
            pb_dia = progressBar;
            pb_dia.setVisibility(View.VISIBLE);
            // The current search text is sent again so the next page belongs to the same search.
            apiCall(++count, Constant.PAGE_SIZE, searchView.getText().toString());
        }
    }

    /**
     * The row's button label picks the path: "Tap to Open" opens a local PDF; any other label
     * first claims the sheet and then downloads it.
     */
    @Override
    public void onDownloadButtonClick(TextView tv_download_button, TextView tv_not_downloaded, ProgressBar p_bar, int position, AssessmentModel assessmentModel, TextView tv_send_to_students, TextView tv_more) {
        if (tv_download_button.getText().toString().equalsIgnoreCase("Tap to Open")) {
            assessmentModel.setPosition(position);
            String fileName = "";
            // The checked solution is preferred to the student's original file, because once it
            // exists it is the newer copy.
            if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {
                fileName = assessmentModel.getSubjectiveChecker().getCheckedSolution();
            } else {
                fileName = assessmentModel.getSubjectiveExamTakenFile();
            }
            if (Constant.isFileExistInStorage(fileName, getContext())) {
                String folderPath = null;
                try {
                    // Local files live under the app cache in an OxloopChecker folder as the file
                    // name plus ".pdf".
                    folderPath = getActivity().getCacheDir().getCanonicalPath() + "/OxloopChecker/" + fileName + ".pdf";
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Constant.openDocInPdfTron(getContext(), folderPath, assessmentModel);
                // The opened row becomes the selected row, and the action is recorded as the last
                // one.
                studentAdapter.selectedPosition = position;
                studentAdapter.notifyDataSetChanged();
                Constant.LastAssesmentAction(getActivity(), assessmentModel);
            } else {
                Toast.makeText(getContext(), "File not exists!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Claim request: the checker's identity, the sheet's institute, and checker details
            // taken from the sheet if it has a checker record, or made fresh otherwise.
            HashMap<String, Object> parent = new HashMap<>();
            HashMap<String, Object> user = new HashMap<>();
            user.put("loginId", userInfoModel.getLoginUserID().getLoginId());
            user.put("roleid", userInfoModel.getRoleid());
            user.put("_id", userInfoModel.getUid());
            parent.put("user", user);

            HashMap<String, Object> inst = new HashMap<>();
            inst.put("_id", assessmentModel.getInst_id());
            parent.put("inst", inst);

            HashMap<String, Object> subjectiveChecker = new HashMap<>();
            // An existing checker record keeps its quiz, checker and start time; a new one uses
            // this sheet's id, the stored user id and the current time in milliseconds.
            if (assessmentModel.getSubjectiveChecker() != null) {
                subjectiveChecker.put("quizTakenId", assessmentModel.getSubjectiveChecker().getQuizTakenId());
                subjectiveChecker.put("checkerId", assessmentModel.getSubjectiveChecker().getCheckerId());
                subjectiveChecker.put("startTime", assessmentModel.getSubjectiveChecker().getStartTime());
            } else {
                subjectiveChecker.put("quizTakenId", assessmentModel.get_id());
                subjectiveChecker.put("checkerId", Constant.getUId(getActivity()));
                subjectiveChecker.put("startTime", new Date().getTime());
            }
            parent.put("subjectiveChecker", subjectiveChecker);

            Call<AssignMeModel> call = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), parent);
            call.enqueue(new Callback<AssignMeModel>() {
                @Override
                public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                    Log.d("Success", String.valueOf(response.body()));
                    if (response != null && response.body() != null) {
                        assignMeModel = response.body();
                        // Another checker owns the sheet, so only the server message is shown and
                        // the row is left unchanged.
                        if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                            Toast.makeText(getActivity(), assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any code other than NO_RECORD_FOUND counts as a granted claim,
                            // including codes not checked here.
                            if (!assignMeModel.getErrorCode().equalsIgnoreCase("NO_RECORD_FOUND")) {
                                // The model given to DownloadService carries its row position, the
                                // "download" flag the receiver tests, and a status for the row to
                                // show.
                                assignMeModel.getAssessment().setPosition(position);
                                assignMeModel.getAssessment().setFlag("download");
                                assignMeModel.getAssessment().setDownloadStatus("Downloading...");
                                // The row's views are stored in fields so that, if a permission
                                // prompt is needed, the callback can still update this row.
                                progressDialog = p_bar;
                                tvNotDownloaded = tv_not_downloaded;
                                tvDownloadButton = tv_download_button;
                                tvSendToStudent = tv_send_to_students;
                                tvMore = tv_more;
                                // Without storage permission the fragment asks for it; when the
                                // answer arrives, onRequestPermissionsResult starts the download
                                // using the fields stored above.
                                if (Constant.checkPermission(getActivity())) {
                                    if (assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null) {
                                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                                    } else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile() != null) {
                                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                                    } else {
                                        // Neither file name is set, so there is nothing to
                                        // download and the row is reset to its not-downloaded
                                        // state.
                                        Toast.makeText(getActivity(), "Student has not uploaded answer sheet", Toast.LENGTH_LONG).show();
                                        p_bar.setVisibility(View.GONE);
                                        tv_not_downloaded.setText("Not Downloaded");
                                    }
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                                }
                            } else {
                                Toast.makeText(getContext(), assignMeModel.getErrorCode(), Toast.LENGTH_SHORT).show();
                                p_bar.setVisibility(View.GONE);
                                tv_not_downloaded.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // A failed claim is only logged; the row's views are not changed.
                @Override
                public void onFailure(Call<AssignMeModel> call, Throwable t) {
                    Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                }
            });
        }
    }


    /**
     * Before marks can be sent, any checked or original sheet still stored locally has to be
     * uploaded or deleted. Only a sheet with a checker record and no local file can go on.
     */
    @Override
    public void onSendToStudentClick(AssessmentModel assessmentModel, int position) {
        if (assessmentModel.getSubjectiveChecker() != null) {
            // A local checked sheet means annotations have not been uploaded, so sending is
            // blocked with a message dialog.
            if (assessmentModel.getSubjectiveChecker().getCheckedSolution() != null && Constant.isFileExistInStorage(assessmentModel.getSubjectiveChecker().getCheckedSolution(), getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Upload Checked Sheet or Delete Checked Sheet")
                        .setCancelable(false)
                        .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                //Creating dialog box
                AlertDialog alert = builder.create();
                //Setting the title manually
                alert.setTitle("Checked sheet is not uploaded");
                alert.show();
            } else {
                // A local copy of the student's original file blocks sending in the same way.
                if (Constant.isFileExistInStorage(assessmentModel.getSubjectiveExamTakenFile(), getContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Upload Checked Sheet or Delete Checked Sheet")
                            .setCancelable(false)
                            .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    //Creating dialog box
                    AlertDialog alert = builder.create();
                    //Setting the title manually
                    alert.setTitle("Checked sheet is not uploaded");
                    alert.show();
                } else {
                    // No checked sheet was ever uploaded, so the user must confirm before the
                    // sheet is closed for further assessment.
                    if (assessmentModel.getSubjectiveChecker().getCheckedSolution() == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("If you continue then you wont be able to assess this again.")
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
                        //Creating dialog box
                        AlertDialog alert = builder.create();
                        //Setting the title manually
                        alert.setTitle("Checked sheet is not uploaded");
                        alert.show();
                    } else {
                        // Missing marks are set to "0.0" on the model itself before sending, so
                        // the row shows the value that was sent.
                        if (assessmentModel.getSubjectiveChecker().getObtainedMarks() == null) {
                            assessmentModel.getSubjectiveChecker().setObtainedMarks("0.0");
                            sendToStudentApi(assessmentModel, position);
                        } else {
                            sendToStudentApi(assessmentModel, position);
                        }

                    }
                }
            }
        } else {
            // A sheet with no checker record has never been claimed or checked, so it cannot be
            // sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Checked Sheet not uploaded. Please upload the same before sending to student.")
                    .setCancelable(false)
                    .setNegativeButton("DONE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            //Creating dialog box
            AlertDialog alert = builder.create();
            //Setting the title manually
            alert.setTitle("Attention!");
            alert.show();
        }
    }

    /**
     * Asks through the activity, so the result goes to the activity's permission callback rather
     * than this fragment's.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Repeats the download choice from the claim response, preferring the checked solution, with
     * the row views stored at claim time. Only the first grant result is checked, and if neither
     * file name is set nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (assignMeModel.getAssessment().getSubjectiveChecker() != null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution() != null) {
                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                    } else if (assignMeModel.getAssessment().getSubjectiveExamTakenFile() != null) {
                        startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile(), progressDialog, tvNotDownloaded, tvDownloadButton, tvSendToStudent, tvMore);
                    }
                } else {
                    Toast.makeText(getContext(), "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Resets the row bar to 0 of 100 and hides the row's action buttons while the transfer runs.
     * The service gets the tagged model and the file name, and reports progress through the
     * broadcasts handled above.
     */
    private void startDownload(AssessmentModel exam, String fileName, ProgressBar progressBar, TextView tvNotDownloaded, TextView tvDownloadButton, TextView tvSendToStudent, TextView tvMore) {
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setSecondaryProgress(100);
        tvNotDownloaded.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tvNotDownloaded.setText("Please wait...");
        tvDownloadButton.setVisibility(View.GONE);
        tvSendToStudent.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("download", exam);
        intent.putExtra("fileName", fileName);
        getContext().startService(intent);
    }

    /**
     * Marks the checking as COMPLETED and sends the checker's marks, comment and grade, using
     * "0.0" or "" where a value is missing. The checker record must not be null, because its id is
     * read without a check.
     */
    private void sendToStudentApi(AssessmentModel _assessmentModel, int position) {
        HashMap<String, Object> parent = new HashMap<>();
        HashMap<String, Object> user = new HashMap<>();
        user.put("_id", userInfoModel.getUid());
        user.put("inst_id", userInfoModel.getInst_id());
        user.put("loginId", userInfoModel.getLoginUserID().getLoginId());
        user.put("roleid", userInfoModel.getRoleid());
        parent.put("user", user);

        HashMap<String, Object> inst = new HashMap<>();
        inst.put("_id", userInfoModel.getInst_id());
        parent.put("inst", inst);

        HashMap<String, Object> subjectiveChecker = new HashMap<>();
        subjectiveChecker.put("_id", _assessmentModel.getSubjectiveChecker().get_id());
        subjectiveChecker.put("checkerId", userInfoModel.getUid());
        if (_assessmentModel.getSubjectiveChecker() != null && _assessmentModel.getSubjectiveChecker().getObtainedMarks() != null) {
            subjectiveChecker.put("obtainedMarks", _assessmentModel.getSubjectiveChecker().getObtainedMarks());
        } else {
            subjectiveChecker.put("obtainedMarks", "0.0");
        }
        if (_assessmentModel.getSubjectiveChecker().getCheckerComment() != null) {
            subjectiveChecker.put("checkerComment", _assessmentModel.getSubjectiveChecker().getCheckerComment());
        } else {
            subjectiveChecker.put("checkerComment", "");
        }
        if (_assessmentModel.getSubjectiveChecker().getGrade() != null) {
            subjectiveChecker.put("grade", _assessmentModel.getSubjectiveChecker().getGrade());
        } else {
            subjectiveChecker.put("grade", "");
        }
        subjectiveChecker.put("quizTakenId", _assessmentModel.getSubjectiveChecker().getQuizTakenId());
        subjectiveChecker.put("assessmentStatus", "COMPLETED");
        subjectiveChecker.put("totalMarks", _assessmentModel.getSubjectiveChecker().getTotalMarks());
        parent.put("subjectiveChecker", subjectiveChecker);

        // The position is set on the model, but the row is removed below by matching its id.
        _assessmentModel.setPosition(position);
        Call<AssignMeModel> call = RestClient.restApi.sendToStudent(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), parent);
        call.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    // The row is found by id, not position, so it is still found if rows moved;
                    // only the first match is removed.
                    for (int i = 0; i < assessmentModels.size(); i++) {
                        if (assessmentModels.get(i).get_id() != null && assessmentModels.get(i).get_id().equals(_assessmentModel.get_id())) {
                            assessmentModels.remove(i);
                            studentAdapter.notifyItemRemoved(i);
                            // With no rows left, the empty view replaces the list and the search
                            // bar is hidden.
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

            @Override
            public void onFailure(Call<AssignMeModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
            }
        });
    }

    /**
     * Claims the sheet with a new start time and, unless another checker already has it, opens
     * ScoreActivity with both the sheet and the claim response.
     */
    @Override
    public void onScoreUpdated(AssessmentModel assessmentModel, int position) {
        HashMap<String, Object> parent = new HashMap<>();
        HashMap<String, Object> user = new HashMap<>();
        user.put("loginId", Constant.getUserId(getActivity()));
        user.put("roleid", Constant.getMappingUserInfoModel(getActivity()).getRoleid());
        user.put("_id", Constant.getMappingUserInfoModel(getActivity()).getUid());
        parent.put("user", user);

        HashMap<String, Object> inst = new HashMap<>();
        inst.put("_id", assessmentModel.getInst_id());
        parent.put("inst", inst);

        HashMap<String, Object> subjectiveChecker = new HashMap<>();
        // With no id the quiz key is left out of the request.
        if (assessmentModel.get_id() != null) {
            subjectiveChecker.put("quizTakenId", assessmentModel.get_id());
        }
        subjectiveChecker.put("checkerId", Constant.getUId(getActivity()));
        subjectiveChecker.put("startTime", new Date().getTime());
        parent.put("subjectiveChecker", subjectiveChecker);

        // The JSON copy is built only for the log; Retrofit sends the map.
        JSONObject request = new JSONObject(parent);
        Log.d("jsonObject", request.toString());
        // This position is what the score broadcast handler later uses to write the updated sheet
        // back into the list.
        assessmentModel.setPosition(position);
        Call<AssignMeModel> call = RestClient.restApi.assignMe(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), parent);
        call.enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    AssignMeModel assignMeModel = response.body();
                    // Only the already-accepted code stops here; any other response body, whatever
                    // its error code, opens the score screen.
                    if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                        Toast.makeText(getActivity(), assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), ScoreActivity.class);
                        intent.putExtra("assessmentModel", assessmentModel);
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
     * Sends straight away, without the local-file checks and dialogs in onSendToStudentClick.
     */
    @Override
    public void sendToStudentApiCall(AssessmentModel assessmentModel, int position) {
        sendToStudentApi(assessmentModel, position);
    }

    /**
     * Prepares the row the same way as a download, then tags the model with its position, the
     * "upload" flag the receiver tests, and an uploading status.
     */
    @Override
    public void uploadFile(AssessmentModel assessmentPojo, ProgressBar p_bar_download_progress, TextView tv_not_downloaded, final int position, File file, TextView tv_download_button, TextView tv_send_to_students, TextView tv_more) {
        p_bar_download_progress.setProgress(0);
        p_bar_download_progress.setMax(100);
        p_bar_download_progress.setSecondaryProgress(100);
        tv_not_downloaded.setVisibility(View.VISIBLE);
        p_bar_download_progress.setVisibility(View.VISIBLE);
        tv_download_button.setVisibility(View.GONE);
        tv_send_to_students.setVisibility(View.GONE);
        tv_more.setVisibility(View.GONE);
        tv_not_downloaded.setText("Please wait...");
        assessmentPojo.setPosition(position);
        assessmentPojo.setFlag("upload");
        assessmentPojo.setDownloadStatus("Uploading...");
        try {
            // If resolving the file path fails, the exception is printed and the service is not
            // started.
            startUpload(assessmentPojo, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * UploadService gets the tagged model and the file's canonical path.
     */
    private void startUpload(AssessmentModel examPojo, File file) throws IOException {
        Intent intent = new Intent(getActivity(), UploadService.class);
        intent.putExtra("upload", examPojo);
        intent.putExtra("reqFileName", file.getCanonicalPath());
        getActivity().startService(intent);

    }

}
