/*
 * Checks the score screen reached through an assessment row's options menu. A valid upload stores
 * the marks, comment, grade and checker on the sheet, and the row then shows the marks. Bad input
 * is refused by a toast. A fractional score survives a round trip unchanged. Scoring also works
 * from the Exams tab's All list after the assessment tab was searched. openScore keeps the started
 * backend and the assessment list in fields for the assertions, so the test that doesn't call it
 * sets both itself.
 */
package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.fragment.student.AllStudentListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
    /**
     * Set per test. Its sheet lookup is how the assertions read what an upload stored.
     */
    private CheckerBackend backend;
    /**
     * The list whose row is scored. It is read again after the score screen finishes, to check
     * that the row was updated.
     */
    private RecyclerView list;

    /** Signs in and picks Score in the menu of row 0 (Aarav Shah, phy-001, not started). */
    private ScoreActivity openScore() {
        backend = TestBackend.start();
        list = TestBackend.assessmentTab(TestBackend.signIn("checker1", "secret1", 0));
        TestBackend.row(list, 0).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(R.id.exam_score);
        return TestBackend.next(ScoreActivity.class);
    }

    @Test
    public void uploadScoreStoresScoreCommentAndGradeAndTheRowShowsTheMarks() {
        ScoreActivity score = openScore();
        // By the time the score screen is open, the signed-in checker is already the sheet's
        // current checker, before anything is uploaded.
        assertEquals("u-checker", backend.sheet("phy-001").getAsJsonObject("currentChecker").get("_id").getAsString());
        // The total shows as 50.0, and that is the bound the refusal test crosses with 51.
        assertEquals("50.0", ((TextView) score.findViewById(R.id.tv_total_marks)).getText().toString());

        ((EditText) score.findViewById(R.id.et_score)).setText("42");
        ((EditText) score.findViewById(R.id.et_comment)).setText("Clear working");
        score.findViewById(R.id.rb_pass).performClick();
        score.findViewById(R.id.btn_upload_score).performClick();

        // The screen finishing is the signal that the upload got its answer.
        TestBackend.waitFor(score::isFinishing);
        JsonObject checker = backend.sheet("phy-001").getAsJsonObject("subjectiveChecker");
        assertEquals("42", checker.get("obtainedMarks").getAsString());
        assertEquals("Clear working", checker.get("checkerComment").getAsString());
        assertEquals("Pass", checker.get("grade").getAsString());
        assertEquals("u-checker", checker.get("checkerId").getAsString());
        // The row's text is the stored score followed by " Marks", so 42 gives "42 Marks".
        assertEquals("42 Marks", ((TextView) TestBackend.row(list, 0).findViewById(R.id.tv_total_marks)).getText().toString());
    }

    @Test
    public void emptyScoreAndScoreAboveTheTotalAreRefused() {
        ScoreActivity score = openScore();

        // Three bad inputs in a row: an empty field, a lone dot and a score over the total.
        score.findViewById(R.id.btn_upload_score).performClick();
        assertEquals("Enter score!!", ShadowToast.getTextOfLatestToast());
        ((EditText) score.findViewById(R.id.et_score)).setText(".");
        score.findViewById(R.id.btn_upload_score).performClick();
        assertEquals("Enter score!!", ShadowToast.getTextOfLatestToast());
        ((EditText) score.findViewById(R.id.et_score)).setText("51");
        score.findViewById(R.id.btn_upload_score).performClick();
        assertEquals("Entered Score can not greater than total score!!", ShadowToast.getTextOfLatestToast());

        assertFalse(score.isFinishing());
        // None of the refusals reached the server: the sheet still has no obtainedMarks and the
        // screen stays open.
        assertFalse(backend.sheet("phy-001").getAsJsonObject("subjectiveChecker").has("obtainedMarks"));
    }

    @Test
    public void aFractionalScoreReopensAsGivenAndUploadsUnchanged() {
        ScoreActivity score = openScore();
        ((EditText) score.findViewById(R.id.et_score)).setText("12.5");
        score.findViewById(R.id.btn_upload_score).performClick();
        TestBackend.waitFor(score::isFinishing);

        TestBackend.row(list, 0).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(R.id.exam_score);
        ScoreActivity again = TestBackend.next(ScoreActivity.class);
        // The reopened screen shows the score as it was typed, 12.5, and uploading it again stores
        // the same string.
        assertEquals("12.5", ((EditText) again.findViewById(R.id.et_score)).getText().toString());
        again.findViewById(R.id.btn_upload_score).performClick();

        TestBackend.waitFor(again::isFinishing);
        assertEquals("12.5", backend.sheet("phy-001").getAsJsonObject("subjectiveChecker").get("obtainedMarks").getAsString());
    }

    @Test
    public void scoreOnALowerRowOfAnExamsAllTabAfterTheAssessmentTabWasSearchedToOneRow() {
        backend = TestBackend.start();
        BottomBarMainActivity main = TestBackend.signIn("checker1", "secret1", 0);
        RecyclerView assessments = TestBackend.assessmentTab(main);
        ((EditText) main.findViewById(R.id.searchView)).setText("kabir rao");
        TestBackend.waitFor(() -> assessments.getVisibility() == View.VISIBLE && assessments.getAdapter().getItemCount() == 1);

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_exams);
        StudentTabsActivity tabs = StudentTabsActivityTest.openPhysics(main);
        list = StudentTabsActivityTest.tab(tabs, 0, AllStudentListFragment.class).findViewById(R.id.rv_main);
        // Row 1 of the Physics All list is expected to be sheet phy-002. The upload must go to
        // that sheet and update that row, whatever the searched tab holds.
        TestBackend.row(list, 1).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(R.id.exam_score);
        ScoreActivity score = TestBackend.next(ScoreActivity.class);
        ((EditText) score.findViewById(R.id.et_score)).setText("37");
        score.findViewById(R.id.btn_upload_score).performClick();

        TestBackend.waitFor(score::isFinishing);
        assertEquals("37", backend.sheet("phy-002").getAsJsonObject("subjectiveChecker").get("obtainedMarks").getAsString());
        // The row at position 1 of the Exams list shows the new marks, so the update reached the
        // list that was scored from.
        assertEquals("37 Marks", ((TextView) TestBackend.row(list, 1).findViewById(R.id.tv_total_marks)).getText().toString());
    }
}
