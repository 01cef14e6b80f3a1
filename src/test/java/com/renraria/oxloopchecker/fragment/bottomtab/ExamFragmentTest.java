/*
 * Drives the exam list tab of BottomBarMainActivity under Robolectric against a CheckerBackend
 * started fresh before each test, signed in as checker1. The setup keeps the list's RecyclerView,
 * and the helpers read a row's title, type into the search box and pick an item from a row's
 * options menu. Every check that depends on a server answer waits through TestBackend.waitFor. The
 * list shows pages of twenty exams followed by a Load More row, so position 20 is either that row
 * or, once the last page is in, the twenty-first exam. The tests cover paging, search, exam info,
 * hiding an exam, progress bars, failed calls and refreshes.
 */
package com.renraria.oxloopchecker.fragment.bottomtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.activity.ExamInfoActivity;
import com.renraria.oxloopchecker.activity.ScoreActivity;
import com.renraria.oxloopchecker.activity.StudentTabsActivityTest;
import com.skydoves.progressview.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class ExamFragmentTest {
    /**
     * Kept so a test can read a sheet's stored state on the server side after acting in the app.
     */
    private CheckerBackend backend;
    private BottomBarMainActivity main;
    private RecyclerView list;

    @Before
    public void signIn() {
        backend = TestBackend.start();
        main = TestBackend.signIn("checker1", "secret1", 0);
        list = main.findViewById(R.id.recyclerView);
        // The exam list is filled asynchronously after sign-in, so no test starts until the
        // RecyclerView has an adapter.
        TestBackend.waitFor(() -> list.getAdapter() != null);
    }

    private String title(int position) {
        // Reads the exam name shown in the row at this adapter position, using the row view that
        // TestBackend.row supplies.
        return ((TextView) TestBackend.row(list, position).findViewById(R.id.tv_exam_name)).getText().toString();
    }

    /**
     * Setting the text is enough to start a search, because the fragment searches as the user
     * types; nothing is submitted.
     */
    private void search(String text) {
        ((EditText) main.findViewById(R.id.searchView)).setText(text);
    }

    private void menu(int position, int item) {
        // Opens the row's options popup, then picks the menu item with the given id.
        TestBackend.row(list, position).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(item);
    }

    @Test
    public void pagesOfTwentyWithProgressLoadMoreToTheLastPageAndRefresh() {
        // Twenty exams plus the Load More row. After Load More the count stays 21, which shows the
        // second page holds one exam that takes the footer's place.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("Physics Midterm", title(0));
        // Physics: 21 checked of 22 not started + 22 in progress + 21 checked
        assertEquals(32f, ((ProgressView) TestBackend.row(list, 0).findViewById(R.id.progressView1)).getProgress(), 0f);
        // The full-screen spinner must be gone once the first page has been shown.
        assertEquals(View.GONE, main.findViewById(R.id.pb_dia).getVisibility());

        // Remembers the Load More row's view type, so the wait below can tell when an exam row has
        // replaced it.
        int loadMore = list.getAdapter().getItemViewType(20);
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemViewType(20) != loadMore);
        // Page two is the last page, so no new Load More row follows its single exam.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("Weekly Test 18", title(20));

        TestBackend.pullToRefresh(main.findViewById(R.id.swipe_refresh_layout));
        // A refresh starts again from page one: twenty exams and the Load More row, not the two
        // pages loaded before.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 21 && list.getAdapter().getItemViewType(20) == loadMore);
        assertEquals("Physics Midterm", title(0));
    }

    @Test
    public void searchAsYouTypeAndNoHitsShowsNoDataView() {
        ((EditText) main.findViewById(R.id.searchView)).setText("chem");
        // Only one title contains "chem", so the list has one row and no Load More row.
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        assertEquals("Chemistry Unit Test", title(0));

        ((EditText) main.findViewById(R.id.searchView)).setText("zzz");
        // With no hits, the list is hidden in favour of the no-data view, and the spinner shown
        // for the search is dismissed.
        TestBackend.waitFor(() -> main.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pb_dia).getVisibility());
    }

    @Test
    public void infoOpensExamInfo() {
        // Opens Info from the options of the first row, Physics Midterm.
        menu(0, R.id.exam_info);

        // ExamInfoActivity is expected to be the next activity started, showing the chosen exam's
        // details.
        ExamInfoActivity info = TestBackend.next(ExamInfoActivity.class);
        assertEquals("Physics Midterm", ((TextView) info.findViewById(R.id.tv_exam_title)).getText().toString());
        assertEquals("50 Marks", ((TextView) info.findViewById(R.id.tv_total_marks)).getText().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.tv_no_of_checker)).getText().toString());
        assertEquals("View", ((TextView) info.findViewById(R.id.tv_access_control_checker)).getText().toString());
        assertEquals("Strict Exam Time", ((TextView) info.findViewById(R.id.tv_flexibility)).getText().toString());
    }

    @Test
    public void hideIsRefusedWhileSheetsAreCheckedElseTheListReloadsWithoutTheExam() {
        // Physics Midterm still has sheets being checked, so hiding it is refused. The toast
        // carries the refusal message, and the list is left as it was.
        menu(0, R.id.exam_delete);
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This exam can not be removed"));
        assertEquals("Physics Midterm", title(0));

        // After Load More the reload still starts again from page 1
        int loadMore = list.getAdapter().getItemViewType(20);
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemViewType(20) != loadMore);
        assertEquals("Weekly Test 18", title(20));
        assertEquals("Biology Quiz", title(2));
        // Biology Quiz has no sheets in progress, so hiding it succeeds. The reload fetches page
        // one of the twenty exams left, which all fit on one page, so there is no Load More row
        // and the count is 20.
        menu(2, R.id.exam_delete);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Each exam after the hidden one moves up a place, so Weekly Test 1 now sits where Biology
        // Quiz was.
        assertEquals("Weekly Test 1", title(2));
    }

    @Test
    public void loadMoreOfASearchAndClearingItReloadsPageOne() {
        // "y" is in every title, so the search has a second page
        search("y");
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
        int loadMore = list.getAdapter().getItemViewType(20);
        // Page two is fetched with the search text still applied; because every title matches, it
        // holds the same single exam as the unfiltered page two.
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemViewType(20) != loadMore);
        assertEquals("Weekly Test 18", title(20));

        search("");
        // Clearing the box starts a fresh, unfiltered load from page one, so the Load More row
        // returns at position 20.
        TestBackend.waitFor(() -> list.getAdapter().getItemViewType(20) == loadMore);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void anExamWhoseLastSheetIsSentToTheStudentShowsFullProgress() {
        // Weekly Test 1 has one sheet completed and Aarav Shah's (wk01-001) not started
        RecyclerView sheets = TestBackend.assessmentTab(main);
        search("aarav shah");
        TestBackend.waitFor(() -> sheets.getVisibility() == View.VISIBLE && sheets.getAdapter().getItemCount() == 21);
        // Row 3 is Aarav Shah's Weekly Test 1 sheet, wk01-001, whose status is checked on the
        // server below.
        TestBackend.row(sheets, 3).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(R.id.exam_score);
        ScoreActivity score = TestBackend.next(ScoreActivity.class);
        ((EditText) score.findViewById(R.id.et_score)).setText("8");
        score.findViewById(R.id.btn_upload_score).performClick();
        // ScoreActivity finishes once the score is uploaded; waiting for that ensures the marks
        // are stored before the sheet is sent.
        TestBackend.waitFor(score::isFinishing);
        TestBackend.row(sheets, 3).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(R.id.exam_send_to_students);
        // Confirming the send completes the sheet, which then drops out of this list, shrinking it
        // to 20.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> sheets.getAdapter().getItemCount() == 20);
        assertEquals("COMPLETED", backend.sheet("wk01-001").get("assessmentStatus").getAsString());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_exams);
        TestBackend.waitFor(() -> main.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null);
        // The Exams tab gets a new view when it is selected again, so the old RecyclerView
        // reference is stale and is looked up again once the new one has an adapter.
        list = main.findViewById(R.id.recyclerView);
        assertEquals("Weekly Test 1", title(3));
        // Both of Weekly Test 1's sheets are now checked: 2 of 0 + 0 + 2 is 100 percent.
        assertEquals(100f, ((ProgressView) TestBackend.row(list, 3).findViewById(R.id.progressView1)).getProgress(), 0f);
    }

    @Test
    public void failedCallsHideTheSpinnersAndLoadMoreAsksForTheSamePageAgain() {
        TestBackend.offline();
        int loadMore = list.getAdapter().getItemViewType(20);
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        View rowSpinner = TestBackend.row(list, 20).findViewById(R.id.pb_LoadMore);
        // With the backend offline, the Load More call fails, and the row's own spinner must be
        // hidden again, not left running.
        TestBackend.waitFor(() -> rowSpinner.getVisibility() == View.GONE);

        // Back from an exam's students the rows are bound again, and Load More with them
        TestBackend.online();
        // Opening the first exam's students and pressing back makes the fragment bind its rows
        // again; Load More on the rebound row must still work.
        StudentTabsActivityTest.openExam(main, 0).onBackPressed();
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemViewType(20) != loadMore);
        // The failed call did not move the page on, so this Load More asks for page two again and
        // gets Weekly Test 18.
        assertEquals("Weekly Test 18", title(20));

        TestBackend.offline();
        search("chem");
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE && main.findViewById(R.id.pb_dia).getVisibility() == View.GONE);
        // A failed search keeps the rows already shown, second page included, and still hides the
        // spinner.
        assertEquals("Weekly Test 18", title(20));
    }

    @Test
    public void aRefreshThatFailsLeavesAListThatScrollsAndShowsNoData() {
        list.measure(0, 0);
        // Measuring and laying out gives the list a 300-pixel-high viewport, so the scrollBy below
        // moves rows instead of acting on an unsized view.
        list.layout(0, 0, 1000, 300);
        TestBackend.offline();
        TestBackend.pullToRefresh(main.findViewById(R.id.swipe_refresh_layout));
        list.scrollBy(0, 3000);
        TestBackend.waitFor(() -> main.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // Scrolling while the failed refresh settles must still end in the no-data view with the
        // list hidden.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void anExamsTabLeftForAnotherTakesNoMoreCardUpdates() {
        // A one-element array lets the anonymous observer raise a count that the test reads at the
        // end.
        int[] changes = {0};
        // Watches the adapter of the first Exams tab, counting only onItemRangeChanged, the notice
        // for updated cards.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes[0]++;
            }
        });
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        // Runs the tab switch's pending fragment work before switching back.
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_exams);
        StudentTabsActivityTest.openExam(main, 0).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Card updates after returning from an exam must reach only the new tab's adapter, so the
        // adapter left behind sees none.
        assertEquals(0, changes[0]);
    }
}
