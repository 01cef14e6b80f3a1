/*
 * Robolectric tests of marking on the document screen. sheet builds a blank two-page PDF with
 * PDFBox, adds MARKS and OXP_ADJUSTMENT FreeText notes through the viewer's PDF API, and leaves it
 * in the app's download cache. The sheet is then opened through sign-in and the Assessment tab, or
 * through the Files screen. Private activity fields are read by reflection: countMarks, the tab
 * host, markMenu and broadcastReceiver. annots summarises each page's annotations, both in the
 * live document and in the file saved when the screen is left. The tests cover the Sync Score
 * choice, receiver removal, the stamp and mark tools with undo and redo, and the Total badge's
 * mark grid.
 */
package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.annots.FreeText;
import com.pdftron.pdf.controls.PdfViewCtrlTabFragment2;
import com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.pdftron.pdf.widget.toolbar.component.DefaultToolbars;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomDocumentActivityTest {

    /** A two-page sheet in the download cache: marks 5 (page 1) and 2.5 (page 2), a page-1 adjustment of 1.5. */
    static File sheet(String name) throws Exception {
        // The app looks for a sheet at OxloopChecker/ans-<id>.pdf in the cache. A file there makes
        // the list row offer "Tap to Open" instead of a download.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "OxloopChecker/" + name + ".pdf");
        file.getParentFile().mkdirs();
        // PDFBox first writes a valid blank two-page file for PDFDoc to open; the notes are then
        // added and saved in place by doc.save().
        try (PDDocument d = new PDDocument()) {
            d.addPage(new PDPage());
            d.addPage(new PDPage());
            d.save(file);
        }
        PDFDoc doc = new PDFDoc(file);
        // Worked total: the MARKS values 5 and 2.5 plus the 1.5 adjustment give the 9.0 the tests
        // expect on opening.
        note(doc.getPage(1), "5", "MARKS", "5");
        note(doc.getPage(2), "2.5", "MARKS", "2.5");
        // The adjustment's amount sits in its contents after the OXP:ADJ: prefix; its custom data
        // only flags it as an adjustment.
        note(doc.getPage(1), "OXP:ADJ:1.5", "OXP_ADJUSTMENT", "true");
        doc.save();
        doc.close();
        return file;
    }

    private static void note(Page page, String contents, String key, String value) throws Exception {
        FreeText text = FreeText.create(page.getDoc(), new Rect(50, 50, 90, 70));
        text.setContents(contents);
        text.setCustomData(key, value);
        // FreeText.create only builds the note. annotPushBack appends it to the page's list, in
        // call order, and annots reports notes in that same order.
        page.annotPushBack(text);
    }

    /** Page pageNumber's annotations as "contents[=MARKS|=ADJ];" each. */
    static String annots(PDFDoc doc, int pageNumber) throws Exception {
        StringBuilder s = new StringBuilder();
        Page page = doc.getPage(pageNumber);
        for (int i = 0; i < page.getNumAnnots(); i++) {
            Annot a = page.getAnnot(i);
            // A note counts as a mark or an adjustment when it has non-empty custom data under
            // that key. A stamp with neither prints as just its contents and ';', for example
            // "Correct.png;".
            s.append(a.getContents()).append(a.getCustomData("MARKS").isEmpty() ? "" : "=MARKS")
                    .append(a.getCustomData("OXP_ADJUSTMENT").isEmpty() ? "" : "=ADJ").append(';');
        }
        return s.toString();
    }

    /** Leaves the document screen as the user does; returns page 1's annotations in the saved ans-phy-033.pdf. */
    private static String savedAnnots(ActivityController<CustomDocumentActivity> controller) throws Exception {
        // Calling finish before the lifecycle steps makes the screen leave as a user does, so it
        // saves the document to the cache file that is read below.
        controller.get().finish();
        controller.pause().stop().destroy();
        // A new PDFDoc reads the file from disk, so only what the activity actually wrote is seen,
        // not its in-memory copy.
        PDFDoc saved = new PDFDoc(new File(controller.get().getCacheDir(), "OxloopChecker/ans-phy-033.pdf"));
        try {
            return annots(saved, 1);
        } finally {
            saved.close();
        }
    }

    /**
     * Opens a sheet from the start: signs in, searches Kabir Rao (phy-033, scored 28 on the server) on the
     * Assessment tab and taps "Tap to Open" on the sheet cached as ans-phy-033.pdf.
     */
    static ActivityController<CustomDocumentActivity> openScoredSheet() throws Exception {
        sheet("ans-phy-033");
        // Role row 0 for checker1. The search then narrows the Assessment list to the one matching
        // sheet.
        RecyclerView list = TestBackend.assessmentTab(TestBackend.signIn("checker1", "secret1", 0));
        ((EditText) list.getRootView().findViewById(R.id.searchView)).setText("kabir rao");
        // The filtered result arrives through the looper, so wait until exactly one row remains.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView open = TestBackend.row(list, 0).findViewById(R.id.tv_download_button);
        assertEquals("Tap to Open", open.getText().toString());
        open.performClick();
        // The intent is taken straight from the queue instead of through next, so the controller
        // is kept and tests can drive pause, stop and destroy later.
        ActivityController<CustomDocumentActivity> controller = Robolectric.buildActivity(CustomDocumentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Opening this server-scored sheet ends with the Sync Score dialog, so its appearance
        // marks the point where the document is loaded and totalled.
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return controller;
    }

    /**
     * Unchecked cast: the caller's type parameter must match the field's real type, or a
     * ClassCastException appears where the value is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(CustomDocumentActivity activity, String name) {
        try {
            Field f = CustomDocumentActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The value the Total badge shows. */
    static double total(CustomDocumentActivity activity) {
        // Unboxes the Double, so a null countMarks would throw here.
        return CustomDocumentActivityTest.<Double>field(activity, "countMarks");
    }

    static PdfViewCtrlTabFragment2 tab(CustomDocumentActivity activity) {
        return CustomDocumentActivityTest.<PdfViewCtrlTabHostFragment2>field(activity, "mPdfViewCtrlTabHostFragment2")
                .getCurrentPdfViewCtrlFragment();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the dialog's handler, and anything it posts, before the test
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingTotalsTheMarksAndKeepingTheServerScoreSavesTheAdjustment() throws Exception {
        TestBackend.start();
        ActivityController<CustomDocumentActivity> controller = openScoredSheet();
        CustomDocumentActivity activity = controller.get();

        assertEquals(9.0, total(activity), 0);
        AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sync Score", shadowOf(sync).getTitle().toString());
        // The negative button offers the server's score of 28 and the positive one the sheet's own
        // 9.0, each shown as its button text.
        assertEquals("28", sync.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("9.0", sync.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Keeping the server's 28 moves the total badge from 9 to 28.
        click(sync, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(28.0, total(activity), 0);

        // Page 1 is saved with a single adjustment of 20.5 that replaces the old 1.5. The marks
        // give 5 + 2.5 = 7.5, and 28 − 7.5 = 20.5, so marks plus adjustment add up to the kept
        // score.
        assertEquals("5=MARKS;OXP:ADJ:20.5=ADJ;", savedAnnots(controller));
    }

    @Test
    public void leavingTheDocumentScreenTakesItsReceiverOffTheBroadcasts() throws Exception {
        TestBackend.start();
        ActivityController<CustomDocumentActivity> controller = openScoredSheet();
        // Leaves through finish and the full lifecycle, the same way savedAnnots does.
        controller.get().finish();
        controller.pause().stop().destroy();

        // LocalBroadcastManager keeps its registrations in the private mReceivers map, keyed by
        // receiver, so reading that map shows whether the activity's receiver is still registered.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(controller.get()));
        assertFalse(registered.containsKey(field(controller.get(), "broadcastReceiver")));
    }

    @Test
    public void toolbarToolsStampAndMarkAndTheTotalFollowsMarksUndoAndRedo() throws Exception {
        TestBackend.start();
        ActivityController<CustomDocumentActivity> controller = openScoredSheet();
        CustomDocumentActivity activity = controller.get();
        // Choosing the positive button keeps the sheet's 9.0, so page 1 keeps its mark and its 1.5
        // adjustment unchanged.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("5=MARKS;OXP:ADJ:1.5=ADJ;", annots(tab(activity).getPdfDoc(), 1));
        PDFViewCtrl page = tab(activity).getPDFViewCtrl();

        // 1001 and 1002 are the tools whose taps add the Correct.png and Wrong.png stamps seen in
        // the saved summary; 1000 is the mark-text tool.
        activity.findViewById(1001).performClick();
        page.tap(1, 100, 100);
        activity.findViewById(1002).performClick();
        page.tap(1, 200, 100);
        activity.findViewById(1000).performClick();
        // Typing 5 as a mark raises the total from 9 to 14.
        assertTrue(page.tap(1, 300, 300, "5"));
        assertEquals(14.0, total(activity), 0);
        // Undo removes that mark and the total falls back to 9; redo puts it back and the total
        // returns to 14.
        activity.findViewById(DefaultToolbars.ButtonId.UNDO.value()).performClick();
        assertEquals(9.0, total(activity), 0);
        activity.findViewById(DefaultToolbars.ButtonId.REDO.value()).performClick();
        assertEquals(14.0, total(activity), 0);
        // Text that is not a number, such as 1.2.3, is still placed on the page but gets no MARKS
        // data and leaves the total at 14.
        assertTrue(page.tap(1, 300, 200, "1.2.3"));
        assertEquals(14.0, total(activity), 0);

        // The stamps and 1.2.3 have no =MARKS suffix, so only the typed 5 and the original notes
        // count toward the total.
        assertEquals("5=MARKS;OXP:ADJ:1.5=ADJ;Correct.png;Wrong.png;5=MARKS;1.2.3;", savedAnnots(controller));
    }

    @Test
    public void aFileFromFilesOpensWithoutSyncAndTheTotalBadgePicksAMark() throws Exception {
        TestBackend.start();
        sheet("ans-phy-033");
        // Reaches the same cached sheet through the Files screen instead of the Assessment list.
        FilesActivity files = FilesActivityTest.openFiles(TestBackend.signIn("checker1", "secret1", 0));
        TestBackend.row(files.findViewById(R.id.recyclerView), 0).findViewById(R.id.ll_path).performClick();
        CustomDocumentActivity activity = TestBackend.next(CustomDocumentActivity.class);
        // The badge's icon appears once the document is loaded and totalled, so waiting for it
        // gives a stable point to check from.
        TestBackend.waitFor(() -> field(activity, "markMenu") != null
                && CustomDocumentActivityTest.<MenuItem>field(activity, "markMenu").getIcon() != null);
        // Opening from Files shows no Sync Score dialog, yet the total is still computed from the
        // annotations: 5 + 2.5 + 1.5 = 9.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(9.0, total(activity), 0);

        // 901 is the Total badge menu item; tapping it opens a grid of mark values in the
        // activity's dialog.
        activity.findViewById(901).performClick();
        RecyclerView grid = activity.alertDialog.findViewById(R.id.rv_Main);
        assertEquals(201, grid.getAdapter().getItemCount());
        TextView two = TestBackend.row(grid, 8).findViewById(R.id.tv_inst_name);
        assertEquals("2.00", two.getText().toString());
        // Picking the grid's 2.00 entry adds a new 2.0 adjustment next to the existing 1.5 one, so
        // the total goes from 9 to 11.
        TestBackend.row(grid, 8).findViewById(R.id.ll_main).performClick();

        assertEquals(11.0, total(activity), 0);
        PDFDoc doc = tab(activity).getPdfDoc();
        assertEquals("5=MARKS;OXP:ADJ:1.5=ADJ;OXP:ADJ:2.0=ADJ;", annots(doc, 1));
        // The picked adjustment is the third note on page 1, drawn in pure green with RGB
        // components 0, 1, 0.
        ColorPt green = doc.getPage(1).getAnnot(2).getColor();
        assertEquals("0.0 1.0 0.0", green.get(0) + " " + green.get(1) + " " + green.get(2));
    }
}
