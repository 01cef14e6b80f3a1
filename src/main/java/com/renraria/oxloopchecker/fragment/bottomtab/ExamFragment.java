/*
 * Shows the checker's exams as a paged list with search, pull-to-refresh, hiding and opening an
 * exam. getExamListApi is the single loader. A first page replaces the rows and builds a new
 * ExamAdapter. A later page, triggered from the adapter's Load More row through onItemClick, swaps
 * the trailing placeholder for the new rows. count holds the last page asked for and totalCount
 * the server's total, and together they decide whether another placeholder is added. Opening a
 * card stores its id under "lastExamSelected" in SHARED_PREF, and a MESSAGE_CARD_UPDATE local
 * broadcast makes the list rebind its rows.
 */
package com.renraria.oxloopchecker.fragment.bottomtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.activity.FilesActivity;
import com.renraria.oxloopchecker.activity.StudentTabsActivity;
import com.renraria.oxloopchecker.adapter.ExamAdapter;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.ExamModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.UserModel;
import com.renraria.oxloopchecker.utils.Constant;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamFragment extends Fragment implements ExamAdapter.ClickListener {
    RecyclerView recyclerView;
    private List<AssessmentModel> assessmentModels;
    private ExamAdapter examAdapter;
    private EditText searchView;
    /**
     * The user object from the last non-empty list response. onDeleteClick reads its role and
     * institute, so it is null until a page with rows has loaded.
     */
    private UserModel userModel;
    /**
     * Points at the fragment's own spinner, or, after a Load More, at the row's spinner handed in
     * by onItemClick. The response handlers hide whichever one it points at.
     */
    ProgressBar pb_dia;
    private LinearLayout ll_search, ll_no_data;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number of the latest request, set in getExamListApi. A value of 1 marks a load that
     * replaces the rows.
     */
    private int count;
    /**
     * Total number of exams the server reports for the current query, taken from the user object
     * of the response.
     */
    private int totalCount = 0;
    /**
     * ProfileFragment's logout clears this same preference file, which also removes
     * lastExamSelected.
     */
    private String SHARED_PREF = "SHARED_PREF";
    /**
     * Local broadcast action that makes the list rebind its rows.
     */
    public static final String MESSAGE_CARD_UPDATE = "message_card";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exam, null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView tv_files = toolbar.findViewById(R.id.tv_files);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Exams");
        recyclerView = view.findViewById(R.id.recyclerView);
        searchView = view.findViewById(R.id.searchView);
        pb_dia = view.findViewById(R.id.pb_dia);
        ll_search = view.findViewById(R.id.ll_search);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green);
        swipeRefreshLayout.setEnabled(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts after a 2000 ms delay. The refresh spinner is stopped as soon
                // as the request is enqueued, not when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first empties the screen at once. The first-page response would
                        // replace the rows anyway, because count is 1.
                        if (assessmentModels != null && assessmentModels.size() > 0) {
                            assessmentModels.clear();
                            examAdapter.notifyDataSetChanged();
                        }
                        count = 1;
                        getExamListApi(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }, 2000);
            }
        });
        count = 1;
        getExamListApi(Constant.PAGE_NO, Constant.PAGE_SIZE, "");

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit, including clearing the box, reloads from the first page with the current
            // text as the query. Empty text sends no query.
            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });

        tv_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FilesActivity.class);
                startActivity(intent);

            }
        });

        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        registerCardUpdateReciever();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    private void registerCardUpdateReciever() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_CARD_UPDATE);
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Body shape: {"inst":{"_id"}, "user":{_id, roleid, inst_id, loginId, pageSize, pageNumber},
     * "query"}. "query" is added only when non-empty. count is set to the page asked for, so a
     * first page (a search, refresh or reload) replaces the list and a later page appends.
     */
    private void getExamListApi(int pageNumber, int pageSize, String query) {

        // User, institute and login id all come from the stored mapping, so a mapping must already
        // be saved when this runs.
        MappingUserInfoModel model = Constant.getMappingUserInfoModel(getActivity());

        HashMap<String, Object> hashMap = new HashMap<>();

        HashMap<String, Object> hashMapInst = new HashMap<>();
        hashMapInst.put("_id", model.getInst_id());
        hashMap.put("inst", hashMapInst);

        HashMap<String, Object> hashMapUser = new HashMap<>();
        hashMapUser.put("_id", model.getUid());
        hashMapUser.put("roleid", model.getRoleid());
        hashMapUser.put("inst_id", model.getInst_id());
        hashMapUser.put("loginId", model.getLoginUserID().getLoginId());
        hashMapUser.put("pageSize", pageSize);
        hashMapUser.put("pageNumber", pageNumber);

        if (query != null && !query.equalsIgnoreCase("")) {
            hashMap.put("query", query);
        }
        // Set before the request is enqueued, so the response and failure handlers see the page of
        // this request.
        count = pageNumber;
        hashMap.put("user", hashMapUser);

        Log.d("JSon", hashMap.toString());
        RestClient.restApi.getExamList(Constant.getAuth(model.getLoginUserID().getLoginId()), model.getLoginUserID().getLoginId(), hashMap).enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {
                Log.d("Response", response.message());
                // A missing body, or any error code other than REQUEST_SUCCESS, shows the code as
                // a toast and only hides the spinner. The rows and views already shown stay as
                // they are.
                if (response == null || response.body() == null || !response.body().getErrorCode().equalsIgnoreCase("REQUEST_SUCCESS")) {
                    if (response.body() != null && response.body().getErrorCode() != null) {
                        Toast.makeText(getActivity(), response.body().getErrorCode(), Toast.LENGTH_SHORT).show();
                    }
                    pb_dia.setVisibility(View.GONE);
                    return;
                }
                // An empty page, even a later one, hides the list and shows the no-data view.
                if (response.body().getAssessmentList().size() > 0) {
                    totalCount = response.body().getUser().getCount();
                    userModel = response.body().getUser();

                    // A first page clears the old rows in place and tells the adapter before they
                    // are replaced.
                    if (count == 1 && assessmentModels != null) {
                        assessmentModels.clear();
                        examAdapter.notifyDataSetChanged();
                    }
                    // An empty list takes the response's list object itself as the backing list.
                    if (assessmentModels == null || assessmentModels.size() == 0) {
                        assessmentModels = response.body().getAssessmentList();
                    } else {
                        // A later page is appended only when the last row is the Load More
                        // placeholder, which it replaces. Without a placeholder, that page's rows
                        // are not added.
                        if (assessmentModels.size() > 0 && assessmentModels.get(assessmentModels.size() - 1).isLoadMore()) {
                            assessmentModels.remove(assessmentModels.size() - 1);
                            assessmentModels.addAll(response.body().getAssessmentList());
                        }
                    }

                    // Example: totalCount 45. After two pages the size is 40, which is under 45,
                    // so a placeholder is added. After the third page the size is 45 and no
                    // placeholder is added.
                    // Placeholder item that lets the adapter request the next page
                    if (totalCount > assessmentModels.size()) {

                        AssessmentModel item = new AssessmentModel();
                        item.setLoadMore(true);
                        assessmentModels.add(item);
                    }

                    // Placeholder rows have a null _id and are skipped. Progress is checked /
                    // (notStarted + inProgress + checked) * 100, truncated. For example, 3
                    // checked, 5 not started and 2 in progress give 30. It is computed only when
                    // notStarted + inProgress + checked is above 0. Otherwise the previous
                    // progress value stays.
                    for (AssessmentModel assessmentModel : assessmentModels) {
                        if (assessmentModel.get_id() != null) {
                            if ((assessmentModel.getNoOfNotStarted() + assessmentModel.getNoOfInProgress()
                                    + assessmentModel.getNoOfChecked()) > 0) {
                                int status = (int) (((float) assessmentModel.getNoOfChecked() / (float) (assessmentModel.getNoOfNotStarted() +
                                        assessmentModel.getNoOfInProgress() + assessmentModel.getNoOfChecked())) * 100);
                                if (status > 100) {
                                    assessmentModel.setExamProgress(status / 10);
                                } else {
                                    assessmentModel.setExamProgress(status);
                                }
                            }
                            assessmentModel.setMaxValue(100);
                        }
                    }
                    // Later pages reuse the adapter over the same list. A first page builds a new
                    // adapter bound to the response's user, and so does any page when no adapter
                    // exists yet.
                    if (examAdapter != null && count > 1) {
                        examAdapter.notifyDataSetChanged();
                    } else {
                        examAdapter = new ExamAdapter(getActivity(), assessmentModels, response.body().getUser(), ExamFragment.this);
                        recyclerView.setAdapter(examAdapter);
                    }


                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setItemAnimator(null);
                    ll_search.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                pb_dia.setVisibility(View.GONE);
            }

            // A network failure hides the spinner and shows the rows held, or the no-data view; a
            // failed later page is asked for again by the next Load More.
            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                // count already equals the failed page, so stepping it back one makes the next
                // onItemClick's ++count request that page again. For example, a failed page 3
                // leaves count at 2.
                if (pageNumber > 1) {
                    count--;
                }
                boolean hasRows = assessmentModels != null && assessmentModels.size() > 0;
                recyclerView.setVisibility(hasRows ? View.VISIBLE : View.GONE);
                ll_no_data.setVisibility(hasRows ? View.GONE : View.VISIBLE);
                pb_dia.setVisibility(View.GONE);
            }
        });

    }

    private void filter(String s) {
        // Looked up again because onItemClick may have pointed pb_dia at a row's spinner. A search
        // shows the fragment's own spinner and hides both the list and the no-data view until the
        // response arrives.
        pb_dia = getView().findViewById(R.id.pb_dia);
        pb_dia.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        getExamListApi(Constant.PAGE_NO, Constant.PAGE_SIZE, s);
    }

    @Override
    public void onItemClick(ProgressBar pb_dia) {
        // Example: totalCount 45 with 40 rows plus a placeholder gives size 41. Since 45 > 40,
        // page count + 1 is requested with the current search text, and the row's spinner is shown
        // meanwhile.
        if (totalCount > assessmentModels.size() - 1) {
            int page = ++count;
            this.pb_dia = pb_dia;
            pb_dia.setVisibility(View.VISIBLE);
            getExamListApi(page, Constant.PAGE_SIZE, searchView.getText().toString());
        }
    }

    /**
     * Builds a body of nested inst, quiz and user maps. The user part needs userModel from a
     * loaded page. Its headers use the stored uid, whereas getExamListApi uses the login id.
     */
    @Override
    public void onDeleteClick(AssessmentModel assessmentModel) {
        HashMap<String, Object> hashMap = new HashMap<>();

        HashMap<String, Object> inst = new HashMap<>();
        inst.put("_id", assessmentModel.getInst_id());
        hashMap.put("inst", inst);

        HashMap<String, Object> quiz = new HashMap<>();

        quiz.put("_id", assessmentModel.getQuiz().get_id());
        hashMap.put("quiz", quiz);

        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("_id", Constant.getUId(getActivity()));
        userMap.put("roleid", userModel.getRoleid());
        userMap.put("inst_id", userModel.getInst_id());
        userMap.put("loginId", Constant.getMappingUserInfoModel(getActivity()).getLoginUserID().getLoginId());
        hashMap.put("user", userMap);

        RestClient.restApi.deleteExam(Constant.getAuth(Constant.getUId(getActivity())), Constant.getUId(getActivity()), hashMap).enqueue(new Callback<ExamModel>() {
            @Override
            public void onResponse(Call<ExamModel> call, Response<ExamModel> response) {

                Log.d("SuccessDelete", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    // QUIZ_INPROGRESS shows the server's message and leaves the list as it is. Any
                    // other reply with a body, including other error codes, reloads the first
                    // page.
                    if (response.body().getErrorCode() != null && response.body().getErrorCode().equalsIgnoreCase("QUIZ_INPROGRESS")) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        count = 1;
                        getExamListApi(Constant.PAGE_NO, Constant.PAGE_SIZE, "");
                    }
                }
            }

            @Override
            public void onFailure(Call<ExamModel> call, Throwable t) {
                // A failed request only logs, so the row stays in the list.
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
            }
        });

    }

    /**
     * Saves the exam's id as lastExamSelected with commit(), which writes synchronously before the
     * next screen starts. It then opens StudentTabsActivity with the exam, the user, and the four
     * counts and position the adapter passed in.
     */
    @Override
    public void onCardClick(AssessmentModel assessmentModel, UserModel userModel, int
            notStartedExam, int inProgressExam, int completedExam, int awaitedExam, int
                                    pos) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastExamSelected", assessmentModel.get_id());
        editor.commit();
        Intent intent = new Intent(getContext(), StudentTabsActivity.class);
        intent.putExtra("assessmentModel", assessmentModel);
        intent.putExtra("userModel", userModel);
        intent.putExtra("notStartedExam", notStartedExam);
        intent.putExtra("inProgressExam", inProgressExam);
        intent.putExtra("completedExam", completedExam);
        intent.putExtra("awaitedExam", awaitedExam);
        intent.putExtra("pos", pos);
        startActivity(intent);
    }

    /**
     * Only MESSAGE_CARD_UPDATE is registered. On it, every loaded row, the placeholder included,
     * is notified as changed whether or not its id matches lastExamSelected, so the adapter
     * rebinds each one.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MESSAGE_CARD_UPDATE)) {
                AssessmentModel assessmentModel = (AssessmentModel) intent.getSerializableExtra("assessmentModel");
                int position = intent.getIntExtra("pos", 0);
                SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
                String lastExamSelected = sharedPreferences.getString("lastExamSelected", null);
                if (assessmentModels != null) {
                    for (int i = 0; i < assessmentModels.size(); i++) {
                        if (!(assessmentModels.get(i) != null && assessmentModels.get(i).get_id() != null && assessmentModels.get(i).get_id().equalsIgnoreCase(lastExamSelected))) {
                            examAdapter.notifyItemChanged(i);
                        } else {
                            examAdapter.notifyItemChanged(i);

                        }

                    }

                }
            }

        }
    };

}
