/*
 * Shows a list of assessments as exam cards, with rows flagged isLoadMore drawn as a "Load More"
 * row instead. getItemViewType picks the row layout from each model's isLoadMore flag, and both
 * layouts share ExamViewHolder. An exam card shows quiz details, four status counts and a progress
 * bar, and is highlighted when its id matches the "lastExamSelected" preference. Taps go out
 * through ClickListener: the load-more button hands over its progress bar, a card tap sends the
 * models with its counts and position, and the options popup either opens ExamInfoActivity or
 * reports a delete.
 */
package com.renraria.oxloopchecker.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.activity.ExamInfoActivity;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.UserModel;
import com.skydoves.progressview.ProgressView;

import java.util.List;

public class ExamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String SHARED_PREF = "SHARED_PREF";
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int TYPE_VIEW = 1;
    private final int TYPE_MORE = 2;

    private List<AssessmentModel> assessmentModels;
    private Context context;

    private UserModel userModel;

    /**
     * Receives the taps the adapter does not handle itself; only the info menu item is handled
     * here.
     */
    private ClickListener listener;

    /**
     * Reread from preferences on each bind, so a change to the saved id shows once the row is
     * bound again.
     */
    private String lastSelectedExamId;


    /**
     * Callbacks for the host: onItemClick gets the load-more row's progress bar, onCardClick gets
     * the card's models, its four counts and its adapter position, and onDeleteClick gets the
     * assessment chosen for deletion.
     */
    public interface ClickListener{
        void onItemClick(ProgressBar loadMorePb);
        void onCardClick(AssessmentModel assessmentModel,UserModel userModel,int notStartedExam,int inProgressExam,int completedExam,int awaitedExam,int pos);
        void onDeleteClick(AssessmentModel assessmentModel);
    }



    public ExamAdapter(Context context, List<AssessmentModel> assessmentModels, UserModel userModel,ClickListener listener) {
        this.context = context;
        this.assessmentModels = assessmentModels;
        this.userModel = userModel;
        this.listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The model list decides the type, so only codes 1 and 2 reach here, each inflating its
        // own layout.
        View v = null;
        if (viewType == TYPE_VIEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam, parent, false);
        } else if (viewType == TYPE_MORE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
        }

        // One holder class serves both layouts; lookups for views missing from a layout leave
        // those fields null, so each bind branch touches only its own views.
        return new ExamViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        AssessmentModel assessmentModel = assessmentModels.get(position);
        // Each bind resets the button to visible with its label, so a recycled load-more row shows
        // it again after an earlier tap hid it.
        if (assessmentModel.isLoadMore()) {
            ExamViewHolder examViewHolder = (ExamViewHolder) holder;
            examViewHolder.btn_LoadMore.setText("Load More");
            examViewHolder.btn_LoadMore.setVisibility(View.VISIBLE);
            examViewHolder.btn_LoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ExamViewHolder) holder).btn_LoadMore.setVisibility(View.GONE);
                    listener.onItemClick(((ExamViewHolder) holder).pb_LoadMore);

                }
            });
        } else {
            ExamViewHolder examViewHolder = (ExamViewHolder) holder;
            examViewHolder.tv_exam_name.setText(assessmentModel.getQuiz().getTitle());
            examViewHolder.tv_total_marks.setText(assessmentModel.getQuiz().getTotalMarks()+" "+"Marks");
            examViewHolder.tv_exam_date.setText(assessmentModel.getQuiz().getQuizDate());
            examViewHolder.tv_exam_time.setText(assessmentModel.getQuiz().getExamDuration()+" "+"Minutes");

            // Each count is kept both as text and as an Integer tag; the card's click handler
            // reads the tags back, so 3 not-started exams show as "Not Started (3)" and are passed
            // on as 3.
            examViewHolder.tv_completed.setText("Completed" + " " +"("+ assessmentModel.getNoOfChecked()+ ")");
            examViewHolder.tv_completed.setTag(assessmentModel.getNoOfChecked());
            examViewHolder.tv_not_scored.setText("Not Started" + " " +"("+ assessmentModel.getNoOfNotStarted()+ ")");
            examViewHolder.tv_not_scored.setTag(assessmentModel.getNoOfNotStarted());
            examViewHolder.tv_in_progress.setText("InProgress" + " " +"("+ assessmentModel.getNoOfInProgress()+ ")");
            examViewHolder.tv_in_progress.setTag(assessmentModel.getNoOfInProgress());
            examViewHolder.tv_ans_awaited.setText("Not Started" + " " +"Answer Awaited" + " " +"("+ assessmentModel.getNoOfNotStartedAnsAwaited()+ ")");
            examViewHolder.tv_ans_awaited.setTag(assessmentModel.getNoOfNotStartedAnsAwaited());

            // A null getExamProgress shows 0, so a recycled row keeps no other exam's progress.
            examViewHolder.progressView1.setMax(assessmentModel.getMaxValue().intValue());
            if(assessmentModel.getExamProgress() != null)
                examViewHolder.progressView1.setProgress(assessmentModel.getExamProgress().intValue());
            else
                examViewHolder.progressView1.setProgress(0);

            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF,Context.MODE_PRIVATE);
            // equalsIgnoreCase returns false for null, so with no saved id every card gets a white
            // background.
            lastSelectedExamId = preferences.getString("lastExamSelected",null);
            // The else branch matters because rows are recycled: without it a reused row would
            // keep another exam's highlight.
            if (assessmentModel.get_id().equalsIgnoreCase(lastSelectedExamId)){
                examViewHolder.ll_main.setBackgroundColor(context.getResources().getColor(R.color.rgbColorText));
            }
            else {
                examViewHolder.ll_main.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Tags hold the bound models, so the listeners set on every bind read this row's
            // current data.
            examViewHolder.ll_main.setTag(assessmentModel);
            examViewHolder.cv_main.setTag(userModel);

            examViewHolder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AssessmentModel model = (AssessmentModel) ((ExamViewHolder) holder).ll_main.getTag();
                    UserModel mUser = (UserModel) ((ExamViewHolder) holder).cv_main.getTag();

                    int notStartedExam =(Integer) ((ExamViewHolder) holder).tv_not_scored.getTag();
                    int inProgressExam =(Integer) ((ExamViewHolder) holder).tv_in_progress.getTag();
                    int completedExam =(Integer) ((ExamViewHolder) holder).tv_completed.getTag();
                    int awaitedExam =(Integer) ((ExamViewHolder) holder).tv_ans_awaited.getTag();

                    // position is the one this row was bound with, captured by the listener at
                    // bind time.
                    listener.onCardClick(model,mUser,notStartedExam,inProgressExam,completedExam,awaitedExam,position);

                }
            });

            examViewHolder.textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The popup is anchored to the options view; of the four menu items, only info
                    // and delete are made visible.
                    PopupMenu popup = new PopupMenu(context, ((ExamViewHolder) holder).textViewOptions);
                    popup.inflate(R.menu.menu);

                    Menu menu = popup.getMenu();
                    menu.findItem(R.id.exam_delete).setVisible(true);
                    menu.findItem(R.id.exam_info).setVisible(true);
                    menu.findItem(R.id.exam_send_to_students).setVisible(false);
                    menu.findItem(R.id.exam_score).setVisible(false);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Reads the assessment from the row's tag at menu-click time rather
                            // than from the bind-time variable.
                            AssessmentModel model = (AssessmentModel) ((ExamViewHolder) holder).ll_main.getTag();
                            switch (item.getItemId()) {
                                case R.id.exam_info:

                                    Intent intent = new Intent(context, ExamInfoActivity.class);
                                    intent.putExtra("assessmentModel", model);
                                    context.startActivity(intent);

                                    // Returning true marks the item as handled; other ids return
                                    // false.
                                    return true;

                                case R.id.exam_delete:
                                    listener.onDeleteClick(model);
                                    return true;

                                default:
                                    return false;
                            }

                        }
                    });
                    popup.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return assessmentModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry flagged isLoadMore is drawn with the load-more layout, and every other entry as
        // an exam card.
        return assessmentModels.get(position).isLoadMore() ? TYPE_MORE : TYPE_VIEW;
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_exam_name;
        private TextView tv_total_marks;
        private TextView tv_exam_date;
        private TextView tv_exam_time;
        private TextView tv_completed;
        private TextView tv_not_scored;
        private TextView tv_in_progress;
        private TextView tv_ans_awaited;
        private TextView textViewOptions;
        private TextView tv_exam_info;
        private TextView tv_exam_delete;

        private MaterialCardView cv_main;

        Button btn_LoadMore;
        ProgressBar pb_LoadMore;

        private LinearLayout ll_main;

        ProgressView progressView1;


        public ExamViewHolder(View view) {
            super(view);

            tv_exam_name = view.findViewById(R.id.tv_exam_name);
            tv_total_marks = view.findViewById(R.id.tv_total_marks);
            tv_exam_date = view.findViewById(R.id.tv_exam_date);
            tv_exam_time = view.findViewById(R.id.tv_exam_time);
            tv_completed = view.findViewById(R.id.tv_completed);
            tv_not_scored = view.findViewById(R.id.tv_not_scored);
            tv_in_progress = view.findViewById(R.id.tv_in_progress);
            tv_ans_awaited = view.findViewById(R.id.tv_ans_awaited);
            textViewOptions = view.findViewById(R.id.textViewOptions);
            cv_main = view.findViewById(R.id.cv_main);

            btn_LoadMore = view.findViewById(R.id.btn_LoadMore);
            pb_LoadMore = view.findViewById(R.id.pb_LoadMore);

            ll_main = view.findViewById(R.id.ll_main);

            progressView1 = view.findViewById(R.id.progressView1);

        }
    }
}
