/*
 * Opens an answer-sheet PDF in a PDF viewer with custom tick, cross and marks tools, keeps a
 * running score, and uploads the graded sheet. The score, countMarks, is summed from annotations
 * tagged MARKS plus "OXP:ADJ:" adjustment notes on page 1. It is rebuilt whenever annotations or
 * the undo/redo state change, and drawn as the icon of a "Total" menu item. On upload the user
 * confirms and the document is saved under the viewer's lock. Then either the assignMe and score
 * requests run before the file upload, or the file goes straight to UploadService. The service
 * reports progress through local broadcasts, and once it is complete a dialog offers to send the
 * sheet to the student now, later, or after adding comments.
 */
package com.renraria.oxloopchecker.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.PageIterator;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.annots.FreeText;
import com.pdftron.pdf.config.ToolManagerBuilder;
import com.pdftron.pdf.config.ToolStyleConfig;
import com.pdftron.pdf.config.ViewerBuilder2;
import com.pdftron.pdf.config.ViewerConfig;
import com.pdftron.pdf.controls.PdfViewCtrlTabFragment2;
import com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.pdftron.pdf.controls.ThumbnailsViewFragment;
import com.pdftron.pdf.dialog.ViewModePickerDialogFragment;
import com.pdftron.pdf.model.FileInfo;
import com.pdftron.pdf.tools.QuickMenu;
import com.pdftron.pdf.tools.QuickMenuItem;
import com.pdftron.pdf.tools.Tool;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.tools.UndoRedoManager;
import com.pdftron.pdf.utils.PdfViewCtrlSettingsManager;
import com.pdftron.pdf.utils.Utils;
import com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;
import com.pdftron.pdf.widget.toolbar.component.DefaultToolbars;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.adapter.MarksAdapter;
import com.renraria.oxloopchecker.core.UploadService;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.ScoreModel;
import com.renraria.oxloopchecker.model.UserModel;
import com.renraria.oxloopchecker.tools.AnnotateCrossTool;
import com.renraria.oxloopchecker.tools.AnnotateMarksTool;
import com.renraria.oxloopchecker.tools.AnnotateTickTool;
import com.renraria.oxloopchecker.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the viewer's host listener, which delivers document-load, toolbar-item and navigation
 * callbacks. It is also the click listener of the marks grid, which hands back the chosen value as
 * a string.
 */
public class CustomDocumentActivity extends AppCompatActivity implements PdfViewCtrlTabHostFragment2.TabHostListener, MarksAdapter.ClickListener {

    /**
     * Action of the local broadcasts that report upload progress. The receiver also needs a "flag"
     * extra equal to "upload" and a serialized AssessmentModel under "upload".
     */
    public static final String MESSAGE_UPLOAD = "message_upload";
    /**
     * Action of the local broadcast sent when this activity hands an assessment back under
     * "assessmentPojo" and finishes. Nothing in this class listens for it.
     */
    private static final String CUSTOM_MESSAGE = "custom_message";
    /**
     * Action of local broadcasts that carry a ScoreModel under the "scoreUpdated" extra.
     */
    private static final String MESSAGE_SCORE = "message_score";

    /**
     * The "Total" item created in onPrepareOptionsMenu. showTotal swaps its icon for a rendered
     * total, so it has to exist before any total is shown.
     */
    private MenuItem markMenu;
    /**
     * Values offered in the marks dialog, built once in onCreate. Each one reaches onItemClick as
     * a string that is parsed as a double.
     */
    private ArrayList<String> arrayListMarksDivision;
    /**
     * Dialog currently showing the marks grid. It is kept in a field so its title and cancel
     * handlers can dismiss it, and each showMarksDialog call replaces it.
     */
    public AlertDialog alertDialog;
    /**
     * Set by the first completed-upload broadcast, so later broadcasts for the same completion do
     * not open the send dialog again.
     */
    private boolean uploadComplete;
    /**
     * Only default-constructed here, and passed unchanged to ScoreActivity.
     */
    private UserModel userModel = new UserModel();
    /**
     * Taken from the "assessmentModel" intent extra. It stays null when the extra is missing, and
     * then no upload menu item is added.
     */
    private AssessmentModel assessmentModel;
    /**
     * Built in onCreate. The broadcast receiver shows it with percentage text and dismisses it
     * once the upload reaches 100.
     */
    private ProgressDialog progressBar;
    /**
     * The three IDs below are given to the custom toolbar buttons in onCreate and matched in
     * onToolbarOptionsItemSelected to pick the tool to start.
     */
    private int MARK_TEXT_ID = 1000;
    private int CORRECT_ID = 1001;
    private int WRONG_ID = 1002;

    /**
     * Built in onCreate. Every PDF access goes through its current tab fragment, which is only
     * usable once onTabDocumentLoaded has run.
     */
    private PdfViewCtrlTabHostFragment2 mPdfViewCtrlTabHostFragment2 = null;

    /**
     * Running score. calculateTotalMarks rebuilds it from scratch, the dialog handlers change it
     * in steps, and the score requests send it as obtainedMarks. For example, marks notes of 2 and
     * 3.5 plus an adjustment of -1 give 4.5.
     */
    private double countMarks = 0.0;

    /**
     * Registered in onTabDocumentLoaded. After an add, change or removal whose annotation carries
     * MARKS custom data, it recomputes the total without the server-sync prompt.
     */
    private ToolManager.AnnotationModificationListener annotationModificationListener = new ToolManager.AnnotationModificationListener() {
        @Override
        public void onAnnotationsAdded(Map<Annot, Integer> map) {
            Log.d("onAnnotationsAdded", "onAnnotationsAdded");

            if (map != null && map.size() > 0) {
                // Only the first annotation in the map decides whether to recompute. The
                // recomputation itself then rescans the whole document.
                Annot annot = (Annot) map.keySet().toArray()[0];
                try {
                    // A null or empty MARKS value means the annotation is not a marks note, so the
                    // total is left alone.
                    if (annot.getCustomData("MARKS") != null && !annot.getCustomData("MARKS").isEmpty()) {
                        calculateTotalMarks(false);
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAnnotationsPreModify(Map<Annot, Integer> map) {
            Log.d("onAnnotationsPreModify", "onAnnotationsPreModify");
        }

        @Override
        public void onAnnotationsModified(Map<Annot, Integer> map, Bundle bundle) {
            Log.d("onAnnotationsModified", "onAnnotationsModified");

            if (map != null && map.size() > 0) {
                Annot annot = (Annot) map.keySet().toArray()[0];
                try {
                    if (annot.getCustomData("MARKS") != null && !annot.getCustomData("MARKS").isEmpty()) {
                        calculateTotalMarks(false);
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAnnotationsPreRemove(Map<Annot, Integer> map) {
            Log.d("onAnnotationsPreRemove", "onAnnotationsPreRemove");
        }

        @Override
        public void onAnnotationsRemoved(Map<Annot, Integer> map) {
            // By the time this runs the annotation is gone from its page, so the rescan drops its
            // value from the total.
            Log.d("onAnnotationsRemoved", "onAnnotationsRemoved");

            if (map != null && map.size() > 0) {
                Annot annot = (Annot) map.keySet().toArray()[0];
                try {
                    if (annot.getCustomData("MARKS") != null && !annot.getCustomData("MARKS").isEmpty()) {
                        calculateTotalMarks(false);
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAnnotationsRemovedOnPage(int i) {
            // Page-wide removals only log here; the total is updated by the undo/redo listener or
            // the next annotation event.
            Log.d("onAnnotationsROP", "onAnnotationsRemovedOnPage");
        }

        @Override
        public void annotationsCouldNotBeAdded(String s) {
            Log.d("annotationsCouldNBA", "annotationsCouldNotBeAdded");
        }
    };

    /**
     * Adds the contents of every MARKS annotation on every page, read as a double, plus any
     * OXP_ADJUSTMENT notes found on page 1. For example, page 1 with a mark "2" and "OXP:ADJ:-0.5"
     * plus page 2 with a mark "3" gives 4.5. With syncScore it compares the result to the server's
     * obtainedMarks and, if they differ, asks which to keep. It always ends by redrawing the total
     * icon.
     */
    private void calculateTotalMarks(boolean syncScore) {
        final PDFDoc myDoc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPdfDoc();
        // Reset first because the field is summed in place. If a PDFNetException stops the scan,
        // the sum reached so far is what remains.
        countMarks = 0;
        // Records whether lock() succeeded, so the finally block only releases a lock that is
        // actually held.
        boolean docLocked = false;
        try {
            myDoc.lock();
            docLocked = true;
            PageIterator pageIterator = myDoc.getPageIterator();
            while (pageIterator.hasNext()) {
                Page page = pageIterator.next();
                // The annotation count is read once per page, before the loop walks it by index.
                int annotSize = page.getNumAnnots();
                for (int j = 0; j < annotSize; j++) {
                    Annot annot = page.getAnnot(j);
                    // A MARKS annotation is counted by its plain numeric contents even if it also
                    // carries OXP_ADJUSTMENT. Contents that do not parse throw
                    // NumberFormatException, which this catch does not handle.
                    if (!Utils.isNullOrEmpty(annot.getCustomData("MARKS"))) {
                        countMarks += Double.parseDouble(annot.getContents());
                    } else if (page.getIndex() == 1 && !Utils.isNullOrEmpty(annot.getCustomData("OXP_ADJUSTMENT"))) {
                        // Score correction stored on the first page as "OXP:ADJ:<value>"
                        double adjust = Double.parseDouble(annot.getContents().replace("OXP:ADJ:", ""));
                        // Adjustment notes on other pages are skipped. On page 1 the value is
                        // added with its sign, so "OXP:ADJ:-1.5" lowers a sum of 6 to 4.5.
                        countMarks += adjust;
                    }
                }
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
        } finally {
            // The lock is released even when reading an annotation fails part way through.
            if (docLocked) {
                Utils.unlockQuietly(myDoc);
            }
        }

        // Only onTabDocumentLoaded passes true. Annotation and undo/redo events recompute
        // silently.
        if (syncScore) {
            // The check compares text. countMarks 7.0 becomes "7.0", so a server value written "7"
            // does not match and the dialog still appears.
            if (assessmentModel != null && assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getObtainedMarks() != null && !assessmentModel.getSubjectiveChecker().getObtainedMarks().equalsIgnoreCase("" + countMarks)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(CustomDocumentActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Sync Score");

                // A TextView built here lets the HTML bold tags in the message render.
                TextView tv = new TextView(builder.getContext());
                String msg = "Found two versions of Score. <br/> " +
                        "1. Score on Server : <b>" + assessmentModel.getSubjectiveChecker().getObtainedMarks() + "</b><br/>" +
                        " 2. Score added on PDF : <b>" + countMarks + "</b> <br/><br/>Please choose the score to proceed.";
                tv.setText(Html.fromHtml(msg));
                tv.setPadding(50, 20, 10, 10);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tv.setTextColor(Color.BLACK);

                builder.setView(tv);
                // This button is labelled with the server score. Choosing it writes an adjustment
                // note so that the PDF sum equals that score.
                builder.setNegativeButton("" + assessmentModel.getSubjectiveChecker().getObtainedMarks(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        boolean locked = false;
                        try {
                            myDoc.lock();
                            locked = true;
                            Page pg = myDoc.getPage(1);
                            int cnt = pg.getNumAnnots();
                            Annot a;
                            // The first guess is server minus PDF, for example 10 - 8 = 2. It is
                            // used as is when no adjustment note exists yet.
                            double adjust = Double.parseDouble(assessmentModel.getSubjectiveChecker().getObtainedMarks()) - countMarks;
                            boolean adjAdded = false;
                            // Looks for an existing adjustment note on page 1. The first one found
                            // is rewritten instead of adding a second note.
                            for (int i = 0; i < cnt; i++) {
                                a = pg.getAnnot(i);
                                if (!Utils.isNullOrEmpty(a.getCustomData("OXP_ADJUSTMENT"))) {
                                    double existingAdjust = Double.parseDouble(a.getContents().replace("OXP:ADJ:", ""));
                                    // The old adjustment comes out of the total, so the new one is
                                    // measured against the rest. For example, a total of 8 that
                                    // held an old adjustment of 1 gives 7, and a server score of
                                    // 10 then needs 3.
                                    countMarks = countMarks - existingAdjust;
                                    adjust = Double.parseDouble(assessmentModel.getSubjectiveChecker().getObtainedMarks()) - countMarks;
                                    adjAdded = true;
                                    a.setContents("OXP:ADJ:" + adjust);
                                    a.refreshAppearance();
                                    break;
                                }
                            }
                            if (!adjAdded) {
                                // Adds a new free-text note in a small box at the page's
                                // lower-left corner, carrying the adjustment text.
                                FreeText freeText = FreeText.create(myDoc, new Rect(1, 1, 90, 20));
                                freeText.setContents("OXP:ADJ:" + adjust);
                                // calculateTotalMarks only checks that this custom data is
                                // non-empty; the "true" value itself is never read.
                                freeText.setCustomData("OXP_ADJUSTMENT", "true");
                                // A quadding value of 1 centers the text in the box, following the
                                // PDF quadding codes.
                                freeText.setQuaddingFormat(1);
                                pg.annotPushBack(freeText);
                                freeText.refreshAppearance();
                            }
                            // Redraws the viewer so the new or rewritten note appears without
                            // waiting for another render.
                            mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().update();

                            // countMarks now equals the server score, for example 7 + 3 = 10 or 8
                            // + 2 = 10.
                            countMarks = countMarks + adjust;
                            showTotal();
                        } catch (Exception e) {
                            Toast.makeText(CustomDocumentActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } finally {
                            if (locked) {
                                Utils.unlockQuietly(myDoc);
                            }
                        }
                    }
                });
                // This button keeps the PDF score and writes nothing. The server value is only
                // replaced when an upload sends countMarks.
                builder.setPositiveButton("" + countMarks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog is shown without waiting. showTotal below runs at once with the PDF
                // sum, and the icon is updated again if the server score is chosen.
                builder.create().show();
            }
        }

        showTotal();
    }

    /**
     * Inflates marks_view off screen, puts the total in its text, measures and lays it out, then
     * snapshots it into a bitmap that becomes the "Total" icon. It needs markMenu to be non-null.
     */
    private void showTotal() {
        View marksView = LayoutInflater.from(CustomDocumentActivity.this).inflate(R.layout.marks_view, null, false);
        TextView markTextView = marksView.findViewById(R.id.tv_total_marks);
        markTextView.setText("" + countMarks);

        marksView.setDrawingCacheEnabled(true);
        // UNSPECIFIED lets the detached view take its natural size, since it has no parent to
        // limit it.
        marksView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout has to run before building the drawing cache, or the cache would have nothing
        // sized to draw.
        marksView.layout(0, 0, marksView.getMeasuredWidth(), marksView.getMeasuredHeight());
        marksView.buildDrawingCache(true);
        // The cache bitmap is copied because disabling the cache on the next line releases it.
        Bitmap bitmap = Bitmap.createBitmap(marksView.getDrawingCache());
        marksView.setDrawingCacheEnabled(false);

        markMenu.setIcon(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_document);

        // Built once; each showMarksDialog call hands this same list to a new adapter.
        arrayListMarksDivision = Constant.getMarksDivisionList(50);
        Log.e("Division of Marks", arrayListMarksDivision.toString());

        // The "filePath" extra holds the URI string of the document the viewer opens.
        Uri uri = Uri.parse(getIntent().getStringExtra("filePath"));
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("assessmentModel") != null) {
                assessmentModel = (AssessmentModel) getIntent().getSerializableExtra("assessmentModel");
            }

        }

        // Configured here but only shown by the broadcast receiver while an upload is in progress.
        progressBar = new ProgressDialog(CustomDocumentActivity.this);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.upload_progress));
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setCancelable(false);

        // One receiver object is registered under both actions here and removed once in onDestroy.
        registerReceiver();
        registerScoreReciever();

        // Quick menus and real-time editing are off. The three custom tools are registered under
        // their modes so onToolbarOptionsItemSelected can have createTool build them.
        ToolManagerBuilder toolManagerBuilder = ToolManagerBuilder.from()
                .setRealTimeAnnotEdit(false)
                .setDisableQuickMenu(true)
                .addCustomizedTool(AnnotateMarksTool.TMODE, AnnotateMarksTool.class)
                .addCustomizedTool(AnnotateTickTool.MODE, AnnotateTickTool.class)
                .addCustomizedTool(AnnotateCrossTool.MODE, AnnotateCrossTool.class);

        // The custom tick, cross and marks buttons carry the ID fields matched in
        // onToolbarOptionsItemSelected. The built-in tools follow, with undo and redo kept sticky.
        AnnotationToolbarBuilder annotationToolbarBuilder = AnnotationToolbarBuilder.withTag("my_unique_annotate_toolbar_tag") // modify my_unique_annotate_toolbar_tag to create a new toolbar
                .setToolbarName("Assessment")
                .addCustomSelectableButton(R.string.custom_tick, R.drawable.ic_done_black_48dp, CORRECT_ID)
                .addCustomSelectableButton(R.string.custom_cross, R.drawable.ic_close_black_24dp, WRONG_ID)
                .addCustomSelectableButton(R.string.custom_mark_title, R.drawable.ic_mark_one, MARK_TEXT_ID)
                .addToolButton(ToolbarButtonType.INK, DefaultToolbars.ButtonId.INK.value())
                .addToolButton(ToolbarButtonType.FREE_TEXT, DefaultToolbars.ButtonId.FREE_TEXT.value())
                .addToolButton(ToolbarButtonType.PAN, DefaultToolbars.ButtonId.PERIMETER.value())
                .addToolButton(ToolbarButtonType.CIRCLE, DefaultToolbars.ButtonId.CIRCLE.value())
                .addToolButton(ToolbarButtonType.SQUARE, DefaultToolbars.ButtonId.SQUARE.value())
                .addToolButton(ToolbarButtonType.ERASER, DefaultToolbars.ButtonId.ERASER.value())
                .addToolButton(ToolbarButtonType.ARROW, DefaultToolbars.ButtonId.ARROW.value())
                .addToolStickyButton(ToolbarButtonType.UNDO, DefaultToolbars.ButtonId.UNDO.value())
                .addToolStickyButton(ToolbarButtonType.REDO, DefaultToolbars.ButtonId.REDO.value());

        // A single-tab viewer with editing, the annotation list and thumbnails on. Sharing,
        // printing, saving copies, search and file opening are all turned off.
        ViewerConfig config = new ViewerConfig.Builder().toolManagerBuilder(toolManagerBuilder)
                .addToolbarBuilder(annotationToolbarBuilder)
                .fullscreenModeEnabled(true)
                .showPageNumberIndicator(true)
                .multiTabEnabled(false)
                .documentEditingEnabled(true)
                .longPressQuickMenuEnabled(false)
                .pageStackEnabled(false)
                .hideToolbars(new String[0])
                .showTopToolbar(true)
                .showBottomToolbar(true)
                .permanentToolbars(false)
                .showThumbnailView(true)
                .showBookmarksView(false)
                .toolbarTitle("")
                .showSearchView(false)
                .showShareOption(false)
                .showDocumentSettingsOption(false)
                .showAnnotationToolbarOption(false)
                .showFormToolbarOption(false)
                .showFillAndSignToolbarOption(false)
                .showReflowOption(false)
                .showEditMenuOption(true)
                .showViewLayersToolbarOption(false)
                .showOpenFileOption(false)
                .showOpenUrlOption(false)
                .showEditPagesOption(true)
                .showPrintOption(false)
                .showSaveCopyOption(false)
                .hideThumbnailFilterModes(new ThumbnailsViewFragment.FilterModes[0])
                .hideViewModeItems(new ViewModePickerDialogFragment.ViewModePickerItems[0])
                .showCloseTabOption(false)
                .showAnnotationsList(true)
                .showOutlineList(false)
                .showUserBookmarksList(false)
                .navigationListAsSheetOnLargeDevice(true)
                .rightToLeftModeEnabled(false)
                .showRightToLeftOption(false)
                .thumbnailViewEditingEnabled(false)
                .userBookmarksListEditingEnabled(false)
                .annotationsListEditingEnabled(true)
                .useStandardLibrary(false)
                .imageInReflowEnabled(true)
                .showToolbarSwitcher(true)
                .build();

        // Builds the host fragment for the URI with this config and the app theme. It has no
        // document loaded until onTabDocumentLoaded fires.
        mPdfViewCtrlTabHostFragment2 = ViewerBuilder2.withUri(uri)
                .usingConfig(config)
                .usingTheme(R.style.PDFTronAppTheme) //Using the app's theme
                .build(this); //Creating a context wrapper that contains the desired theme/style
        // Without this registration, onTabDocumentLoaded and the toolbar callbacks would never
        // reach this activity.
        mPdfViewCtrlTabHostFragment2.addHostListener(this);
        // Applies the app's free-text style as the default before the viewer is attached.
        ToolStyleConfig.getInstance().addDefaultStyleMap(Annot.e_FreeText, R.style.FreeTextProperty);//Default style for free text annotations
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Places the viewer in fragment_container; the commit runs asynchronously.
        transaction.replace(R.id.fragment_container, mPdfViewCtrlTabHostFragment2);
        transaction.commit();

        PdfViewCtrlSettingsManager.setShowScrollbarOption(this, true);
    }

    /**
     * Runs every time the menu is prepared. Items 901 and 902 are looked up first, so repeated
     * calls do not add duplicates.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(901) == null) {
            // Created with a text title. showTotal later replaces what it shows with the rendered
            // total.
            markMenu = menu.add(Menu.NONE, 901, 1, "Total");
            markMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            markMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showMarksDialog();
                    return true;
                }
            });
        }

        if (menu.findItem(902) == null) {
            // The upload item only appears when an assessment was passed in and its status is not
            // "COMPLETED".
            if (assessmentModel != null && !assessmentModel.getAssessmentStatus().equalsIgnoreCase("COMPLETED")) {
                MenuItem menuItem = menu.add(Menu.NONE, 902, 1, "");
                menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_upload);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Store the current total in the model before confirming, so the score and
                        // upload paths carry it even if this dialog is only dismissed. A sheet with
                        // no checker record yet has none to hold it; startUpload sends only its PDF.
                        if (assessmentModel.getSubjectiveChecker() != null) {
                            assessmentModel.getSubjectiveChecker().setObtainedMarks("" + countMarks);
                        }

                        // Nothing is saved or sent unless "Yes" is chosen.
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomDocumentActivity.this);
                        alertDialogBuilder.setTitle("Upload");
                        alertDialogBuilder.setMessage("Do you want to Upload this assessment?");
                        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                        try {
                                            // Ends the active tool before the document is saved.
                                            mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().closeTool();
                                            // Passing true cancels rendering threads while the
                                            // runnable holds the document lock. The save and the
                                            // start of the upload both run inside that lock.
                                            mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().docLock(true, new PDFViewCtrl.LockRunnable() {
                                                @Override
                                                public void run() throws Exception {
                                                    // Saves back to the document's own file, which
                                                    // uploadDoc then reads from the cache folder.
                                                    mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().getDoc().save();
                                                    startUpload(assessmentModel);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(CustomDocumentActivity.this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        return true;
                    }
                });
            }
        }

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onNavButtonPressed() {
        onBackPressed();
    }

    /**
     * Only valid after the tab fragment exists, that is, from onTabDocumentLoaded onward.
     */
    private ToolManager getToolManager() {
        return mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getToolManager();
    }

    /**
     * Maps each custom toolbar ID to its tool mode. setForceSameNextToolMode keeps that tool
     * active after each placement, so several ticks can be placed in a row. Returning false for
     * other IDs leaves built-in buttons to the viewer.
     */
    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == MARK_TEXT_ID) {
            ToolManager toolManager = getToolManager();
            Tool tool = (Tool) toolManager.createTool(AnnotateMarksTool.TMODE, null);
            tool.setForceSameNextToolMode(true);
            toolManager.setTool(tool);
            return true;
        } else if (id == CORRECT_ID) {
            ToolManager toolManager = getToolManager();
            Tool tool = (Tool) toolManager.createTool(AnnotateTickTool.MODE, null);
            tool.setForceSameNextToolMode(true);
            toolManager.setTool(tool);
            return true;
        } else if (id == WRONG_ID) {
            ToolManager toolManager = getToolManager();
            Tool tool = (Tool) toolManager.createTool(AnnotateCrossTool.MODE, null);
            tool.setForceSameNextToolMode(true);
            toolManager.setTool(tool);
            return true;
        }
        return false;
    }

    /**
     * Hooks the annotation and quick-menu listeners onto the loaded tab and runs the only syncing
     * recomputation. It then recomputes the total on every undo/redo state change.
     */
    @Override
    public void onTabDocumentLoaded(String s) {
        PdfViewCtrlTabFragment2 f = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment();
        getToolManager().addAnnotationModificationListener(annotationModificationListener);
        f.addQuickMenuListener(quickMenuListener);
        // Runs after the listener is added, so changes made right after load are also counted.
        calculateTotalMarks(true);
        f.getToolManager().getUndoRedoManger().addUndoRedoStateChangeListener(new UndoRedoManager.UndoRedoStateChangeListener() {
            @Override
            public void onStateChanged() {
                calculateTotalMarks(false);
            }
        });
    }

    /**
     * Hides the flatten, text and copy entries when the quick menu is for a marks annotation.
     * Other menus stay unchanged.
     */
    private ToolManager.QuickMenuListener quickMenuListener = new ToolManager.QuickMenuListener() {
        @Override
        public void onQuickMenuShown() {

        }

        @Override
        public boolean onQuickMenuClicked(QuickMenuItem quickMenuItem) {
            quickMenuItem.getItemId();
            return false;
        }

        @Override
        public void onQuickMenuDismissed() {

        }

        @Override
        public boolean onShowQuickMenu(QuickMenu quickMenu, Annot annot) {
            try {
                if (annot != null && quickMenu != null) {
                    if (annot.getCustomData("MARKS") != null && !annot.getCustomData("MARKS").isEmpty()) {
                        QuickMenuItem flattenMenuItem = new QuickMenuItem(mPdfViewCtrlTabHostFragment2.getContext(), R.id.qm_flatten, QuickMenuItem.OVERFLOW_ROW_MENU);
                        QuickMenuItem textMenuItem = new QuickMenuItem(mPdfViewCtrlTabHostFragment2.getContext(), R.id.qm_text, QuickMenuItem.FIRST_ROW_MENU);
                        QuickMenuItem copyMenuItem = new QuickMenuItem(mPdfViewCtrlTabHostFragment2.getContext(), R.id.qm_copy, QuickMenuItem.FIRST_ROW_MENU);
                        ArrayList<QuickMenuItem> quickMenuItems = new ArrayList<>(1);
                        quickMenuItems.add(flattenMenuItem);
                        quickMenuItems.add(textMenuItem);
                        quickMenuItems.add(copyMenuItem);
                        // Entries are matched by their item IDs. The row types given to the
                        // QuickMenuItem constructors only have to build the items.
                        quickMenu.removeMenuEntries(quickMenuItems);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the trimmed menu show.
            return false;
        }
    };

    /**
     * The callbacks from here to canShowFileInFolder do nothing or return fixed values; this
     * activity reacts only to document load, toolbar items and the nav button.
     */
    @Override
    public boolean canRecreateActivity() {
        return false;
    }

    @Override
    public void onJumpToSdCardFolder() {

    }

    @Override
    public void onTabPaused(FileInfo fileInfo, boolean b) {

    }

    @Override
    public void onTabChanged(String s) {

    }

    @Override
    public void onExitSearchMode() {

    }

    @Override
    public void onLastTabClosed() {

    }

    @Override
    public void onStartSearchMode() {

    }

    @Override
    public void onShowFileInFolder(String s, String s1, int i) {

    }

    @Override
    public void onTabHostShown() {

    }

    @Override
    public void onTabHostHidden() {

    }

    @Override
    public boolean onOpenDocError() {
        return false;
    }

    @Override
    public boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        return false;
    }

    @Override
    public boolean onToolbarPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean canShowFileCloseSnackbar() {
        return false;
    }

    @Override
    public boolean canShowFileInFolder() {
        return false;
    }

    /**
     * With a non-zero total and a checker record, checks the total against the sheet's maximum
     * before the score flow. For example, a maximum of 20 with countMarks 22 gives a toast and no
     * upload. With a total of 0, or no checker record, the PDF is uploaded without a score call.
     */
    private void startUpload(AssessmentModel assessmentModel) throws IOException {
        if (countMarks != 0 && assessmentModel.getSubjectiveChecker() != null) {
            // The checker record's totalMarks has to be a numeric string.
            double totalMarks = Double.parseDouble(assessmentModel.getSubjectiveChecker().getTotalMarks());
            if (countMarks > totalMarks) {
                Toast.makeText(this, "Given marks not greater than total marks!!", Toast.LENGTH_SHORT).show();
            } else {
                scoreApi(assessmentModel);
            }
        } else {
            uploadDoc(assessmentModel);
        }
    }

    /**
     * Picks the file name: the checked-solution name when one exists, otherwise the exam-taken
     * file. It then hands the model and the cache path to UploadService.
     */
    private void uploadDoc(AssessmentModel assessmentModel) {
        String reqFileName;
        if (assessmentModel.getSubjectiveChecker() != null && assessmentModel.getSubjectiveChecker().getCheckedSolution() != null) {
            reqFileName = assessmentModel.getSubjectiveChecker().getCheckedSolution();
        } else {
            reqFileName = assessmentModel.getSubjectiveExamTakenFile();
        }

        String reqFilePath = null;
        try {
            // Resolves cacheDir/OxloopChecker/<name>.pdf. If getCanonicalPath throws, reqFilePath
            // stays null and the File constructor below throws a NullPointerException.
            reqFilePath = getCacheDir().getCanonicalPath() + "/OxloopChecker/" + reqFileName + ".pdf";
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = new File(reqFilePath);

        Intent intent = new Intent(CustomDocumentActivity.this, UploadService.class);
        // Set before putExtra, so the service receives the model already carrying this marker.
        assessmentModel.setCustomDocumentMessage("Upload_FROM_DOCS");
        intent.putExtra("upload", assessmentModel);
        try {
            // The "reqFileName" extra carries the full canonical path, not only the name.
            intent.putExtra("reqFileName", file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Progress from the service comes back as MESSAGE_UPLOAD broadcasts, handled by
        // broadcastReceiver.
        startService(intent);
    }

    /**
     * Runs three steps in order. First an assignMe request claims the sheet for this checker.
     * Then, unless the reply says another checker already took it, a score request sends
     * countMarks. Finally uploadDoc runs with the assessment the score reply returns. Failures at
     * either request are only logged.
     */
    private void scoreApi(final AssessmentModel assessmentModel) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        HashMap<String, Object> senduserObject = new HashMap<>();
        senduserObject.put("loginId", Constant.getUserId(CustomDocumentActivity.this));
        senduserObject.put("roleid", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getRoleid());
        senduserObject.put("_id", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getUid());

        jsonObject.put("user", senduserObject);

        HashMap<String, Object> sendinstObject = new HashMap<>();
        sendinstObject.put("_id", assessmentModel.getInst_id());
        jsonObject.put("inst", sendinstObject);

        HashMap<String, Object> sendSubjectiveCheckerObject = new HashMap<>();
        // quizTakenId is sent only when the assessment has an id; checkerId and startTime are
        // always present.
        if (assessmentModel.get_id() != null) {
            sendSubjectiveCheckerObject.put("quizTakenId", assessmentModel.get_id());
        }

        sendSubjectiveCheckerObject.put("checkerId", Constant.getUId(CustomDocumentActivity.this));

        // startTime is the current time in epoch milliseconds.
        sendSubjectiveCheckerObject.put("startTime", new Date().getTime());
        jsonObject.put("subjectiveChecker", sendSubjectiveCheckerObject);

        Log.d("jsonObject", new JSONObject(jsonObject).toString());

        final MappingUserInfoModel mappingUserInfoModel = Constant.getMappingUserInfoModel(CustomDocumentActivity.this);
        RestClient.restApi.assignMe(Constant.getAuth(mappingUserInfoModel.getLoginUserID().getLoginId()), mappingUserInfoModel.getLoginUserID().getLoginId(), jsonObject).enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    AssignMeModel assignMeModel = response.body();

                    // Any other error code, or none, falls through to the score request.
                    if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                        Toast.makeText(CustomDocumentActivity.this, assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        HashMap<String, Object> jsonObject = new HashMap<>();

                        HashMap<String, Object> sendSubjectiveCheckerObject = new HashMap<>();

                        // countMarks is read when the reply arrives, not when scoreApi was called.
                        sendSubjectiveCheckerObject.put("obtainedMarks", countMarks);
                        // The maximum sent here comes from the assessment itself, not from its
                        // checker record.
                        sendSubjectiveCheckerObject.put("totalMarks", assessmentModel.getTotalMarks());

                        // Uses the existing checker record's ids. Without one, it takes the record
                        // the assignMe reply created, paired with the assessment id.
                        if (assessmentModel.getSubjectiveChecker() != null) {
                            sendSubjectiveCheckerObject.put("_id", assessmentModel.getSubjectiveChecker().get_id());
                            sendSubjectiveCheckerObject.put("quizTakenId", assessmentModel.getSubjectiveChecker().getQuizTakenId());
                        } else {
                            sendSubjectiveCheckerObject.put("_id", assignMeModel.getAssessment().getSubjectiveChecker().get_id());
                            sendSubjectiveCheckerObject.put("quizTakenId", assessmentModel.get_id());
                        }

                        // Comment and grade are copied from the checker record in the assignMe
                        // reply.
                        sendSubjectiveCheckerObject.put("checkerComment", assignMeModel.getAssessment().getSubjectiveChecker().getCheckerComment());
                        sendSubjectiveCheckerObject.put("checkerId", Constant.getUId(CustomDocumentActivity.this));
                        sendSubjectiveCheckerObject.put("grade", assignMeModel.getAssessment().getSubjectiveChecker().getGrade());

                        jsonObject.put("subjectiveChecker", sendSubjectiveCheckerObject);

                        HashMap<String, Object> senduserObject = new HashMap<>();
                        senduserObject.put("inst_id", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getInst_id());
                        senduserObject.put("roleid", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getRoleid());
                        senduserObject.put("_id", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getUid());
                        senduserObject.put("loginId", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getLoginUserID().getLoginId());

                        jsonObject.put("user", senduserObject);

                        HashMap<String, Object> sendinstObject = new HashMap<>();
                        sendinstObject.put("_id", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getInst_id());

                        jsonObject.put("inst", sendinstObject);

                        Log.d("jsonObject", new JSONObject(jsonObject).toString());

                        RestClient.restApi.score(Constant.getAuth(mappingUserInfoModel.getUid()), Constant.getUId(CustomDocumentActivity.this), jsonObject).enqueue(new Callback<ScoreModel>() {
                            @Override
                            public void onResponse(Call<ScoreModel> call, Response<ScoreModel> response) {
                                if (response != null && response.body() != null) {
                                    ScoreModel scoreModel = response.body();
                                    // Keeps the list position of the original model on the
                                    // returned one, so whoever handles it later can locate the
                                    // same row.
                                    scoreModel.getAssessment().setPosition(assessmentModel.getPosition());
                                    // The returned model is passed on, so uploadDoc picks the file
                                    // name from the server's record.
                                    uploadDoc(scoreModel.getAssessment());
                                }


                            }

                            @Override
                            public void onFailure(Call<ScoreModel> call, Throwable t) {
                                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                            }
                        });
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
     * Handles both actions registered in onCreate and tells them apart by the intent action.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Upload broadcasts are only acted on when the "flag" extra equals "upload".
            if (intent.getAction().equals(MESSAGE_UPLOAD) && intent.getStringExtra("flag").equals("upload")) {
                final AssessmentModel assessmentPojo = (AssessmentModel) intent.getSerializableExtra("upload");

                // Completion needs progress 100, a download status of "Complete" and no earlier
                // completion. Only the first such broadcast opens the send dialog.
                if (assessmentPojo.getProgress() == 100 &&
                        assessmentPojo.getDownloadStatus().equals("Complete") && !uploadComplete) {
                    if (progressBar != null)
                        progressBar.dismiss();
                    uploadComplete = true;

                    showUploadDialog(assessmentPojo);
                } else {
                    // Other updates are applied after 1.5 s. They show the percentage, or dismiss
                    // the dialog when progress is 100 but the status is not yet "Complete".
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the progress captured with this broadcast, not the latest one,
                            // when the delay ends.
                            if (assessmentPojo.getProgress() == 100) {
                                if (!isFinishing())
                                    progressBar.dismiss();
                            } else {
                                progressBar.setMessage("File Uploading..." + assessmentPojo.getProgress() + "%");
                                if (!isFinishing()) {
                                    progressBar.show();
                                }
                            }
                        }
                    }, 1500);
                }

                Log.d("check.", " progress.." + assessmentPojo.getProgress());

            } else if (intent.getAction().equals(MESSAGE_SCORE)) {
                // Stores the updated assessment through Constant.LastAssesmentAction when the
                // score broadcast carries one.
                ScoreModel scoreModel = (ScoreModel) intent.getSerializableExtra("scoreUpdated");
                if (scoreModel != null && scoreModel.getAssessment() != null) {
                    Constant.LastAssesmentAction(CustomDocumentActivity.this.getApplication(), scoreModel.getAssessment());
                }
            }
        }
    };

    /**
     * Registered with the application context, so onDestroy has to unregister it or it outlives
     * the activity.
     */
    private void registerReceiver() {
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(broadcastReceiver, new IntentFilter(MESSAGE_UPLOAD));
    }

    private void registerScoreReciever() {
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(broadcastReceiver, new IntentFilter(MESSAGE_SCORE));
    }

    @Override
    protected void onDestroy() {
        // One call takes the receiver off both of its filters.
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sends the checker record with status "COMPLETED", obtainedMarks set to countMarks, and an
     * empty comment or grade when those are null. On a reply with an assessment it broadcasts
     * CUSTOM_MESSAGE and finishes. A failure is only logged and leaves the activity open.
     */
    private void sendToStudentApi(final AssessmentModel assessmentModel) {
        MappingUserInfoModel mappingUserInfoModel = Constant.getMappingUserInfoModel(CustomDocumentActivity.this);

        HashMap<String, Object> jsonObject = new HashMap<>();
        HashMap<String, Object> senduserObject = new HashMap<>();
        senduserObject.put("_id", mappingUserInfoModel.getUid());
        senduserObject.put("inst_id", mappingUserInfoModel.getInst_id());
        senduserObject.put("loginId", mappingUserInfoModel.getLoginUserID().getLoginId());
        senduserObject.put("roleid", mappingUserInfoModel.getRoleid());
        jsonObject.put("user", senduserObject);

        HashMap<String, Object> sendinstObject = new HashMap<>();
        sendinstObject.put("_id", mappingUserInfoModel.getInst_id());
        jsonObject.put("inst", sendinstObject);
        HashMap<String, Object> sendSubjectiveCheckerObject = new HashMap<>();
        sendSubjectiveCheckerObject.put("_id", assessmentModel.getSubjectiveChecker().get_id());
        sendSubjectiveCheckerObject.put("checkerId", Constant.getUId(CustomDocumentActivity.this));
        if (assessmentModel.getSubjectiveChecker() != null) {
            sendSubjectiveCheckerObject.put("obtainedMarks", countMarks);
        }

        if (assessmentModel.getSubjectiveChecker().getCheckerComment() != null) {
            sendSubjectiveCheckerObject.put("checkerComment", assessmentModel.getSubjectiveChecker().getCheckerComment());
        } else {
            sendSubjectiveCheckerObject.put("checkerComment", "");
        }

        if (assessmentModel.getSubjectiveChecker().getGrade() != null) {
            sendSubjectiveCheckerObject.put("grade", assessmentModel.getSubjectiveChecker().getGrade());
        } else {
            sendSubjectiveCheckerObject.put("grade", "");
        }
        sendSubjectiveCheckerObject.put("quizTakenId", assessmentModel.getSubjectiveChecker().getQuizTakenId());

        // Hard-coded, so this request always marks the assessment completed.
        sendSubjectiveCheckerObject.put("assessmentStatus", "COMPLETED");
        sendSubjectiveCheckerObject.put("totalMarks", assessmentModel.getSubjectiveChecker().getTotalMarks());
        jsonObject.put("subjectiveChecker", sendSubjectiveCheckerObject);

        RestClient.restApi.sendToStudent(Constant.getAuth(mappingUserInfoModel.getLoginUserID().getLoginId()), mappingUserInfoModel.getLoginUserID().getLoginId(), jsonObject).enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    AssignMeModel assignMeModel = response.body();
                    if (assignMeModel != null && assignMeModel.getAssessment() != null) {
                        // Carries the local list position onto the server's copy before it is
                        // broadcast.
                        assignMeModel.getAssessment().setPosition(assessmentModel.getPosition());

                        Intent intent = new Intent(CUSTOM_MESSAGE);
                        intent.putExtra("assessmentPojo", assignMeModel.getAssessment());
                        LocalBroadcastManager.getInstance(CustomDocumentActivity.this).sendBroadcast(intent);
                        // Finishes only after the broadcast, so a receiver gets the updated
                        // assessment as this screen closes.
                        CustomDocumentActivity.this.finish();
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
     * "Later" broadcasts the uploaded assessment and finishes. "Now" sends it to the student.
     * "After adding comments" opens the score screen. Each choice closes the dialog first.
     */
    private void showUploadDialog(final AssessmentModel assessmentPojo) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle("Send")
                .setMessage("Do you want to Send it to Student?")
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        Intent intent = new Intent(CUSTOM_MESSAGE);
                        intent.putExtra("assessmentPojo", assessmentPojo);
                        LocalBroadcastManager.getInstance(CustomDocumentActivity.this).sendBroadcast(intent);
                        CustomDocumentActivity.this.finish();
                    }
                })
                .setPositiveButton("Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        sendToStudentApi(assessmentPojo);
                    }
                })
                .setNeutralButton("After adding comments", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        openScoreActivity(assessmentPojo);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Shown only while the activity is alive. The progress dialog is dismissed here too, in
        // case a delayed progress update showed it again.
        if (!isFinishing()) {
            alertDialog.show();
            progressBar.dismiss();
        }
    }

    /**
     * Repeats the assignMe claim, then opens ScoreActivity with the assessment, the user, the
     * reply, countMarks and showSendToStudent set to true, and finishes. An
     * "ALREADY_ACCEPTED_BY_OTHER_CHECKER" reply only shows a toast.
     */
    private void openScoreActivity(final AssessmentModel assessmentModel) {
        HashMap<String, Object> jsonObject = new HashMap<>();

        HashMap<String, Object> senduserObject = new HashMap<>();
        senduserObject.put("loginId", Constant.getUserId(CustomDocumentActivity.this));
        senduserObject.put("roleid", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getRoleid());
        senduserObject.put("_id", Constant.getMappingUserInfoModel(CustomDocumentActivity.this).getUid());

        jsonObject.put("user", senduserObject);

        HashMap<String, Object> sendinstObject = new HashMap<>();
        sendinstObject.put("_id", assessmentModel.getInst_id());
        jsonObject.put("inst", sendinstObject);

        HashMap<String, Object> sendSubjectiveCheckerObject = new HashMap<>();
        if (assessmentModel.get_id() != null) {
            sendSubjectiveCheckerObject.put("quizTakenId", assessmentModel.get_id());
        }
        sendSubjectiveCheckerObject.put("checkerId", Constant.getUId(CustomDocumentActivity.this));

        sendSubjectiveCheckerObject.put("startTime", new Date().getTime());
        jsonObject.put("subjectiveChecker", sendSubjectiveCheckerObject);

        Log.d("jsonObject", new JSONObject(jsonObject).toString());

        final MappingUserInfoModel mappingUserInfoModel = Constant.getMappingUserInfoModel(CustomDocumentActivity.this);
        RestClient.restApi.assignMe(Constant.getAuth(mappingUserInfoModel.getLoginUserID().getLoginId()), mappingUserInfoModel.getLoginUserID().getLoginId(), jsonObject).enqueue(new Callback<AssignMeModel>() {
            @Override
            public void onResponse(Call<AssignMeModel> call, Response<AssignMeModel> response) {
                Log.d("Success", String.valueOf(response.body()));
                if (response != null && response.body() != null) {
                    AssignMeModel assignMeModel = response.body();
                    assignMeModel.getAssessment().setPosition(assessmentModel.getPosition());

                    if (assignMeModel != null && assignMeModel.getErrorCode().equalsIgnoreCase("ALREADY_ACCEPTED_BY_OTHER_CHECKER")) {
                        Toast.makeText(CustomDocumentActivity.this, assignMeModel.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(CustomDocumentActivity.this, ScoreActivity.class);
                        intent.putExtra("assessmentModel", assessmentModel);
                        intent.putExtra("userModel", userModel);
                        intent.putExtra("assignMeModel", assignMeModel);
                        // Passed as a double extra, the same value the score requests send.
                        intent.putExtra("countMarks", countMarks);
                        intent.putExtra("showSendToStudent", true);
                        startActivity(intent);
                        CustomDocumentActivity.this.finish();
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
     * Lists the mark values in a four-column grid. A tap reaches onItemClick through this activity
     * as the adapter's listener, and the title or Cancel closes the dialog.
     */
    private void showMarksDialog() {
        View layoutView = getLayoutInflater().inflate(R.layout.item_marks_dialog, null);
        alertDialog = new AlertDialog.Builder(CustomDocumentActivity.this).create();
        alertDialog.setView(layoutView);
        alertDialog.setCancelable(true);
        final TextView tvDialogTitle = layoutView.findViewById(R.id.tv_DialogTitle);
        View view1 = layoutView.findViewById(R.id.view1);
        View view2 = layoutView.findViewById(R.id.view2);
        TextView tvCancel = layoutView.findViewById(R.id.tv_Cancel);
        RecyclerView recyclerView = layoutView.findViewById(R.id.rv_Main);
        recyclerView.setLayoutManager(new GridLayoutManager(CustomDocumentActivity.this, 4));
        recyclerView.setHasFixedSize(false);
        // This activity is passed as the adapter's click listener, so a tap calls onItemClick with
        // that value.
        recyclerView.setAdapter(new MarksAdapter(CustomDocumentActivity.this, arrayListMarksDivision, this));

        tvDialogTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }

    }

    /**
     * Adds a new green adjustment note on page 1 on every pick and adds the value to countMarks
     * without a rescan. For example, a total of 6 and a pick of "1.5" gives a note "OXP:ADJ:1.5"
     * and a total of 7.5. Later rescans include every such note.
     */
    @Override
    public void onItemClick(String value) {

        PDFDoc myDoc = null;
        boolean docLocked = false;
        try {
            myDoc = mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPdfDoc();
            // The note goes in under the document's write lock, as the viewer renders it on its
            // own threads.
            myDoc.lock();
            docLocked = true;
            Page pg = myDoc.getPage(1);
            FreeText freeText = FreeText.create(myDoc, new Rect(1, 1, 90, 20));


            // Double.valueOf normalises the text, so "2" is stored as "OXP:ADJ:2.0". A non-numeric
            // value throws before the note is pushed or countMarks changes.
            freeText.setContents("OXP:ADJ:" + Double.valueOf(value));
            freeText.setCustomData("OXP_ADJUSTMENT", "true");
            // Pure green in RGB, 0 to 1 per channel.
            freeText.setColor(new ColorPt(0, 1, 0));
            freeText.setQuaddingFormat(1);
            pg.annotPushBack(freeText);
            freeText.refreshAppearance();

            // Redraws the viewer so the new note is visible at once.
            mPdfViewCtrlTabHostFragment2.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().update();

            // An in-place increment. It matches a rescan only while countMarks already reflects
            // the document.
            countMarks = countMarks + Double.valueOf(value);
        } catch (PDFNetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (docLocked) {
                Utils.unlockQuietly(myDoc);
            }
        }
        // Runs even after a failure, so the icon shows whatever countMarks holds.
        showTotal();
    }
}
