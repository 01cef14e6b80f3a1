/*
 * Exercises the per-exam student tabs: All, Not Started, In Progress, Completed and Answer
 * Awaited. Each tab lists sheets from the server a page at a time, with search, Load more, pull to
 * refresh, downloads and send to student. Local broadcasts tie the tabs to each other and to the
 * exam card. signInAndOpenPhysics runs before every test and leaves a signed-in main screen, its
 * exam list and the Physics tabs in fields. openPhysics, openExam and tab are static so other test
 * classes can reach the same screens. listening counts registered receivers by reflection,
 * runDownload drives the download service to completion, and logged lets a test wait for a call's
 * answer.
 */
package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.core.DownloadService;
import com.renraria.oxloopchecker.fragment.student.AllStudentListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentAnswerAwaitedListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentCompletedListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentInProgressListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentNotStartedListFragment;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.SubjectiveCheckerModel;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class StudentTabsActivityTest {
    private BottomBarMainActivity main;
    /**
     * The main screen's exam list. The back-press check reads its first card's background to see
     * the highlight.
     */
    private RecyclerView exams;
    private StudentTabsActivity tabs;
    /**
     * Used to read what an action stored on a sheet, such as its checker id.
     */
    private CheckerBackend backend;

    @Before
    public void signInAndOpenPhysics() {
        backend = TestBackend.start();
        main = TestBackend.signIn("checker1", "secret1", 0);
        tabs = openPhysics(main);
        // Read from the main screen after openPhysics, which has already waited for this list and
        // its adapter.
        exams = main.findViewById(R.id.recyclerView);
    }

    /** Taps the Physics card of the main screen's exam list once it is in; returns the tabs it opens. */
    public static StudentTabsActivity openPhysics(BottomBarMainActivity main) {
        return openExam(main, 0);
    }

    /** Taps the exam card at the row of the main screen's exam list once it is in; returns the tabs it opens. */
    public static StudentTabsActivity openExam(BottomBarMainActivity main, int row) {
        // The exam list arrives asynchronously, so both the view and its adapter must exist before
        // the row is tapped.
        TestBackend.waitFor(() -> main.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null);
        TestBackend.row(main.findViewById(R.id.recyclerView), row).findViewById(R.id.ll_main).performClick();
        return TestBackend.next(StudentTabsActivity.class);
    }

    /** Selects the tab and returns its fragment's view once the first page is in. */
    public static View tab(StudentTabsActivity tabs, int index, Class<? extends Fragment> type) {
        // Selecting a tab may create its fragment later, so the fragments are searched again on
        // every poll rather than once.
        tabs.tabLayout.getTabAt(index).select();
        // The one-element array lets the lambda hand the found view out, since a lambda can only
        // capture effectively final locals.
        View[] view = new View[1];
        TestBackend.waitFor(() -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            // The tab counts as ready only when its rv_main has an adapter, that is, once its
            // first page has been set.
            return view[0] != null && ((RecyclerView) view[0].findViewById(R.id.rv_main)).getAdapter() != null;
        });
        return view[0];
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) TestBackend.row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabListsItsStatusFromTheServer() {
        // Each entry holds the fragment type, the tab title with the server's total, the shown row
        // count, and the expected status text. 21 rows means a page of 20 sheets plus a Load more
        // row.
        Object[][] expected = {
                {AllStudentListFragment.class, "All (86)", 21, "NOT STARTED"},
                {StudentNotStartedListFragment.class, "Not Started (22)", 21, "NOT STARTED"},
                {StudentInProgressListFragment.class, "In Progress (22)", 21, "IN PROGRESS"},
                {StudentCompletedListFragment.class, "Completed (21)", 21, "COMPLETED"},
                {StudentAnswerAwaitedListFragment.class, "Not Started Answer Awaited (21)", 21, "NOT STARTED ANS AWAITED"}};
        for (int i = 0; i < expected.length; i++) {
            @SuppressWarnings("unchecked")
            RecyclerView list = tab(tabs, i, (Class<? extends Fragment>) expected[i][0]).findViewById(R.id.rv_main);
            assertEquals(expected[i][1], tabs.tabLayout.getTabAt(i).getText().toString());
            assertEquals(expected[i][2], list.getAdapter().getItemCount());
            // Rows 0 and 19 are the first and last sheets of the first page. Row 20 is the Load
            // more row, so its status isn't read.
            assertEquals(expected[i][3], text(list, 0, R.id.tv_status));
            assertEquals(expected[i][3], text(list, 19, R.id.tv_status));
        }
        // The toolbar carries the exam's name, the same for every tab.
        assertEquals("Physics Midterm", ((TextView) tabs.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void searchLoadMoreFilesAndBackUpdatesTheExamCard() {
        View allTab = tab(tabs, 0, AllStudentListFragment.class);
        RecyclerView all = allTab.findViewById(R.id.rv_main);
        ((EditText) allTab.findViewById(R.id.searchView)).setText("shah");
        // The title carries the result count, so its change marks the search's answer. The 10
        // matches fit on one page, so the list holds exactly 10 rows and no Load more row.
        TestBackend.waitFor(() -> tabs.tabLayout.getTabAt(0).getText().toString().equals("All (10)"));
        assertEquals(10, all.getAdapter().getItemCount());
        assertEquals("Aarav Shah", text(all, 0, R.id.tv_user_name));

        RecyclerView notStarted = tab(tabs, 1, StudentNotStartedListFragment.class).findViewById(R.id.rv_main);
        // Not Started has 22 sheets. After its Load more, 20 plus 2 make 22 rows, with no Load
        // more row left.
        TestBackend.row(notStarted, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> notStarted.getAdapter().getItemCount() == 22);
        assertEquals("Diya Gupta", text(notStarted, 21, R.id.tv_user_name));

        tabs.findViewById(R.id.tv_files).performClick();
        // The Files link only starts FilesActivity here. The test checks the target class of the
        // started intent.
        assertEquals(FilesActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // Leaving the tabs marks the exam's card with this colour. The wait polls the card's
        // ColorDrawable background until it matches.
        int highlight = tabs.getResources().getColor(R.color.rgbColorText);
        tabs.onBackPressed();
        TestBackend.waitFor(() -> ((ColorDrawable) TestBackend.row(exams, 0).findViewById(R.id.ll_main).getBackground()).getColor() == highlight);
    }

    /** How many receivers of fragments of the type are registered with the app's LocalBroadcastManager now. */
    private static long listening(Class<? extends Fragment> type) throws ReflectiveOperationException {
        // mReceivers is a private field of LocalBroadcastManager, read by reflection because the
        // class has no public count of receivers. A change to that class's internals would break
        // this helper.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // Receivers are matched by their enclosing class. This counts receiver classes declared
        // inside the fragment type, one per registration, not the fragments themselves.
        return ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())))
                .keySet().stream().filter(r -> r.getClass().getEnclosingClass() == type).count();
    }

    /** Runs the download the app started and waits for its notification to say it is complete. */
    private static void runDownload() {
        // Only the latest notification is read. An earlier one saying complete does not end the
        // wait once a newer notification says something else.
        TestBackend.runService(DownloadService.class);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        TestBackend.waitFor(() -> {
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            return !shown.isEmpty() && "Download complete".equals(shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT));
        });
    }

    @Test
    public void listsTheTabsLetGoStopListening() throws ReflectiveOperationException {
        // The counts taken while the first tabs are live are the baseline.
        long notStarted = listening(StudentNotStartedListFragment.class);
        long inProgress = listening(StudentInProgressListFragment.class);
        long completed = listening(StudentCompletedListFragment.class);
        // Tab 3 drops the lists of tabs 0 and 1; tab 0 then drops those of tabs 2 to 4 and makes tab 1's anew
        tab(tabs, 3, StudentCompletedListFragment.class);
        tab(tabs, 0, AllStudentListFragment.class);
        // Equal counts show two things: dropped lists unregistered, and recreated lists registered
        // only once. A leak would raise a count, and a missed registration would lower it.
        assertEquals(notStarted, listening(StudentNotStartedListFragment.class));
        assertEquals(inProgress, listening(StudentInProgressListFragment.class));
        assertEquals(completed, listening(StudentCompletedListFragment.class));
    }

    @Test
    public void sendToStudentFromInProgressStoresTheCheckerAndTheCompletedTabShowsTheSheet() {
        // Biology Quiz (row 2) has no sheet in progress, so its In Progress list never loads; it still hears later sends
        StudentTabsActivity biology = openExam(main, 2);
        biology.tabLayout.getTabAt(2).select();
        TestBackend.waitFor(() -> biology.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof StudentInProgressListFragment
                && f.getView() != null && f.getView().findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE));
        // The Biology screen is left before Physics opens, so whatever the later send does to it
        // happens off screen.
        biology.onBackPressed();

        StudentTabsActivity physics = openPhysics(main);
        RecyclerView completed = tab(physics, 3, StudentCompletedListFragment.class).findViewById(R.id.rv_main);
        // Completed's second page is loaded first. The list then holds all 21 sheets as 21 rows,
        // with no Load more row.
        TestBackend.row(completed, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> completed.getAdapter().getItemCount() == 21);
        RecyclerView inProgress = tab(physics, 2, StudentInProgressListFragment.class).findViewById(R.id.rv_main);
        // Row 16 is Arjun Rao's checked and scored sheet (phy-039)
        TestBackend.row(inProgress, 16).findViewById(R.id.tv_send_to_students).performClick();
        // The sent sheet leaves In Progress, so 21 rows (20 sheets plus Load more) become 20.
        TestBackend.waitFor(() -> inProgress.getAdapter().getItemCount() == 20);
        // The server now names the signed-in checker as the sheet's checker.
        assertEquals("u-checker", backend.sheet("phy-039").getAsJsonObject("subjectiveChecker").get("checkerId").getAsString());
        // Completed's title goes from 21 to 22 through the broadcast, without a reload by the
        // test.
        TestBackend.waitFor(() -> physics.tabLayout.getTabAt(3).getText().toString().equals("Completed (22)"));
        assertEquals("Arjun Rao", text(completed, 0, R.id.tv_user_name));
        // The sheet is inserted at position 0, yet the shown count stays 21, so the insert doesn't
        // simply append a row to the loaded list.
        assertEquals(21, completed.getAdapter().getItemCount());
    }

    @Test
    public void aSheetDownloadedFromNotStartedJoinsTheInProgressTabAfterItsLoadMore() {
        // The permission is granted up front so that the download tap isn't held back by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView inProgress = tab(tabs, 2, StudentInProgressListFragment.class).findViewById(R.id.rv_main);
        // In Progress is fully loaded (22 rows, no Load more) before the download starts, so the
        // arriving sheet joins a complete list.
        TestBackend.row(inProgress, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> inProgress.getAdapter().getItemCount() == 22);
        RecyclerView notStarted = tab(tabs, 1, StudentNotStartedListFragment.class).findViewById(R.id.rv_main);
        TestBackend.row(notStarted, 0).findViewById(R.id.tv_download_button).performClick();
        runDownload();

        // After the download, the title counts 23 and the downloaded sheet shows first, while the
        // list holds 21 rows.
        TestBackend.waitFor(() -> tabs.tabLayout.getTabAt(2).getText().toString().equals("In Progress (23)"));
        assertEquals("Aarav Shah", text(inProgress, 0, R.id.tv_user_name));
        assertEquals(21, inProgress.getAdapter().getItemCount());
    }

    @Test
    public void aDownloadFinishingAfterASearchInTheCompletedTabLeavesTheFoundRowsAsTheyAre() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View view = tab(tabs, 3, StudentCompletedListFragment.class);
        RecyclerView completed = view.findViewById(R.id.rv_main);
        // Row 1 is Anaya Mehta's sheet (phy-046)
        TestBackend.row(completed, 1).findViewById(R.id.tv_download_button).performClick();
        ((EditText) view.findViewById(R.id.searchView)).setText("khan");
        TestBackend.waitFor(() -> tabs.tabLayout.getTabAt(3).getText().toString().equals("Completed (10)"));
        runDownload();

        assertEquals("Diya Khan", text(completed, 1, R.id.tv_user_name));
    }

    @Test
    public void aFailedSearchOrLoadMoreInTheInProgressTabStopsItsSpinnerAndCanBeTriedAgain() {
        View view = tab(tabs, 2, StudentInProgressListFragment.class);
        RecyclerView list = view.findViewById(R.id.rv_main);
        EditText search = view.findViewById(R.id.searchView);
        // With the backend offline the search fails. The spinner must still end, and the no-data
        // view must show.
        TestBackend.offline();
        search.setText("rao");
        TestBackend.waitFor(() -> view.findViewById(R.id.pb_dia).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_no_data).getVisibility());
        TestBackend.online();
        // Clearing the search while online reloads the first page, which brings the list back.
        search.setText("");
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);

        TestBackend.offline();
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        // A failed Load more must show the button again, so the page can be asked for again.
        TestBackend.waitFor(() -> TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).getVisibility() == View.VISIBLE);
        TestBackend.online();
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        // The retry loads the missing page: 20 sheets plus 2 make 22 rows, with no Load more row.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("Isha Mehta", text(list, 21, R.id.tv_user_name));
    }

    @Test
    public void listsScrollWhileAPullToRefreshIsUnderway() {
        Object[][] lists = {
                {1, StudentNotStartedListFragment.class},
                {2, StudentInProgressListFragment.class},
                {3, StudentCompletedListFragment.class}};
        for (Object[] each : lists) {
            @SuppressWarnings("unchecked")
            View view = tab(tabs, (Integer) each[0], (Class<? extends Fragment>) each[1]);
            RecyclerView list = view.findViewById(R.id.rv_main);
            // A screen shows a few rows of the list at a time
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            // With a 1000 by 500 layout the list shows only some of its rows, so the later scroll
            // really moves it.
            list.layout(0, 0, 1000, 500);
            TestBackend.pullToRefresh(view.findViewById(R.id.swipe_refresh_layout));
            // The list is scrolled by 3000 px while the refresh is underway. The wait then expects
            // the refresh to end with the first page and a Load more row again, 21 rows.
            list.scrollBy(0, 3000);
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 21);
        }
    }

    /** How many log lines the app has written under the tag (it logs each answer and failed call). */
    private static int logged(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void loadMoreKeepsToTheSearchAndClearingTheSearchStartsOver() {
        View allTab = tab(tabs, 0, AllStudentListFragment.class);
        RecyclerView all = allTab.findViewById(R.id.rv_main);
        EditText search = allTab.findViewById(R.id.searchView);
        search.setText("sh");
        // 23 matches load as 20 sheets plus a Load more row.
        TestBackend.waitFor(() -> tabs.tabLayout.getTabAt(0).getText().toString().equals("All (23)"));
        TestBackend.row(all, 20).findViewById(R.id.btn_LoadMore).performClick();
        // The count is waited on as "not 21" and then checked as exactly 23 (20 plus the last 3).
        // A page fetched without the search term would show up as a wrong count.
        TestBackend.waitFor(() -> all.getAdapter().getItemCount() != 21);
        assertEquals(23, all.getAdapter().getItemCount());
        assertEquals("Isha Joshi", text(all, 20, R.id.tv_user_name));
        search.setText("");
        // Clearing the search returns to the full 86, but only the first page is shown (20 plus
        // Load more). The pages loaded under the search are dropped.
        TestBackend.waitFor(() -> tabs.tabLayout.getTabAt(0).getText().toString().equals("All (86)"));
        assertEquals(21, all.getAdapter().getItemCount());
        assertEquals("Aarav Nair", text(all, 10, R.id.tv_user_name));

        // Every awaited student's name has an "a": the search's second page, then the whole tab again
        View awaitedTab = tab(tabs, 4, StudentAnswerAwaitedListFragment.class);
        RecyclerView awaited = awaitedTab.findViewById(R.id.rv_main);
        EditText awaitedSearch = awaitedTab.findViewById(R.id.searchView);
        awaitedSearch.setText("a");
        TestBackend.waitFor(() -> awaited.getVisibility() == View.VISIBLE);
        TestBackend.row(awaited, 20).findViewById(R.id.btn_LoadMore).performClick();
        // The Load more row disappearing means the search's last page has arrived.
        TestBackend.waitFor(() -> TestBackend.row(awaited, 20).findViewById(R.id.btn_LoadMore) == null);
        awaitedSearch.setText("");
        TestBackend.waitFor(() -> awaited.getVisibility() == View.VISIBLE);
        // Back on the unsearched tab, row 20 is a Load more row again, so paging started over from
        // the first page.
        assertNotNull(TestBackend.row(awaited, 20).findViewById(R.id.btn_LoadMore));
    }

    @Test
    public void aDroppedNetworkEndsTheSpinnerAndTheFailedPageIsAskedForAgain() {
        Object[][] tabsToTry = {{0, AllStudentListFragment.class, "Aarav Gupta"},
                {4, StudentAnswerAwaitedListFragment.class, "Anaya Joshi"}};
        for (Object[] t : tabsToTry) {
            @SuppressWarnings("unchecked")
            View tab = tab(tabs, (Integer) t[0], (Class<? extends Fragment>) t[1]);
            RecyclerView list = tab.findViewById(R.id.rv_main);
            EditText search = tab.findViewById(R.id.searchView);
            // This log count, taken before going offline, lets the wait notice the failed call's
            // new log line.
            int failed = logged("OXCHECKER : ");
            TestBackend.offline();
            search.setText("shah");
            TestBackend.waitFor(() -> logged("OXCHECKER : ") > failed);
            // After the failure the tab's spinner is hidden and its empty view is shown.
            assertEquals(View.GONE, tab.findViewById(R.id.pb_dia).getVisibility());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_data).getVisibility());

            TestBackend.online();
            search.setText("");
            TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
            // The count is taken again because the reload after clearing may have logged its own
            // lines.
            int failedBefore = logged("OXCHECKER : ");
            TestBackend.offline();
            TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
            TestBackend.waitFor(() -> logged("OXCHECKER : ") > failedBefore);
            TestBackend.online();
            // Row 20 is read again after the failure. It must show the button, not the load-more
            // spinner, so the same page can be asked for again.
            View loadMore = TestBackend.row(list, 20);
            assertEquals(View.GONE, loadMore.findViewById(R.id.pb_LoadMore).getVisibility());
            assertEquals(View.VISIBLE, loadMore.findViewById(R.id.btn_LoadMore).getVisibility());
            loadMore.findViewById(R.id.btn_LoadMore).performClick();
            // Once the retried page replaces the Load more row, row 20 holds the first sheet of
            // page two, which differs per tab.
            TestBackend.waitFor(() -> TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore) == null);
            assertEquals(t[2], text(list, 20, R.id.tv_user_name));
        }
    }

    @Test
    public void sendToStudentRecordsTheCheckerAndAnAnswerWithoutTheSheetLeavesTheRow() {
        View allTab = tab(tabs, 0, AllStudentListFragment.class);
        RecyclerView all = allTab.findViewById(R.id.rv_main);
        ((EditText) allTab.findViewById(R.id.searchView)).setText("rao");
        TestBackend.waitFor(() -> tabs.tabLayout.getTabAt(0).getText().toString().equals("All (10)"));
        // Arjun Rao's sheet (row 8) is scored and its checked sheet uploaded
        TestBackend.row(all, 8).findViewById(R.id.tv_send_to_students).performClick();
        // The sent row stays in the All list, but its status changes to COMPLETED.
        TestBackend.waitFor(() -> "COMPLETED".equals(text(all, 8, R.id.tv_status)));
        // The row's model is kept as the ll_main tag, so the test reads the checker id written
        // into it.
        AssessmentModel sent = (AssessmentModel) TestBackend.row(all, 8).findViewById(R.id.ll_main).getTag();
        assertEquals("u-checker", sent.getSubjectiveChecker().getCheckerId());

        // Myra Rao's sheet (row 9) has gone from the server since the list came (the stand-in deletes none)
        ((AssessmentModel) TestBackend.row(all, 9).findViewById(R.id.ll_main).getTag()).setSubjectiveChecker(new Gson().fromJson(
                "{'_id':'sc-phy-999','quizTakenId':'phy-999','checkedSolution':'chk-phy-999','obtainedMarks':'20'}", SubjectiveCheckerModel.class));
        // The answer is detected by a new log line under Success, since there is no visible change
        // to wait for.
        int answers = logged("Success");
        TestBackend.row(all, 9).findViewById(R.id.tv_send_to_students).performClick();
        TestBackend.waitFor(() -> logged("Success") > answers);
        // The row keeps its place, its student and its old status, because an answer without a
        // sheet leaves it untouched.
        assertEquals("Myra Rao", text(all, 9, R.id.tv_user_name));
        assertEquals("IN PROGRESS", text(all, 9, R.id.tv_status));
    }

    @Test
    public void leavingTheTabsStopsTheirListsHearingBroadcasts() throws ReflectiveOperationException {
        tab(tabs, 0, AllStudentListFragment.class);
        // These counts, taken before a second screen opens, are the baseline.
        long all = listening(AllStudentListFragment.class);
        long awaited = listening(StudentAnswerAwaitedListFragment.class);
        // Tapping the card again starts a second tabs screen. It is built by hand from the
        // captured intent, so the test controls its lifecycle.
        TestBackend.row(exams, 0).findViewById(R.id.ll_main).performClick();
        Intent[] started = new Intent[1];
        // The array carries the polled intent out of the lambda.
        TestBackend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<StudentTabsActivity> again = Robolectric.buildActivity(StudentTabsActivity.class, started[0]).setup();
        tab(again.get(), 4, StudentAnswerAwaitedListFragment.class);
        // Back: the screen finishes and the host destroys it
        again.get().onBackPressed();
        // Driving pause, stop and destroy tears down the screen and its fragments, so their
        // receivers must be unregistered by now.
        again.pause().stop().destroy();
        // Counts back at the baseline mean the second screen's All and Answer Awaited lists let go
        // of their receivers.
        assertEquals(all, listening(AllStudentListFragment.class));
        assertEquals(awaited, listening(StudentAnswerAwaitedListFragment.class));
    }
}
