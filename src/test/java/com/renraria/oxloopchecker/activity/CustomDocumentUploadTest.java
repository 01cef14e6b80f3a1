/*
 * End-to-end tests of uploading a marked sheet. Each test signs in and opens an already-claimed
 * sheet whose server file was copied into the cache. It adds one typed mark, confirms the upload,
 * and then runs the UploadService the app started. After the upload, the server's
 * subjectiveChecker record is checked and one button of the send dialog is pressed. The negative
 * button keeps the sheet IN_PROGRESS, the positive one completes it, and the neutral one opens the
 * score screen with the total filled in. A mark above the sheet's total marks is refused before
 * any service starts.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.core.UploadService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class CustomDocumentUploadTest {
    /**
     * Ids of the mark-text tool and of the upload item in the document screen's toolbar.
     */
    private static final int MARK_TEXT_ID = 1000;
    private static final int UPLOAD_ITEM_ID = 902;
    /**
     * Set by markAndUpload and read by the helpers below, so every test must call markAndUpload
     * first.
     */
    private CheckerBackend backend;
    private RecyclerView list;
    private CustomDocumentActivity doc;

    /**
     * Signs in, opens Kabir Gupta's sheet (phy-023: claimed, not scored, downloaded before) with
     * "Tap to Open", puts one mark on it, taps the upload icon and confirms.
     */
    private void markAndUpload(String mark) throws Exception {
        backend = TestBackend.start();
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "OxloopChecker/ans-phy-023.pdf");
        local.getParentFile().mkdirs();
        // Seeding the cache with the server's own file makes the row open the sheet instead of
        // downloading it, and keeps the local copy identical to what the server holds.
        Files.write(local.toPath(), backend.file("ans-phy-023"));
        BottomBarMainActivity main = TestBackend.signIn("checker1", "secret1", 0);
        list = TestBackend.assessmentTab(main);
        ((EditText) main.findViewById(R.id.searchView)).setText("kabir gupta");
        // Also waits for the list to be visible, since the row is tapped right after this.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getVisibility() == View.VISIBLE);
        TestBackend.row(list, 0).findViewById(R.id.tv_download_button).performClick();
        doc = TestBackend.next(CustomDocumentActivity.class);

        Field field = CustomDocumentActivity.class.getDeclaredField("mPdfViewCtrlTabHostFragment2");
        field.setAccessible(true);
        PdfViewCtrlTabHostFragment2 viewer = (PdfViewCtrlTabHostFragment2) field.get(doc);
        // The tab host's first child is taken to be its toolbar, which holds menu items 901 and
        // 902.
        Toolbar bar = (Toolbar) ((ViewGroup) viewer.getView()).getChildAt(0);
        // The document is loaded once the Total badge shows
        TestBackend.waitFor(() -> bar.getMenu().findItem(901) != null && bar.getMenu().findItem(901).getIcon() != null);
        doc.findViewById(MARK_TEXT_ID).performClick();
        assertTrue(viewer.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().tap(1, 300, 600, mark));
        // performIdentifierAction triggers the upload item as a tap would, which shows the confirm
        // dialog checked next.
        bar.getMenu().performIdentifierAction(UPLOAD_ITEM_ID, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Upload this assessment?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirm handler. It either starts UploadService or, when the total is
        // too large, only shows a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the upload the app started; checks what the server holds and returns the "Send" dialog. */
    private AlertDialog uploaded() throws Exception {
        // Runs the queued service. Its upload answers through the looper, which the wait pumps
        // until the send dialog appears.
        TestBackend.runService(UploadService.class);
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Do you want to Send it to Student?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        JsonObject checker = checker();
        // The server stores the mark as text with one decimal, so a typed 5 arrives as "5.0".
        assertEquals("5.0", checker.get("obtainedMarks").getAsString());
        assertEquals("u-checker", checker.get("checkerId").getAsString());
        // checkedSolution names the uploaded file on the backend. Its first annotation must be the
        // typed mark, which shows the annotated PDF itself was sent.
        try (PDDocument stored = PDDocument.load(backend.file(checker.get("checkedSolution").getAsString()))) {
            PDAnnotation mark = stored.getPage(0).getAnnotations().get(0);
            assertEquals("5", mark.getContents());
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JsonObject checker() {
        // Read again on every call, so it shows the server's state at that moment.
        return backend.sheet("phy-023").getAsJsonObject("subjectiveChecker");
    }

    private String rowText(int id) {
        return ((TextView) TestBackend.row(list, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void laterHandsTheUploadedSheetBackToTheList() throws Exception {
        markAndUpload("5");
        uploaded().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The document screen finishes after the choice, and the list row then shows the uploaded
        // total as "5.0 Marks".
        TestBackend.waitFor(doc::isFinishing);
        assertEquals("IN_PROGRESS", backend.sheet("phy-023").get("assessmentStatus").getAsString());
        assertEquals("5.0 Marks", rowText(R.id.tv_total_marks));
    }

    @Test
    public void nowSendsTheResultToTheStudent() throws Exception {
        markAndUpload("5");
        uploaded().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestBackend.waitFor(doc::isFinishing);
        assertEquals("COMPLETED", backend.sheet("phy-023").get("assessmentStatus").getAsString());
        // Sending does not reassign the sheet: the checker is still the signed-in u-checker.
        assertEquals("u-checker", checker().get("checkerId").getAsString());
        assertEquals("COMPLETED", rowText(R.id.tv_status));
    }

    @Test
    public void afterAddingCommentsOpensScoreWithTheTotalAndItsSendToStudentSendsTheResult() throws Exception {
        markAndUpload("5");
        uploaded().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        ScoreActivity score = TestBackend.next(ScoreActivity.class);
        // The score screen opens with the uploaded total already filled in, and the send button is
        // visible.
        assertEquals("5.0", ((EditText) score.findViewById(R.id.et_score)).getText().toString());
        assertEquals(View.VISIBLE, score.findViewById(R.id.btn_send_to_student).getVisibility());
        ((EditText) score.findViewById(R.id.et_comment)).setText("Show the units");
        // Choosing rb_fail is stored on the server as the grade text "Fail".
        score.findViewById(R.id.rb_fail).performClick();
        score.findViewById(R.id.btn_send_to_student).performClick();

        TestBackend.waitFor(score::isFinishing);
        assertEquals("COMPLETED", backend.sheet("phy-023").get("assessmentStatus").getAsString());
        assertEquals("Show the units", checker().get("checkerComment").getAsString());
        assertEquals("Fail", checker().get("grade").getAsString());
        assertEquals("u-checker", checker().get("checkerId").getAsString());
        assertEquals("COMPLETED", rowText(R.id.tv_status));
    }

    @Test
    public void totalAboveTheSheetsTotalMarksIsRefusedAndNothingIsSent() throws Exception {
        // 60 is more than this sheet's total marks, so the app refuses before it starts any
        // upload.
        markAndUpload("60");

        assertEquals("Given marks not greater than total marks!!", ShadowToast.getTextOfLatestToast());
        // No service was queued, and the server record still has neither obtainedMarks nor
        // checkedSolution.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(checker().has("obtainedMarks"));
        assertFalse(checker().has("checkedSolution"));
    }
}
