/*
 * Lists, page by page, the assessments of one quiz that the server marks NOT_STARTED_ANS_AWAITED,
 * and lets a checker claim and download a student's answer sheet. onCreateView sets up the list,
 * swipe refresh and search box, then requests page one. The callbacks in apiCall merge each page
 * into assessmentModels and add a trailing load-more row while the server's count exceeds the rows
 * held. The shared count field tells each response whether it is a fresh first page or an appended
 * one. Download taps first call assignMe, then hand the returned assessment to DownloadService,
 * and progress broadcasts tagged for this screen update the matching row.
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

import androidx.annotation.NonNull;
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
 * Also serves as the adapter's click listener, but only the load-more and download callbacks act;
 * the upload, score and send-to-student callbacks have empty bodies.
 */
public class StudentAnswerAwaitedListFragment extends Fragment implements StudentAdapter.ClickListener {
    private int pageNumber =1;
    /**
     * Total number of matching records reported with the last non-empty page; it is compared with
     * the list size to decide whether a load-more row is needed, and it is shown in the tab title.
     */
    private int totalCount=0;
    private StudentAdapter studentAdapter ;
    private RecyclerView rv_main ;
    private LinearLayout ll_no_data ;
    private AssessmentModel assessmentModel;
    private UserModel userModel ;
    /**
     * Rows shown by the adapter; while the server holds more records, the last element is a
     * placeholder with isLoadMore() true rather than a real assessment.
     */
    private List<AssessmentModel> assessmentModels ;
    /**
     * Hidden when a list request finishes; it points at either the screen's own spinner or a
     * load-more row's spinner, whichever started the request.
     */
    private ProgressBar pb_dia ;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Loaded in onCreateView before the first request; it supplies the role, uid and login id for
     * every call.
     */
    private MappingUserInfoModel userInfoModel;
    /**
     * Holds the last assignMe response so the permission callback can start the download once
     * storage access is granted.
     */
    private AssignMeModel assignMeModel ;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private EditText searchView;
    private LinearLayout ll_search;
    /**
     * Local broadcast action that the receiver listens for to get download progress.
     */
    public static final String MESSAGE_PROGRESS = "message_progress";
    /**
     * Used to delay row refreshes while a download is still in progress.
     */
    private Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_student_for_all_status, container, false);
        rv_main = view.findViewById(R.id.rv_main);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        pb_dia = view.findViewById(R.id.pb_dia);
        ll_search = view.findViewById(R.id.ll_search);
        searchView = view.findViewById(R.id.searchView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_main.setLayoutManager(layoutManager);
        rv_main.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        searchView.setHint("Search Student name");

        // apiCall reads the quiz id from assessmentModel and the institution id from userModel, so
        // both arguments must be present before the first request.
        if (getArguments() != null) {
            assessmentModel = (AssessmentModel) getArguments().getSerializable("assessmentModel");
            userModel = (UserModel) getArguments().getSerializable("userModel");
            Log.d("assessmentModel" ,assessmentModel.toString());
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green);
        swipeRefreshLayout.setEnabled(true);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 2-second delay the list is emptied in place and the adapter is notified
                // at once, so the old rows vanish before the new first page arrives. The refresh
                // indicator is hidden right after the request is queued, not when it returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(assessmentModels!=null && assessmentModels.size()>0){
                            assessmentModels.clear();
                            studentAdapter.notifyDataSetChanged();
                        }
                        // Marking this as page one makes onResponse clear any rows and build a new
                        // adapter instead of appending.
                        count=1;
                        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                        // Hide the refresh indicator
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);

            }
        });
        // With count at 1 and no adapter yet, the first response creates the adapter rather than
        // notifying one.
        count=1;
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
                // Every edit, including one that empties the box, sends a new first-page request
                // with the whole current text.
                filter(s.toString());
            }
        });
        registerReceiver();
        return view;
    }
    /**
     * Runs on every text change. It hides the list and shows the page spinner until the response
     * arrives. A search, a cleared one too, resets paging to page 1, so its results replace the
     * list.
     */
    private void filter(String text) {
        // Load More lends pb_dia a row's spinner; a search shows the screen's own again
        pb_dia = getView().findViewById(R.id.pb_dia);

        count=1;
        pb_dia.setVisibility(View.VISIBLE);
        rv_main.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        apiCall(Constant.PAGE_NO, Constant.PAGE_SIZE, text);
    }
    /**
     * Builds a nested request body: the quiz id under assessment, paging plus the current user's
     * role and id under user, the institution id under inst, and a fixed status string. The page
     * value is only sent to the server; how the reply is merged depends on count, so callers set
     * count before calling.
     */
    private void apiCall(int page, int size , String searchString){
        HashMap<String, Object> mappingRequest = new HashMap<>();
        HashMap<String, Object> assessmentHashmap = new HashMap<>();
        assessmentHashmap.put("quizId",assessmentModel.getQuizId());
        mappingRequest.put("assessment",assessmentHashmap);

        HashMap<String, Object> userHashmap = new HashMap<>();
        userHashmap.put("pageSize",size);
        userHashmap.put("roleid",userInfoModel.getRoleid());
        userHashmap.put("_id",userInfoModel.getUid());
        userHashmap.put("pageNumber",page);
        mappingRequest.put("user",userHashmap);

        HashMap<String, Object> instHashmap = new HashMap<>();
        instHashmap.put("_id",userModel.getInst_id());
        mappingRequest.put("inst",instHashmap);
        mappingRequest.put("tempStr","NOT_STARTED_ANS_AWAITED");
        // The query key is sent only for non-empty text.
        if(searchString!=null && !searchString.equalsIgnoreCase("")){
            mappingRequest.put("query",searchString);
        }
        // The authorization header and the login id parameter both come from the mapped user's
        // login id.
        Call<ExamModel> call = RestClient.restApi.
                batchByExam(Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(),mappingRequest
                );
        call.enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {
                // A null body or an empty list falls to the else branch, which leaves the rows and
                // totalCount as they were.
                if(response.body()!=null && response.body().getAssessmentList()!=null
                        && response.body().getAssessmentList().size() > 0){
                    totalCount = response.body().getUser().getCount();

                    // On a first page the old rows are cleared, so the size check below finds an
                    // empty list and the response list itself replaces the field.
                    if(count==1 &&  assessmentModels!=null){
                        assessmentModels.clear();
                    }
                    // Rows are appended only when the list ends in a load-more row: that row is
                    // removed and the new page is added after the real rows. Example: 10 rows plus
                    // the placeholder, and page two brings 10 more, giving 20 rows.
                    if(assessmentModels!=null && assessmentModels.size()!=0){
                        if(assessmentModels.size() >0 && assessmentModels.get(assessmentModels.size()-1).isLoadMore()){
                            assessmentModels.remove(assessmentModels.size()-1);
                            assessmentModels.addAll(response.body().getAssessmentList());
                        }
                    }else{
                        assessmentModels = response.body().getAssessmentList();
                    }

                    // A placeholder is appended while the server has more. With totalCount 25,
                    // page one's 10 rows become 11 with the placeholder. After page two there are
                    // 21. Page three adds 5, giving 25 real rows and no placeholder.
                    if(totalCount > assessmentModels.size() ){
                        AssessmentModel loadMoreModel = new AssessmentModel();
                        loadMoreModel.setLoadMore(true);
                        assessmentModels.add(loadMoreModel);

                    }
                    // Later pages only notify the existing adapter. Any first page, or a later
                    // page with no adapter yet, builds a new adapter with the response's user
                    // data.
                    if(studentAdapter!=null && count>1){
                        studentAdapter.notifyDataSetChanged();
                    }else{
                        studentAdapter = new StudentAdapter(getActivity(),assessmentModels,response.body().getUser(),StudentAnswerAwaitedListFragment.this);
                        rv_main.setAdapter(studentAdapter);
                    }

                    ll_no_data.setVisibility(View.GONE);
                    rv_main.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.VISIBLE);
                }else{
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                // Labels the fifth tab (index 4) with totalCount; after an empty reply totalCount
                // was not reassigned, so the label keeps the previous count.
                if(((StudentTabsActivity) getActivity())!=null && ((StudentTabsActivity) getActivity()).tabLayout!=null)
                    ((StudentTabsActivity) getActivity()).tabLayout.getTabAt(4).setText("Not Started Answer Awaited ("+totalCount+ ")");

                // Hides whichever spinner pb_dia points to, the screen's own or the load-more
                // row's.
                pb_dia.setVisibility(View.GONE);


            }

            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                Log.e("OXCHECKER : ",  "Failure:"+ t.getMessage());
                // A failed first page shows the empty view; a failed Load More keeps the list,
                // gives its page back and redraws the load-more row so it can be tapped again.
                if(page>1){
                    count--;
                    studentAdapter.notifyDataSetChanged();
                }else{
                    rv_main.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                pb_dia.setVisibility(View.GONE);
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only download broadcasts stamped with this screen's name by startDownload are used;
            // any other screen name is ignored.
            if(intent.getAction().equals(MESSAGE_PROGRESS)){
                if(intent.getStringExtra("flag").equals("download")){
                    final AssessmentModel downloadObject = (AssessmentModel) intent.getSerializableExtra("download");
                    if(downloadObject!=null && downloadObject.getScreenName()!=null && downloadObject.getScreenName().equalsIgnoreCase("NOT_STARTED_ANSWER_AWAITED_SCREEN")){
                        if(assessmentModels!=null && assessmentModels.size() > 0){
                            // Replaces the row at the position stored before the download started
                            // with the copy carried in the broadcast, which holds the latest
                            // progress, while that position is still in the list.
                            if(assessmentModels.size() > downloadObject.getPosition())
                                assessmentModels.set(downloadObject.getPosition() ,downloadObject);
                            // A finished download refreshes its row at once, passing the list as
                            // payload; partial progress refreshes the row after 1.5 seconds
                            // through the shared handler.
                            if(downloadObject.getProgress()==100){
                                studentAdapter.notifyItemChanged(downloadObject.getPosition(),assessmentModels);
                            }else{
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        studentAdapter.notifyItemChanged(downloadObject.getPosition());
                                    }
                                }, 1500);

                            }

                        }

                    }

                }
            }
        }
    };
    /**
     * Uses the local broadcast manager, so only broadcasts sent inside this app through that
     * manager arrive.
     */
    private void registerReceiver(){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }
    @Override
    public void onDestroyView() {
        // onCreateView registers the receiver again for the next view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }
    /**
     * The last page number requested. It is reset to 1 by refresh and search, incremented by
     * load-more and given back when that page fails.
     */
    private int count=0;
    @Override
    public void uploadFile(AssessmentModel clickedModel, ProgressBar progressBar, TextView tvNotDownloaded, int position, File file, TextView tvDownloadButton, TextView tvSendToStudent, TextView tvMore) {

    }

    @Override
    public void onScoreUpdated(AssessmentModel clickedModel, int position) {

    }

    @Override
    public void onItemClick(ProgressBar progressBar) {
        // The list size includes the placeholder row, so size minus one is the number of real
        // rows; a page is requested only while the server reports more.
        if(totalCount > assessmentModels.size()-1){
            // Lends pb_dia the row's spinner so that the response or failure handler hides it.
            pb_dia = progressBar;
            progressBar.setVisibility(View.VISIBLE);
            // The next page is of the current search, if any.
            apiCall(++count, Constant.PAGE_SIZE, searchView.getText().toString());
        }

    }



    @Override
    public void onSendToStudentClick(AssessmentModel clickedModel, int position) {

    }

    @Override
    public void onDownloadButtonClick(final TextView tv_download_button, final TextView tv_not_downloaded, final ProgressBar pb_DProgress, int position, AssessmentModel assessmentModel , TextView tv_send_to_students, final TextView tv_more) {

        // The button label decides the action: "Tap to Open" opens an already downloaded sheet
        // from storage, and any other label first claims the sheet on the server and then
        // downloads it.
        if(tv_download_button.getText().toString().equalsIgnoreCase("Tap to Open")){
            String fileName = "";
            // The checked solution is preferred over the student's uploaded file, the same order
            // the claim response uses to pick the download file.
            if(assessmentModel.getSubjectiveChecker()!=null && assessmentModel.getSubjectiveChecker().getCheckedSolution()!=null){
                fileName = assessmentModel.getSubjectiveChecker().getCheckedSolution();
            }else{
                fileName = assessmentModel.getSubjectiveExamTakenFile();
            }
            if(Constant.isFileExistInStorage(fileName ,getContext())){
                String path=null;
                try {
                    // Files are looked up under OxloopChecker in the app cache directory, named by
                    // the file name plus .pdf.
                    path = getActivity().getCacheDir().getCanonicalPath()+"/OxloopChecker/"+fileName+".pdf";

                } catch (IOException e) {
                    e.printStackTrace();
                }
                Constant.openDocInPdfTron(getContext(),path,assessmentModel);
            }else{
                Toast.makeText(getContext(), "File doesn't exists!!", Toast.LENGTH_SHORT).show();
            }

        }else{
            // The claim request carries the logged-in user, the assessment's institution and a
            // subjectiveChecker block.
            HashMap<String, Object> mappingRequest = new HashMap<>();
            HashMap<String, Object> userHashmap = new HashMap<>();
            userHashmap.put("loginId", userModel.getLoginId());
            userHashmap.put("roleid", userModel.getRoleid());
            userHashmap.put("_id", userModel.get_id());
            mappingRequest.put("user", userHashmap);

            HashMap<String, Object> instHashmap = new HashMap<>();
            instHashmap.put("_id", assessmentModel.getInst_id());
            mappingRequest.put("inst", instHashmap);
            HashMap<String, Object> subjectiveHashmap = new HashMap<>();
            // An existing checker record is resent unchanged. Otherwise the assessment id becomes
            // quizTakenId, the current user's id becomes the checker, and the current time in
            // epoch milliseconds becomes the start time.
            if(assessmentModel.getSubjectiveChecker() != null){
                subjectiveHashmap.put("quizTakenId",assessmentModel.getSubjectiveChecker().getQuizTakenId());
                subjectiveHashmap.put("checkerId",assessmentModel.getSubjectiveChecker().getCheckerId());
                subjectiveHashmap.put("startTime",assessmentModel.getSubjectiveChecker().getStartTime());
            }else{
                subjectiveHashmap.put("quizTakenId",assessmentModel.get_id());
                subjectiveHashmap.put("checkerId", Constant.getUId(getActivity()));
                subjectiveHashmap.put("startTime",new Date().getTime());
            }
            mappingRequest.put("subjectiveChecker",subjectiveHashmap);

            JSONObject jsonObject = new JSONObject(mappingRequest);
            Log.d("jsonObject" ,jsonObject.toString());
            Call<AssignMeModel> call = RestClient.restApi.
                    assignMe(
                            Constant.getAuth(userInfoModel.getLoginUserID().getLoginId()), userInfoModel.getLoginUserID().getLoginId(), mappingRequest
                    );
            call.enqueue(new Callback<AssignMeModel>() {
                @Override
                public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                    Log.d("Success", String.valueOf(response.body()));
                    if (response != null && response.body() != null) {
                        assignMeModel = response.body();

                        // There are three outcomes. A claim taken by another checker shows the
                        // server message. NO_RECORD_FOUND shows the error code and hides the
                        // progress views. Any other code counts as a successful claim and starts
                        // the download.
                        if(assignMeModel!=null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")){
                            Toast.makeText(getActivity(), assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }else if(!assignMeModel.getErrorCode().equalsIgnoreCase("NO_RECORD_FOUND")){

                            // Without storage permission, the permission request is made and the
                            // download is left to onRequestPermissionsResult, which reuses
                            // assignMeModel.
                            if(Constant.checkPermission(getActivity())){
                                pb_DProgress.setProgress(0);
                                pb_DProgress.setMax(100);
                                pb_DProgress.setSecondaryProgress(100);
                                tv_not_downloaded.setVisibility(View.VISIBLE);
                                pb_DProgress.setVisibility(View.VISIBLE);
                                tv_not_downloaded.setText("Please wait...");
                                // The row position travels with the assessment into the service,
                                // and progress broadcasts carry it back so the receiver can
                                // replace that row.
                                assignMeModel.getAssessment().setPosition(position);
                                assignMeModel.getAssessment().setFlag("download");
                                assignMeModel.getAssessment().setDownloadStatus("Downloading...");
                                if(assignMeModel.getAssessment().getSubjectiveChecker()!=null && assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution()!=null){
                                    startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveChecker().getCheckedSolution());
                                }else if(assignMeModel.getAssessment().getSubjectiveExamTakenFile()!=null){
                                    startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile());
                                }else{
                                    Toast.makeText(getActivity(), "Student has not uploaded answer sheet", Toast.LENGTH_LONG).show();
                                    pb_DProgress.setVisibility(View.GONE);
                                    tv_not_downloaded.setText("Not Downloaded");
                                }

                            }else{
                                requestPermission();
                            }


                        }else{
                            Toast.makeText(getContext(),assignMeModel.getErrorCode() , Toast.LENGTH_SHORT).show();
                            pb_DProgress.setVisibility(View.GONE);
                            tv_not_downloaded.setVisibility(View.GONE);

                        }

                    }

                }

                @Override
                public void onFailure(Call<AssignMeModel> call, Throwable t) {
                    // A failed claim is only logged; the row's views stay as they were.
                    Log.e("OXCHECKER : ", "Failure:" + t.getMessage());

                }
            });
        }

    }

    /**
     * Tags the assessment with the screen name that the broadcast receiver checks, then passes it
     * with the file name to DownloadService.
     */
    private void startDownload(AssessmentModel assessmentModel , String filename){
        assessmentModel.setScreenName("NOT_STARTED_ANSWER_AWAITED_SCREEN");
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("download",assessmentModel);
        intent.putExtra("fileName",filename);
        getContext().startService(intent);
    }
    public void requestPermission(){
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }
    @Override
    public void sendToStudentApiCall(AssessmentModel clickedModel, int position) {
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults){

        // After a grant, the download starts from the assessment stored by the last claim, using
        // the student's uploaded file name.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload(assignMeModel.getAssessment(), assignMeModel.getAssessment().getSubjectiveExamTakenFile());
            } else {
                Toast.makeText(getContext(), "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
