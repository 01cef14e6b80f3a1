package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.fragment.student.AllStudentListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentAnswerAwaitedListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentCompletedListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentInProgressListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentNotStartedListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentTabsActivityTest {
    private BottomBarMainActivity main;
    private RecyclerView exams;
    private StudentTabsActivity tabs;

    @Before
    public void signInAndOpenPhysics() {
        TestBackend.start();
        main = TestBackend.signIn("checker1", "secret1", 0);
        tabs = openPhysics(main);
        exams = main.findViewById(R.id.recyclerView);
    }

    /** Taps the Physics card of the main screen's exam list once it is in; returns the tabs it opens. */
    public static StudentTabsActivity openPhysics(BottomBarMainActivity main) {
        return openExam(main, 0);
    }

    /** Taps the exam card at the row of the main screen's exam list once it is in; returns the tabs it opens. */
    public static StudentTabsActivity openExam(BottomBarMainActivity main, int row) {
        TestBackend.waitFor(() -> main.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null);
        TestBackend.row(main.findViewById(R.id.recyclerView), row).findViewById(R.id.ll_main).performClick();
        return TestBackend.next(StudentTabsActivity.class);
    }

    /** Selects the tab and returns its fragment's view once the first page is in. */
    public static View tab(StudentTabsActivity tabs, int index, Class<? extends Fragment> type) {
        tabs.tabLayout.getTabAt(index).select();
        View[] view = new View[1];
        TestBackend.waitFor(() -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null && ((RecyclerView) view[0].findViewById(R.id.rv_main)).getAdapter() != null;
        });
        return view[0];
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) TestBackend.row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabListsItsStatusFromTheServer() {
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
            assertEquals(expected[i][3], text(list, 0, R.id.tv_status));
            assertEquals(expected[i][3], text(list, 19, R.id.tv_status));
        }
        assertEquals("Physics Midterm", ((TextView) tabs.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void searchLoadMoreFilesAndBackUpdatesTheExamCard() {
        View allTab = tab(tabs, 0, AllStudentListFragment.class);
        RecyclerView all = allTab.findViewById(R.id.rv_main);
        ((EditText) allTab.findViewById(R.id.searchView)).setText("shah");
        TestBackend.waitFor(() -> tabs.tabLayout.getTabAt(0).getText().toString().equals("All (10)"));
        assertEquals(10, all.getAdapter().getItemCount());
        assertEquals("Aarav Shah", text(all, 0, R.id.tv_user_name));

        RecyclerView notStarted = tab(tabs, 1, StudentNotStartedListFragment.class).findViewById(R.id.rv_main);
        TestBackend.row(notStarted, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> notStarted.getAdapter().getItemCount() == 22);
        assertEquals("Diya Gupta", text(notStarted, 21, R.id.tv_user_name));

        tabs.findViewById(R.id.tv_files).performClick();
        assertEquals(FilesActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        int highlight = tabs.getResources().getColor(R.color.rgbColorText);
        tabs.onBackPressed();
        TestBackend.waitFor(() -> ((ColorDrawable) TestBackend.row(exams, 0).findViewById(R.id.ll_main).getBackground()).getColor() == highlight);
    }
}
