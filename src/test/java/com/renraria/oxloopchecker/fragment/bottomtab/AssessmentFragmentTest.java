/*
 * Robolectric tests of the Assessment bottom tab. Before each test a backend is started, storage
 * permission is granted, checker1 signs in and the tab's list is fetched. The tests cover paging
 * through Load More, searching by student name through the searchView text, and pull to refresh,
 * including its refusal while a transfer runs. They also check that a tab left for another stops
 * getting transfer updates, and that sending a sheet to a student works from the row button and
 * from the row menu. The text and search helpers read row views and wait for the list to settle.
 */
package com.renraria.oxloopchecker.fragment.bottomtab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.adapter.StudentAdapter;
import com.renraria.oxloopchecker.core.DownloadService;
import com.renraria.oxloopchecker.core.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class AssessmentFragmentTest {
    private CheckerBackend backend;
    private BottomBarMainActivity main;
    /**
     * Reassigned when the tab is reopened, so the helpers always read the current list.
     */
    private RecyclerView list;

    @Before
    public void openAssessmentTab() {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestBackend.signIn("checker1", "secret1", 0);
        list = TestBackend.assessmentTab(main);
    }

    private String text(int position, int id) {
        return ((TextView) TestBackend.row(list, position).findViewById(id)).getText().toString();
    }

    private void search(String name, int rows) {
        ((EditText) main.findViewById(R.id.searchView)).setText(name);
        // Waiting for visibility as well as the count keeps a stale list from matching while the
        // search reloads.
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == rows);
    }

    @Test
    public void uploadedSheetsInPagesAndSearchByStudent() {
        // Row 20, the last of the 21 rows, carries the Load More button.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("Aarav Shah", text(0, R.id.tv_user_name));
        assertEquals("NOT STARTED", text(0, R.id.tv_status));

        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        // After Load More, row 20 holds a sheet and the list has grown from 21 to 41 rows.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 41);
        assertEquals("Aarav Gupta", text(20, R.id.tv_user_name));
        assertEquals("IN PROGRESS", text(21, R.id.tv_status));

        search("kabir rao", 1);
        assertEquals("Kabir Rao", text(0, R.id.tv_user_name));
        assertEquals("28 Marks", text(0, R.id.tv_total_marks));
    }

    @Test
    public void refreshReloadsButIsRefusedWhileATransferRuns() {
        search("kabir rao", 1);
        TestBackend.pullToRefresh(main.findViewById(R.id.swipe_refresh_layout));
        // A refresh loads page one again without the search, giving 21 rows.
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 21);

        search("kabir rao", 1);
        TestBackend.row(list, 0).findViewById(R.id.tv_download_button).performClick();
        TestBackend.runService(DownloadService.class);
        TestBackend.waitFor(() -> text(0, R.id.tv_download_button).equals("Tap to Open"));
        assertEquals("Upload", text(0, R.id.tv_send_to_students));
        TestBackend.row(list, 0).findViewById(R.id.tv_send_to_students).performClick();
        // The intent is only taken, not run, so the upload counts as under way while the refresh
        // is tried.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());

        TestBackend.pullToRefresh(main.findViewById(R.id.swipe_refresh_layout));
        assertEquals("Can not refresh while downloading and uploading !!", ShadowToast.getTextOfLatestToast());
        // The refused refresh leaves the single search result in place.
        assertEquals(1, list.getAdapter().getItemCount());

        // A search while the upload runs: its end lands on no other student's row
        search("rao", 10);
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // Once the service runs against the ten "rao" rows, the wait is for
        // StudentAdapter.selectedPosition to reach 0. Row 0 must then still show the student that
        // this search put there.
        TestBackend.waitFor(() -> ((StudentAdapter) list.getAdapter()).selectedPosition == 0);
        assertEquals("Aarav Rao", text(0, R.id.tv_user_name));
    }

    @Test
    public void loadMoreOfASearchAndClearingItReloadsPageOne() {
        search("shah", 21);
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        // The wait is for any change, not for 35, so a wrong page size fails the assert below
        // instead of timing out.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() != 21);
        assertEquals(35, list.getAdapter().getItemCount());
        assertEquals("Aarav Shah", text(20, R.id.tv_user_name));
        assertEquals("Weekly Test 18", text(34, R.id.tv_subject_name));

        // Clearing the search text loads the unfiltered page one again.
        search("", 21);
        assertEquals("Myra Nair", text(19, R.id.tv_user_name));
    }

    @Test
    public void anAssessmentTabLeftForAnotherTakesNoMoreTransferUpdates() {
        int[] changes = {0};
        // The observer counts onChanged calls on the first tab's adapter only.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_exams);
        // Runs the pending main-thread work of the tab switch before the Assessment tab is opened
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        list = TestBackend.assessmentTab(main);
        TestBackend.row(list, 0).findViewById(R.id.tv_download_button).performClick();
        TestBackend.runService(DownloadService.class);
        TestBackend.waitFor(() -> text(0, R.id.tv_download_button).equals("Tap to Open"));
        // The download ran on the new tab's list, and the old adapter must not have been notified
        // of it.
        assertEquals(0, changes[0]);
    }

    @Test
    public void sendToStudentCompletesTheSheetAndItsRowLeaves() {
        search("rao", 10);
        // Arjun Rao (phy-039) has a checked sheet and marks: the row's button sends at once
        assertEquals("Arjun Rao", text(8, R.id.tv_user_name));
        assertEquals("Send to Student", text(8, R.id.tv_send_to_students));
        TestBackend.row(list, 8).findViewById(R.id.tv_send_to_students).performClick();
        // The sent sheet leaves the search result, so 10 rows become 9.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("COMPLETED", backend.sheet("phy-039").get("assessmentStatus").getAsString());

        // Kabir Rao (phy-033) has marks but no checked sheet: the menu asks first
        assertEquals("Kabir Rao", text(2, R.id.tv_user_name));
        TestBackend.row(list, 2).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(R.id.exam_send_to_students);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("If you continue then you wont be able to assess this again.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes a second row, leaving 8, and the next student moves up to row 2.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("COMPLETED", backend.sheet("phy-033").get("assessmentStatus").getAsString());
        assertEquals("Isha Rao", text(2, R.id.tv_user_name));
    }
}
