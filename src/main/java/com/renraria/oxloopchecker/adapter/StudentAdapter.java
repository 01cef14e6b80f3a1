/*
 * Binds a list of assessment submissions to a RecyclerView, drawing each as a card whose buttons,
 * labels and progress bar depend on its status string, on who is checking it, on its marks and on
 * whether its PDF sits in the app's cache folder. Null entries and load-more markers become a
 * single Load More row instead. onBindViewHolder first resets the reused row and fills the common
 * text, then branches on the status to choose which actions show. Taps end either in dialogs built
 * here or in calls to the ClickListener the owner supplies, often together with the row's own
 * views so the owner can draw progress in place. The adapter keeps only the selected position and
 * reads the last acted-on id from shared preferences on each bind.
 */
package com.renraria.oxloopchecker.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.UserModel;
import com.renraria.oxloopchecker.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//************************************ [ Model Fields] ********************************************//
public class StudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The activity supplies every context this adapter needs: colors, popup menus, dialogs, shared
     * preferences, the cache directory and the signed-in user's id lookup through
     * Constant.getMappingUserInfoModel.
     */
    private Activity activity;
    /**
     * Backing list, kept by reference rather than copied, so changes the owner makes to it are
     * what later binds and getItemCount see. A null entry or one whose isLoadMore is true is drawn
     * as the Load More row rather than a card.
     */
    private List<AssessmentModel> assessmentModels;
    /**
     * Receives every transfer, scoring and sending action the rows trigger; the adapter itself
     * starts no network or file work, it only shows dialogs and passes models, positions and views
     * along.
     */
    private ClickListener listener;
    /**
     * View type for a normal assessment card; getItemViewType returns it for non-null entries that
     * are not load-more markers, and onCreateViewHolder inflates the card layout for it.
     */
    private final int TYPE_VIEW = 1;
    /**
     * View type for the Load More row, used for null entries and load-more markers alike.
     */
    private final int TYPE_MORE = 2;
    private UserModel userModel;
    /**
     * recentAssesmentSelected is refilled from shared preferences on each bind, so its value only
     * holds until the next row is bound and never carries state between rows.
     */
    private String lastStudentAction, recentAssesmentSelected;
    /**
     * Index of the highlighted row; -1 matches no adapter position since positions start at 0. It
     * is public so the owner can set it and then rebind the affected rows to repaint the
     * highlight.
     */
    public int selectedPosition = -1;
    private String alreadyAcceptedOther;
//******************************************[ constructor ]***************************************//

    public StudentAdapter(Activity activity, List<AssessmentModel> assessmentModels, UserModel userModel, ClickListener listener) {
        // The constructor stores references only; nothing is drawn until RecyclerView asks for
        // holders, so the list and listener must be ready by the first layout pass.
        this.activity = activity;
        this.assessmentModels = assessmentModels;
        this.userModel = userModel;
        this.listener = listener;
    }
    //*********************************** [ on create view holder] *****************************//

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An unknown viewType would leave view null, but getItemViewType only ever returns
        // TYPE_VIEW or TYPE_MORE, so each holder gets one of the two layouts.
        View view = null;
        if (TYPE_VIEW == viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_tab_for_all_status, parent, false);
        } else if (TYPE_MORE == viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
        }
        // Both view types share StudentViewHolder; findViewById returns null for ids absent from
        // the inflated layout, so each branch of onBindViewHolder has to touch only the views of
        // its own row type.
        return new StudentViewHolder(view);
    }
    //********************************* [ on bind view holder] ********************************************//

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The entry may be null; getItemViewType maps null to TYPE_MORE, so the null check below
        // picks the same row kind the holder was created for and never dereferences the missing
        // model.
        final AssessmentModel assessmentModel = assessmentModels.get(position);

        // load more section (a null entry gets this row too, as getItemViewType gives it)
        if (assessmentModel == null || assessmentModel.isLoadMore()) {
            StudentViewHolder studentHolder = (StudentViewHolder) holder;
            studentHolder.btn_LoadMore.setText("Load More");
            // The button is made visible again on every bind because a tap hides it and holders
            // are reused, so a recycled load-more row would otherwise come back without its
            // button.
            studentHolder.btn_LoadMore.setVisibility(View.VISIBLE);
            studentHolder.btn_LoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StudentViewHolder) holder).btn_LoadMore.setVisibility(View.GONE);
                    // Hiding the button and passing the row's own progress bar lets the owner show
                    // and later hide that bar in the button's place; the adapter does not touch
                    // the bar itself.
                    listener.onItemClick(((StudentViewHolder) holder).pb_LoadMore);
                }
            });

        } else {
            // default all section
            StudentViewHolder studentHolder = (StudentViewHolder) holder;

            // by default
            studentHolder.iv_tick.setVisibility(View.GONE);
            // Holders are recycled, so every optional control is hidden first; each status branch
            // then turns on only what applies, keeping an earlier row's buttons, progress or
            // assign-to line from leaking into this one.
            studentHolder.textViewOptions.setVisibility(View.GONE);
            studentHolder.tv_send_to_students.setVisibility(View.GONE);
            studentHolder.tv_not_downloaded.setVisibility(View.GONE);
            studentHolder.pb_DProgress.setVisibility(View.GONE);
            studentHolder.tv_download_button.setVisibility(View.GONE);
            // The exam date is forced visible here because the two awaited-answer branches set it
            // INVISIBLE, and a recycled holder would otherwise keep that state.
            studentHolder.tv_exam_date.setVisibility(View.VISIBLE);

            studentHolder.tv_user_name.setText(assessmentModel.getUserName());
            // Duration is shown with a Min suffix by plain concatenation, so a duration of 90
            // displays as "90 Min".
            studentHolder.tv_exam_time.setText(assessmentModel.getQuiz().getExamDuration() + " Min");
            studentHolder.tv_subject_name.setText(assessmentModel.getQuiz().getTitle());
            // The answer upload time goes to the Date constructor and is printed as short weekday,
            // two-digit day, short month name, four-digit year and 24-hour time, using the
            // device's default locale and time zone.
            final Date date = new Date(assessmentModel.getAnswerUploadedDate());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss");
            studentHolder.tv_exam_date.setText(simpleDateFormat.format(date));
            // Marks show only when a subjective checker exists and has recorded them, e.g.
            // obtained marks "7.5" display as "7.5 Marks"; in every other case the label reads
            // "--".
            if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null) {
                studentHolder.tv_total_marks.setText(assessmentModel.getSubjectiveChecker().getObtainedMarks() + " Marks");

            } else {

                studentHolder.tv_total_marks.setText("--");
            }

            // Underscores in the status become spaces only for display, so IN_PROGRESS is shown as
            // "IN PROGRESS" while the raw value is still what the branches below compare.
            studentHolder.tv_status.setText(assessmentModel.getAssessmentStatus().replaceAll("[_]", " "));

            // The checker's upload time uses a 12-hour pattern with an AM/PM marker and slashes
            // between day, short month name and year; the line is hidden when there is no checker
            // or no upload time, so recycled rows lose an old date.
            if (assessmentModel.getSubjectiveChecker() != null &&
                    assessmentModel.getSubjectiveChecker().getCheckerUploadedDate() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh:mm aa");
                String currentDateandTime = sdf.format(new Date(assessmentModel.getSubjectiveChecker().getCheckerUploadedDate()));
                studentHolder.tv_last_updated.setText("Last Updated : " + currentDateandTime);
                studentHolder.tv_last_updated.setVisibility(View.VISIBLE);
            } else {
                studentHolder.tv_last_updated.setVisibility(View.GONE);

            }
            // The bound model is stored on ll_main so the click handlers read the model this
            // holder currently shows at the moment of the tap, instead of depending only on the
            // copy captured when the listener was created.
            studentHolder.ll_main.setTag(assessmentModel);
            // The assign-to row is hidden by default and shown again only when another user holds
            // the assessment.
            studentHolder.ll_assign_to.setVisibility(View.GONE);
            studentHolder.tv_not_downloaded.setVisibility(View.GONE);


            // Another user holds the assessment when a current checker exists and its id differs,
            // ignoring case, from the uid of the signed-in user; the row then shows that checker's
            // trimmed full name and no download control. With no checker, or when the checker is
            // the signed-in user, the download button and a 10sp "Not downloaded" label in the
            // notDownloaded color appear instead.
            if (assessmentModel.getCurrentChecker() != null &&
                    !assessmentModel.getCurrentChecker().get_id().equalsIgnoreCase(Constant.getMappingUserInfoModel(activity).getUid())) {

                if (assessmentModel.getCurrentChecker() != null) {

                    // if you can't start it.
                    // show current checker
                    // show Assign to name
                    studentHolder.ll_assign_to.setVisibility(View.VISIBLE);
                    studentHolder.tv_download_button.setVisibility(View.GONE);
                    studentHolder.tv_not_downloaded.setVisibility(View.GONE);
                    studentHolder.tv_assigned_user_name.setText(assessmentModel.getCurrentChecker().getFullname().trim());

                }
            } else {
                studentHolder.tv_download_button.setVisibility(View.VISIBLE);
                studentHolder.tv_not_downloaded.setVisibility(View.VISIBLE);
                studentHolder.tv_not_downloaded.setText("Not downloaded");
                studentHolder.tv_not_downloaded.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                studentHolder.tv_not_downloaded.setTextColor(activity.getResources().getColor(R.color.notDownloaded));
            }
            // The last acted-on assessment id is read from the private "SHARED_PREF" file under
            // "lastAssesmentAction" on every bind, so a value written elsewhere is picked up on
            // the next redraw; a missing key yields null, which matches no row.
            SharedPreferences sp = activity.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
            recentAssesmentSelected = sp.getString("lastAssesmentAction", null);
            // A row is highlighted with rgbColorText when it is the selected position or its id
            // equals the stored id ignoring case, so either source alone is enough; otherwise it
            // is painted white, which also clears a highlight left on a recycled holder.
            if (selectedPosition == position ||
                    (recentAssesmentSelected != null && assessmentModel.get_id().equalsIgnoreCase(recentAssesmentSelected))) {
                studentHolder.ll_main.setBackgroundColor(activity.getResources().getColor(R.color.rgbColorText));
            } else {
                studentHolder.ll_main.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            // NOT STARTED ......
            if (assessmentModel.getAssessmentStatus().equalsIgnoreCase("NOT_STARTED")) {
                // show more option

                studentHolder.textViewOptions.setVisibility(View.VISIBLE);
                // NOT_STARTED rows offer the overflow menu and a "Download" button; the send
                // button stays hidden for this status.
                studentHolder.tv_send_to_students.setVisibility(View.GONE);
                studentHolder.tv_download_button.setText("Download");


                studentHolder.textViewOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is built fresh on each tap, so item visibility is computed
                        // from the model tagged on the holder at that moment rather than at bind
                        // time.
                        PopupMenu popup = new PopupMenu(activity, ((StudentViewHolder) holder).textViewOptions);
                        //Inflating the Popup using xml file
                        popup.inflate(R.menu.menu);
                        Menu pmenu = popup.getMenu();
                        // Delete and info are always hidden and send-to-students always shown for
                        // this status; score is then shown only when no other user holds the
                        // assessment, using the same uid comparison as the card itself.
                        pmenu.findItem(R.id.exam_delete).setVisible(false);
                        pmenu.findItem(R.id.exam_info).setVisible(false);
                        pmenu.findItem(R.id.exam_send_to_students).setVisible(true);
                        // The tagged model is captured once per popup, so both menu actions
                        // receive the same model even if the holder is rebound while the menu is
                        // open.
                        final AssessmentModel clickedModel = (AssessmentModel) ((StudentViewHolder) holder).ll_main.getTag();
                        if (clickedModel.getCurrentChecker() != null &&
                                !clickedModel.getCurrentChecker().get_id().equalsIgnoreCase(Constant.getMappingUserInfoModel(activity).getUid())) {

                            if (clickedModel.getCurrentChecker() != null) {
                                // You cant start it.
                                pmenu.findItem(R.id.exam_score).setVisible(false);
                            }
                        } else {
                            pmenu.findItem(R.id.exam_score).setVisible(true);
                        }

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {

                                    case R.id.exam_send_to_students:
                                        // Sending from this menu goes straight to
                                        // onSendToStudentClick, with no confirmation dialog,
                                        // whereas the IN_PROGRESS menu uses sendToStudentApiCall.
                                        listener.onSendToStudentClick(clickedModel, position);
                                        break;


                                    case R.id.exam_score:
                                        // Scoring passes the tagged model and the bound position
                                        // to onScoreUpdated.
                                        listener.onScoreUpdated(clickedModel, position);
                                        break;

                                }

                                // Returns false after dispatching; any menu item id not listed
                                // falls through without a listener call.
                                return false;
                            }
                        });

                        popup.show();//showing popup menu
                    }
                });

                studentHolder.tv_download_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is disabled at once so repeated taps cannot call the listener
                        // again; in the shown bind code only the IN_PROGRESS and COMPLETED
                        // branches set it enabled again, and only when the PDF is found locally.
                        view.setEnabled(false);
                        // The listener receives this row's own button, label, progress bar, send
                        // button and options view along with the position and model, so it can
                        // change them directly without asking the adapter to rebind.
                        listener.onDownloadButtonClick(((StudentViewHolder) holder).tv_download_button, ((StudentViewHolder) holder).tv_not_downloaded, ((StudentViewHolder) holder).pb_DProgress, position, assessmentModel, ((StudentViewHolder) holder).tv_send_to_students, ((StudentViewHolder) holder).textViewOptions);
                    }
                });
                studentHolder.tv_send_to_students.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // This handler reads the model from the list by the bound position at tap
                        // time, not from the ll_main tag the other handlers use.
                        listener.onSendToStudentClick(assessmentModels.get(position), position);

                    }
                });


                // A model whose flag is "download" and status "Downloading..." redraws an active
                // transfer from its own fields: the bar shows getProgress and the label shows
                // progress against size in MB. For example a total size of 2,600,000 divided by
                // 1,000,000 is 2.6, rounded to 3, so progress 40 reads "Downloading... 40% of 3
                // MB". The download button, send button and options view are hidden so no other
                // action starts mid-transfer.
                if (assessmentModel.getFlag() != null && assessmentModel.getFlag().equalsIgnoreCase("download")) {

                    if (assessmentModel.getDownloadStatus() != null && assessmentModel.getDownloadStatus().equalsIgnoreCase("Downloading...")) {
                        studentHolder.pb_DProgress.setVisibility(View.VISIBLE);
                        studentHolder.pb_DProgress.setProgress(assessmentModel.getProgress());
                        studentHolder.tv_not_downloaded.setText("Downloading... " + assessmentModel.getProgress() + "% of " + Math.round((assessmentModel.getTotalFileSize() / (1000000f))) + " MB");
                        studentHolder.tv_download_button.setVisibility(View.GONE);
                        studentHolder.tv_send_to_students.setVisibility(View.GONE);
                        studentHolder.textViewOptions.setVisibility(View.GONE);

                    }
                }
            } else if (assessmentModel.getAssessmentStatus().equalsIgnoreCase("IN_PROGRESS")) {

                // IN_PROGRESS rows always start with the options view shown; the rest of this
                // branch chooses the send button's label, and that label later decides what a tap
                // on the send button does.
                studentHolder.iv_tick.setVisibility(View.GONE);
                studentHolder.tv_last_updated.setVisibility(View.VISIBLE);
                studentHolder.tv_send_to_students.setVisibility(View.GONE);
                studentHolder.textViewOptions.setVisibility(View.VISIBLE);
                // The last-updated line is recomputed here with the same 12-hour pattern and
                // hidden when the checker has no upload date.
                if (assessmentModel.getSubjectiveChecker().getCheckerUploadedDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh:mm aa");
                    String currentDateandTime = sdf.format(new Date(assessmentModel.getSubjectiveChecker().getCheckerUploadedDate()));
                    studentHolder.tv_last_updated.setText("Last Updated : " + currentDateandTime);
                } else {
                    studentHolder.tv_last_updated.setVisibility(View.GONE);
                }

                studentHolder.ll_main.setTag(assessmentModel);

                // Without marks the send button stays hidden at this point; the file checks below
                // may still show it with a label.
                if (assessmentModel.getSubjectiveChecker().getObtainedMarks() == null) {
                    studentHolder.tv_send_to_students.setVisibility(View.GONE);

                }
                // check current file is exist or not
                if (isFileExistInStorage(assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null ? assessmentModel.getSubjectiveChecker().getCheckedSolution() : assessmentModel.getSubjectiveExamTakenFile())) {

                    // The local PDF is looked up under the checked-solution name when one exists,
                    // else under the exam-taken file name. When found, the download button becomes
                    // "Tap to Open", is re-enabled after any earlier tap disabled it, and carries
                    // the model as its tag, while the label turns to "Downloaded" in rgbColorText.
                    studentHolder.tv_download_button.setEnabled(true);
                    studentHolder.tv_download_button.setText("Tap to Open");

                    studentHolder.tv_download_button.setTag(assessmentModel);
                    studentHolder.tv_not_downloaded.setText("Downloaded");
                    studentHolder.tv_not_downloaded.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    studentHolder.tv_not_downloaded.setTextColor(activity.getResources().getColor(R.color.rgbColorText));
                    // if scored done
                    if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null) {
                        //show upload button
                        if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {

                            // With marks recorded the send button reads "Upload" whether or not a
                            // checked solution is named, since both inner paths set the same
                            // label; without marks it reads "Score".
                            studentHolder.tv_send_to_students.setText("Upload");
                            studentHolder.tv_send_to_students.setVisibility(View.VISIBLE);

                        } else {
                            studentHolder.tv_send_to_students.setText("Upload");
                            studentHolder.tv_send_to_students.setVisibility(View.VISIBLE);

                        }
                    } else {
                        studentHolder.tv_send_to_students.setText("Score");
                        studentHolder.tv_send_to_students.setVisibility(View.VISIBLE);
                    }
                } else {


                    // With no local PDF the label shows "Not Downloaded" and the button
                    // "Download". A named checked solution makes the send button "Score" when
                    // marks are missing and "Send to Student" when present; with no checked
                    // solution only the texts change and the send button keeps the hidden state
                    // set earlier.
                    studentHolder.tv_not_downloaded.setText("Not Downloaded");
                    studentHolder.tv_not_downloaded.setTextColor(activity.getResources().getColor(R.color.notDownloaded));
                    studentHolder.tv_not_downloaded.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    studentHolder.tv_download_button.setText("Download");

                    if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {
                        if (assessmentModel.getSubjectiveChecker().getObtainedMarks() == null) {
                            studentHolder.tv_send_to_students.setText("Score");
                            studentHolder.tv_send_to_students.setVisibility(View.VISIBLE);
                        } else {
                            studentHolder.tv_send_to_students.setText("Send to Student");
                            studentHolder.tv_send_to_students.setVisibility(View.VISIBLE);
                        }

                    } else {
                        studentHolder.tv_download_button.setText("Download");
                        studentHolder.tv_send_to_students.setText("Send to Student");
                    }

                }

                // The tick marks that a checked solution is on record, regardless of whether its
                // PDF is present locally.
                if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {
                    studentHolder.iv_tick.setVisibility(View.VISIBLE);
                } else {
                    studentHolder.iv_tick.setVisibility(View.GONE);
                }


                // Upload state is redrawn from the model like downloads: "Uploading..." shows the
                // bar and a label such as "Uploading...40% of 3 MB" and hides the actions, while
                // "Completed" reapplies the same send-button label rules used when the PDF is
                // missing.
                if (assessmentModel.getFlag() != null && assessmentModel.getFlag().equalsIgnoreCase("upload")) {

                    // Uploading file
                    if (assessmentModel.getDownloadStatus().equalsIgnoreCase("Uploading...")) {

                        studentHolder.pb_DProgress.setVisibility(View.VISIBLE);
                        studentHolder.pb_DProgress.setProgress(assessmentModel.getProgress());
                        studentHolder.tv_download_button.setVisibility(View.GONE);
                        studentHolder.tv_send_to_students.setVisibility(View.GONE);
                        studentHolder.textViewOptions.setVisibility(View.GONE);
                        studentHolder.tv_not_downloaded.setText("Uploading..." + assessmentModel.getProgress() + "% of " + Math.round((assessmentModel.getTotalFileSize() / (1000000f))) + " MB");
                    } else if (assessmentModel.getDownloadStatus().equalsIgnoreCase("Completed")) {

                        if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {
                            if (assessmentModel.getSubjectiveChecker().getObtainedMarks() == null) {
                                studentHolder.tv_send_to_students.setText("Score");
                                studentHolder.tv_send_to_students.setVisibility(View.VISIBLE);
                            } else {
                                studentHolder.tv_send_to_students.setText("Send to Student");
                                studentHolder.tv_send_to_students.setVisibility(View.VISIBLE);
                            }

                        } else {
                            studentHolder.tv_download_button.setText("Download");
                            studentHolder.tv_send_to_students.setText("Send to Student");
                        }

                    }
                }

                // A download in progress hides every action, matching the NOT_STARTED case; a
                // completed one brings the options view back so the menu is reachable again.
                if (assessmentModel.getFlag() != null && assessmentModel.getFlag().equalsIgnoreCase("download")) {

                    if (assessmentModel.getDownloadStatus() != null && assessmentModel.getDownloadStatus().equalsIgnoreCase("Downloading...")) {
                        studentHolder.pb_DProgress.setVisibility(View.VISIBLE);
                        studentHolder.pb_DProgress.setProgress(assessmentModel.getProgress());
                        studentHolder.tv_not_downloaded.setText("Downloading " + assessmentModel.getProgress() + "% of " + Math.round((assessmentModel.getTotalFileSize() / (1000000f))) + " MB");
                        studentHolder.tv_download_button.setVisibility(View.GONE);
                        studentHolder.tv_send_to_students.setVisibility(View.GONE);
                        studentHolder.tv_download_button.setVisibility(View.GONE);
                        studentHolder.textViewOptions.setVisibility(View.GONE);

                    } else if (assessmentModel.getDownloadStatus() != null && assessmentModel.getDownloadStatus().equalsIgnoreCase("Completed")) {
                        studentHolder.textViewOptions.setVisibility(View.VISIBLE);
                    }

                }


                studentHolder.textViewOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(activity, ((StudentViewHolder) holder).textViewOptions);
                        //inflating menu from xml resource
                        popup.inflate(R.menu.menu);

                        // Item visibility starts from the menu resource and is adjusted per tap
                        // from the tagged model, so any item not set here keeps its resource
                        // default.
                        Menu pmenu = popup.getMenu();
                        final AssessmentModel clickedModel = (AssessmentModel) ((StudentViewHolder) holder).ll_main.getTag();

                        // check if file exists in local
                        boolean fileExists = clickedModel.getSubjectiveChecker() != null && clickedModel.getSubjectiveChecker().getCheckedSolution() != null
                                ? isFileExistInStorage(clickedModel.getSubjectiveChecker().getCheckedSolution())
                                : isFileExistInStorage(clickedModel.getSubjectiveExamTakenFile());
                        // When the PDF is local and a subjective checker exists without marks,
                        // both send and upload are offered. In every other case send is offered
                        // and score follows the uid comparison, leaving upload at its resource
                        // default. A file that exists with no subjective checker takes the second
                        // path because the first condition requires a checker.
                        if (fileExists) {
                            if (clickedModel.getSubjectiveChecker() != null && clickedModel.getSubjectiveChecker().getObtainedMarks() == null) {

                                pmenu.findItem(R.id.exam_send_to_students).setVisible(true);
                                pmenu.findItem(R.id.exam_upload).setVisible(true);
                            } else {

                                pmenu.findItem(R.id.exam_send_to_students).setVisible(true);
                                if (clickedModel.getCurrentChecker() != null &&
                                        !clickedModel.getCurrentChecker().get_id().equalsIgnoreCase(Constant.getMappingUserInfoModel(activity).getUid())) {

                                    if (clickedModel.getCurrentChecker() != null) {
                                        // You cant start it.
                                        pmenu.findItem(R.id.exam_score).setVisible(false);
                                    }
                                } else {
                                    pmenu.findItem(R.id.exam_score).setVisible(true);
                                }
                            }
                        } else if (clickedModel.getSubjectiveChecker() != null && clickedModel.getSubjectiveChecker().getObtainedMarks() != null) {

                            // Without a local file the send and score rules are the same whether
                            // or not marks exist.
                            pmenu.findItem(R.id.exam_send_to_students).setVisible(true);

                            if (clickedModel.getCurrentChecker() != null &&
                                    !clickedModel.getCurrentChecker().get_id().equalsIgnoreCase(Constant.getMappingUserInfoModel(activity).getUid())) {

                                if (clickedModel.getCurrentChecker() != null) {
                                    // You cant start it.
                                    pmenu.findItem(R.id.exam_score).setVisible(false);
                                }
                            } else {
                                pmenu.findItem(R.id.exam_score).setVisible(true);
                            }
                        } else {

                            pmenu.findItem(R.id.exam_send_to_students).setVisible(true);
                            if (clickedModel.getCurrentChecker() != null &&
                                    !clickedModel.getCurrentChecker().get_id().equalsIgnoreCase(Constant.getMappingUserInfoModel(activity).getUid())) {

                                if (clickedModel.getCurrentChecker() != null) {
                                    // You cant start it.
                                    pmenu.findItem(R.id.exam_score).setVisible(false);
                                }
                            } else {
                                pmenu.findItem(R.id.exam_score).setVisible(true);
                            }
                        }

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                // The model is fetched again from the tag when an item is picked,
                                // so the action applies to whatever the holder shows when the
                                // choice is made.
                                final AssessmentModel clickedModel = (AssessmentModel) ((StudentViewHolder) holder).ll_main.getTag();
                                switch (item.getItemId()) {
                                    case R.id.exam_send_to_students:
                                        // With a checked solution on record the send API is called
                                        // straight away, without the confirmation the send button
                                        // path shows.
                                        if (clickedModel.getSubjectiveChecker() != null && clickedModel.getSubjectiveChecker().getCheckedSolution() != null) {
                                            //click listener
                                            listener.sendToStudentApiCall(clickedModel, position);

                                        } else {
                                            // Without a checked solution but with a subjective
                                            // checker, one of the dialogs below decides whether
                                            // anything is sent; these checks use
                                            // Constant.isFileExistInStorage rather than the
                                            // adapter's own helper.
                                            if (clickedModel.getSubjectiveChecker() != null) {
                                                if (clickedModel.getSubjectiveChecker().getCheckedSolution() != null && Constant.isFileExistInStorage(clickedModel.getSubjectiveChecker().getCheckedSolution(),activity))
                                                {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
                                                }else if (Constant.isFileExistInStorage(clickedModel.getSubjectiveExamTakenFile(),activity))
                                                {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
                                                }else if(clickedModel.getSubjectiveChecker().getCheckedSolution()==null){
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setMessage("If you continue then you wont be able to assess this again.")
                                                            .setTitle(R.string.dialog_title)
                                                            .setCancelable(false)
                                                            .setPositiveButton("Continue",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.dismiss();
                                                                            listener.sendToStudentApiCall(clickedModel, position);
                                                                        }
                                                                    })
                                                            .setNegativeButton("Cancel",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            //  Action for 'NO' Button
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                    AlertDialog alert = builder.create();
                                                    alert.setTitle("Checked sheet is not uploaded");
                                                    alert.show();
                                                }else if(clickedModel.getSubjectiveChecker().getObtainedMarks()==null){
                                                    clickedModel.getSubjectiveChecker().setObtainedMarks("0.0");
                                                    listener.sendToStudentApiCall(clickedModel, position);
                                                }else{
                                                    listener.sendToStudentApiCall(clickedModel, position);
                                                }
                                            }else {
                                                // With no subjective checker at all, an "Attention!"
                                                // dialog asks for the checked sheet to be uploaded
                                                // first and nothing is sent.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
                                        break;
                                    case R.id.exam_upload:
                                        final File uploadFile;
                                        // The upload uses the same name rule as the existence
                                        // check, so it sends the PDF that decided the row's
                                        // "Downloaded" label.
                                        String fileName = clickedModel.getSubjectiveChecker() != null && clickedModel.getSubjectiveChecker().getCheckedSolution() != null ? clickedModel.getSubjectiveChecker().getCheckedSolution() : clickedModel.getSubjectiveExamTakenFile();
                                        String fullPath = null;
                                        try {
                                            // getCanonicalPath resolves the cache directory and
                                            // may throw IOException, which is only printed; the
                                            // path then points into OxloopChecker with a .pdf
                                            // suffix, so a name abc gives the cache path followed
                                            // by /OxloopChecker/abc.pdf.
                                            fullPath = activity.getCacheDir().getCanonicalPath() + "/OxloopChecker/" + fileName + ".pdf";
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        uploadFile = new File(fullPath);

                                        //api call
                                        listener.uploadFile(clickedModel, ((StudentViewHolder) holder).pb_DProgress, ((StudentViewHolder) holder).tv_not_downloaded, position, uploadFile, ((StudentViewHolder) holder).tv_download_button, ((StudentViewHolder) holder).tv_send_to_students, ((StudentViewHolder) holder).textViewOptions);
                                        // The listener gets the file and the row's bar, label and
                                        // buttons, so progress can be drawn on this row while the
                                        // upload runs.
                                        break;

                                    case R.id.exam_score:
                                        // Scoring from this menu passes the tagged model and bound
                                        // position to onScoreUpdated.
                                        listener.onScoreUpdated(clickedModel, position);
                                        break;
                                }

                                return false;
                            }
                        });
                        //displaying the popup
                        popup.show();

                    }
                });
                // The send button's handler is replaced on each bind, so it always belongs to the
                // status of the current model.
                studentHolder.tv_send_to_students.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The tag lookup gives the model this holder currently shows.
                        final AssessmentModel clickedModel = (AssessmentModel) ((StudentViewHolder) holder).ll_main.getTag();

                        // The action is chosen by the button's current text, compared ignoring
                        // case, so the label picked during bind fixes what a tap does; any other
                        // text does nothing. "Send to Student" calls onSendToStudentClick directly
                        // when a checked solution exists and otherwise asks for confirmation
                        // through showDialog.
                        if (((StudentViewHolder) holder).tv_send_to_students.getText().toString().equalsIgnoreCase("Send to Student")) {
                            //click listener
                            if (clickedModel.getSubjectiveChecker() != null && clickedModel.getSubjectiveChecker().getCheckedSolution() != null) {
                                //click listener
                                listener.onSendToStudentClick(clickedModel, position);

                            } else {

                                //showDialog
                                showDialog(clickedModel, position);
                            }

                        } else if (((StudentViewHolder) holder).tv_send_to_students.getText().toString().equalsIgnoreCase("Score")) {
                            // "Score" opens scoring through onScoreUpdated with the tagged model.
                            listener.onScoreUpdated(clickedModel, position);
                        } else if (((StudentViewHolder) holder).tv_send_to_students.getText().toString().equalsIgnoreCase("Upload")) {

                            // "Upload" builds the same cache path as the menu's upload item, with
                            // the same handling of IOException, and hands the file and row views
                            // to uploadFile.
                            String fileName = clickedModel.getSubjectiveChecker() != null && clickedModel.getSubjectiveChecker().getCheckedSolution() != null ? clickedModel.getSubjectiveChecker().getCheckedSolution() : clickedModel.getSubjectiveExamTakenFile();
                            String fullPath = null;
                            try {
                                fullPath = activity.getCacheDir().getCanonicalPath() + "/OxloopChecker/" + fileName + ".pdf";
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            final File uploadFile = new File(fullPath);
                            //api call
                            listener.uploadFile(clickedModel, ((StudentViewHolder) holder).pb_DProgress, ((StudentViewHolder) holder).tv_not_downloaded, position, uploadFile, ((StudentViewHolder) holder).tv_download_button, ((StudentViewHolder) holder).tv_send_to_students, ((StudentViewHolder) holder).textViewOptions);

                        }

                    }
                });
                // Tap to Open
                studentHolder.tv_download_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both "Download" and "Tap to Open" reach onDownloadButtonClick with the
                        // ll_main tag's model; the adapter itself does not tell the two apart.
                        view.setEnabled(false);
                        AssessmentModel clickedModel = (AssessmentModel) ((StudentViewHolder) holder).ll_main.getTag();
                        listener.onDownloadButtonClick(((StudentViewHolder) holder).tv_download_button, ((StudentViewHolder) holder).tv_not_downloaded, ((StudentViewHolder) holder).pb_DProgress, position, clickedModel, ((StudentViewHolder) holder).tv_send_to_students, ((StudentViewHolder) holder).textViewOptions);
                    }
                });

            } else if (assessmentModel.getAssessmentStatus().equalsIgnoreCase("COMPLETED")) {
                // hide more option
                studentHolder.textViewOptions.setVisibility(View.GONE);
                // COMPLETED rows hide the options menu, send button, progress bar and download
                // label, leaving only the open or download control and the marks.
                studentHolder.tv_send_to_students.setVisibility(View.GONE);
                studentHolder.tv_download_button.setText("Download");
                studentHolder.iv_tick.setVisibility(View.GONE);
                studentHolder.tv_last_updated.setVisibility(View.GONE);
                studentHolder.tv_send_to_students.setVisibility(View.GONE);
                studentHolder.pb_DProgress.setVisibility(View.GONE);
                studentHolder.tv_not_downloaded.setVisibility(View.GONE);

                // Set last updated date
                if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckerUploadedDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh:mm aa");
                    String currentDateandTime = sdf.format(new Date(assessmentModel.getSubjectiveChecker().getCheckerUploadedDate()));
                    studentHolder.tv_last_updated.setText("Last Updated : " + currentDateandTime);
                    studentHolder.tv_last_updated.setVisibility(View.VISIBLE);
                } else {
                    studentHolder.tv_last_updated.setVisibility(View.GONE);
                }

                // Set marks
                if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null) {

                    // Without recorded marks the "--" set in the shared block stays.
                    studentHolder.tv_total_marks.setText(assessmentModel.getSubjectiveChecker().getObtainedMarks() + " Marks");
                }

                // tag
                studentHolder.tv_download_button.setTag(assessmentModel);

                // A local PDF turns the button into "Tap to Open" with a "Downloaded" label and
                // re-enables it; its visibility stays whatever the shared checker block set.
                if (isFileExistInStorage(assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null ? assessmentModel.getSubjectiveChecker().getCheckedSolution() : assessmentModel.getSubjectiveExamTakenFile())) {
                    studentHolder.tv_download_button.setEnabled(true);
                    studentHolder.tv_download_button.setText("Tap to Open");

                    studentHolder.tv_not_downloaded.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    studentHolder.tv_not_downloaded.setVisibility(View.VISIBLE);
                    studentHolder.tv_not_downloaded.setText("Downloaded");
                    studentHolder.tv_not_downloaded.setTextColor(activity.getResources().getColor(R.color.rgbColorText));


                } else {
                    // With the PDF missing, another user's hold shows their full name, untrimmed
                    // here, in the assign-to row and hides the label; otherwise the download
                    // button and label are shown. In both cases the label text becomes "Not
                    // Downloaded" in the notDownloaded color.
                    if (assessmentModel.getCurrentChecker() != null &&
                            !assessmentModel.getCurrentChecker().get_id().equalsIgnoreCase(Constant.getMappingUserInfoModel(activity).getUid())) {

                        if (assessmentModel.getCurrentChecker() != null) {
                            // you can't start it.
                            studentHolder.tv_not_downloaded.setVisibility(View.GONE);
                            studentHolder.ll_assign_to.setVisibility(View.VISIBLE);
                            studentHolder.tv_assigned_user_name.setText(assessmentModel.getCurrentChecker().getFullname());
                        }
                    } else {
                        studentHolder.tv_not_downloaded.setVisibility(View.VISIBLE);
                        studentHolder.tv_download_button.setVisibility(View.VISIBLE);
                    }
                    studentHolder.tv_not_downloaded.setText("Not Downloaded");
                    studentHolder.tv_not_downloaded.setTextColor(activity.getResources().getColor(R.color.notDownloaded));
                    studentHolder.tv_not_downloaded.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                }

                if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {
                    studentHolder.iv_tick.setVisibility(View.VISIBLE);
                } else {
                    studentHolder.iv_tick.setVisibility(View.GONE);
                }


                studentHolder.tv_download_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setEnabled(false);
                        // Uses the model tagged on the download button during this bind.
                        AssessmentModel taggedModel = (AssessmentModel) ((StudentViewHolder) holder).tv_download_button.getTag();
                        listener.onDownloadButtonClick(((StudentViewHolder) holder).tv_download_button, ((StudentViewHolder) holder).tv_not_downloaded, ((StudentViewHolder) holder).pb_DProgress, position, taggedModel, ((StudentViewHolder) holder).tv_send_to_students, ((StudentViewHolder) holder).textViewOptions);
                    }
                });


                // An active download shows the bar and MB label and hides the button; the send
                // button and options view are already hidden for this status.
                if (assessmentModel.getFlag() != null && assessmentModel.getFlag().equalsIgnoreCase("download")) {

                    if (assessmentModel.getDownloadStatus() != null && assessmentModel.getDownloadStatus().equalsIgnoreCase("Downloading...")) {
                        studentHolder.pb_DProgress.setVisibility(View.VISIBLE);
                        studentHolder.pb_DProgress.setProgress(assessmentModel.getProgress());
                        studentHolder.tv_not_downloaded.setText("Downloading... " + assessmentModel.getProgress() + "% of " + Math.round((assessmentModel.getTotalFileSize() / (1000000f))) + " MB");
                        studentHolder.tv_download_button.setVisibility(View.GONE);
                    }
                }

            } else if (assessmentModel.getAssessmentStatus().equalsIgnoreCase("NOT_STARTED_ANS_AWAITED")) {
                // hide more option
                studentHolder.textViewOptions.setVisibility(View.GONE);
                // This status shows no actions at all: options, send, download, progress and the
                // download label are all hidden.
                studentHolder.tv_send_to_students.setVisibility(View.GONE);
                studentHolder.tv_download_button.setText("Download");
                studentHolder.iv_tick.setVisibility(View.GONE);
                studentHolder.tv_last_updated.setVisibility(View.GONE);
                studentHolder.tv_send_to_students.setVisibility(View.GONE);
                studentHolder.pb_DProgress.setVisibility(View.GONE);
                studentHolder.tv_not_downloaded.setVisibility(View.GONE);
                studentHolder.tv_download_button.setVisibility(View.GONE);


                // Set last updated date
                if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckerUploadedDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh:mm aa");
                    String currentDateandTime = sdf.format(new Date(assessmentModel.getSubjectiveChecker().getCheckerUploadedDate()));
                    studentHolder.tv_last_updated.setText("Last Updated : " + currentDateandTime);
                    studentHolder.tv_last_updated.setVisibility(View.VISIBLE);
                } else {
                    studentHolder.tv_last_updated.setVisibility(View.GONE);
                    // With no checker upload date the exam date turns INVISIBLE, which keeps its
                    // space in the layout unlike GONE; the shared reset makes it visible again on
                    // the next bind.
                    studentHolder.tv_exam_date.setVisibility(View.INVISIBLE);

                }

                // Set marks
                if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null) {

                    // Marks and tick follow the same rules as the COMPLETED branch.
                    studentHolder.tv_total_marks.setText(assessmentModel.getSubjectiveChecker().getObtainedMarks() + " Marks");
                }
                if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {
                    studentHolder.iv_tick.setVisibility(View.VISIBLE);
                } else {
                    studentHolder.iv_tick.setVisibility(View.GONE);
                }


            }else if (assessmentModel.getAssessmentStatus().equalsIgnoreCase("ANSWER_AWAITED")) {
                // ANSWER_AWAITED only hides the exam date, keeping its space, and the download
                // button; the download label and assign-to row keep whatever the shared checker
                // block set. A status matched by no branch keeps only the shared block's state.
                studentHolder.tv_exam_date.setVisibility(View.INVISIBLE);
                studentHolder.tv_download_button.setVisibility(View.GONE);
            }


//-----------------------------------------------------------------------------------------
        }

    }

    //***************************************** [ Alert dialog to confirm sending without a checked sheet] ******************************//
    private void showDialog(final AssessmentModel clickedModel, final int position) {
        // Asks for confirmation before sending without a checked sheet; Continue dismisses and
        // then calls onSendToStudentClick, Cancel only dismisses, and as the dialog is not
        // cancelable, back presses and outside taps do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("If you continue then you wont be able to assess this again.")
                .setTitle(R.string.dialog_title)
                .setCancelable(false)
                .setPositiveButton("Continue",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                listener.onSendToStudentClick(clickedModel, position);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        // Setting the title after create replaces the dialog_title resource set on the builder.
        alert.setTitle("Checked sheet is not uploaded");
        alert.show();
    }


    @Override
    public int getItemCount() {
        // Counts every entry, including null and load-more ones, since each becomes a row.
        return assessmentModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is treated as a load-more row, matching the null check in onBindViewHolder,
        // so a null entry never reaches the card binding code.
        return (assessmentModels.get(position) != null && !assessmentModels.get(position).isLoadMore()) ? TYPE_VIEW : TYPE_MORE;
    }

    //*******************************[ Student viewHolder Model class] ******************************************//

    public class StudentViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_exam_time;
        Button btn_LoadMore;
        private TextView tv_subject_name;
        private TextView tv_total_marks;
        private ImageView iv_tick;
        private TextView tv_exam_date;
        private TextView tv_status, tv_swipe_send_to_student;
        private TextView tv_not_downloaded, tv_download_button, tv_send_to_students;
        private TextView tv_last_updated;
        private LinearLayout ll_main;
        private TextView tv_user_name;
        private TextView textViewOptions;
        TextView tv_assigned_user_name;
        ProgressBar pb_LoadMore;
        ProgressBar pb_DProgress;
        LinearLayout ll_assign_to;

        //constructor
        public StudentViewHolder(View view) {
            // Views are looked up once per holder and reused across binds; fields whose ids are
            // missing from the inflated layout stay null.
            super(view);

            tv_exam_time = view.findViewById(R.id.tv_exam_time);
            tv_subject_name = view.findViewById(R.id.tv_subject_name);
            tv_total_marks = view.findViewById(R.id.tv_total_marks);
            tv_exam_date = view.findViewById(R.id.tv_exam_date);
            tv_status = view.findViewById(R.id.tv_status);
            tv_not_downloaded = view.findViewById(R.id.tv_not_downloaded);
            tv_download_button = view.findViewById(R.id.tv_download_button);
            tv_send_to_students = view.findViewById(R.id.tv_send_to_students);
            tv_last_updated = view.findViewById(R.id.tv_last_updated);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            textViewOptions = view.findViewById(R.id.textViewOptions);
            btn_LoadMore = view.findViewById(R.id.btn_LoadMore);
            pb_LoadMore = view.findViewById(R.id.pb_LoadMore);
            ll_main = view.findViewById(R.id.ll_main);
            pb_DProgress = view.findViewById(R.id.pb_DownloadProgress);
            iv_tick = view.findViewById(R.id.iv_tick);

            ll_assign_to = view.findViewById(R.id.ll_assign_to);
            tv_assigned_user_name = view.findViewById(R.id.tv_assigned_user_name);


        }
    }
    //**************************************** [ Custom listener for custom click] ************************************//

    public interface ClickListener {

        /**
         * Receives the load-more row's progress bar after its button has been hidden.
         */
        void onItemClick(ProgressBar progressBar);
        /**
         * Called from the IN_PROGRESS options menu's send item, either directly or after the
         * Continue confirmation.
         */
        void sendToStudentApiCall(AssessmentModel clickedModel, int pos);
        /**
         * Called from the send button, the NOT_STARTED menu and the Continue button of showDialog.
         */
        void onSendToStudentClick(AssessmentModel clickedModel, final int pos);
        /**
         * Called from every scoring entry: both menus' score items and the "Score" label on the
         * send button.
         */
        void onScoreUpdated(AssessmentModel clickedModel, final int pos);

        /**
         * Receives the cached PDF file plus the row's bar, label and buttons so upload progress
         * can be drawn in place.
         */
        void uploadFile(final AssessmentModel clickedModel, final ProgressBar pb_DProgress, final TextView tv_NotDownloaded,final int position, final File uploadFile,final TextView tv_download_button,final TextView tv_send_to_students, final TextView textViewOptions);

        /**
         * Shared by Download and Tap to Open taps; the button passed in is already disabled when
         * this is called.
         */
        void onDownloadButtonClick(TextView tv_download_btn, TextView tv_not_download, ProgressBar pb_dprogress, int position, AssessmentModel clickedEachModel,TextView tv_send_to_students, TextView textViewOptions);
    }

    //*************************************** [ check if file already exist in storage] **********************************//

    private boolean isFileExistInStorage(String fileName) {

        // Builds the cache directory's path followed by /OxloopChecker/, the name and .pdf, so abc
        // maps to .../OxloopChecker/abc.pdf; a null name is concatenated as the text null.
        String fullPath = activity.getCacheDir() + "/OxloopChecker/" + fileName + ".pdf";
        File uploadFile = new File(fullPath);
        // Only existence is checked, not the file's size or content.
        return uploadFile.exists();
    }

}
