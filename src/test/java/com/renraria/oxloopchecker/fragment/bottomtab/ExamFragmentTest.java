package com.renraria.oxloopchecker.fragment.bottomtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.activity.ExamInfoActivity;
import com.skydoves.progressview.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamFragmentTest {
    private BottomBarMainActivity main;
    private RecyclerView list;

    @Before
    public void signIn() {
        TestBackend.start();
        main = TestBackend.signIn("checker1", "secret1", 0);
        list = main.findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> list.getAdapter() != null);
    }

    private String title(int position) {
        return ((TextView) TestBackend.row(list, position).findViewById(R.id.tv_exam_name)).getText().toString();
    }

    private void menu(int position, int item) {
        TestBackend.row(list, position).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(item);
    }

    @Test
    public void pagesOfTwentyWithProgressLoadMoreToTheLastPageAndRefresh() {
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("Physics Midterm", title(0));
        // Physics: 21 checked of 22 not started + 22 in progress + 21 checked
        assertEquals(32f, ((ProgressView) TestBackend.row(list, 0).findViewById(R.id.progressView1)).getProgress(), 0f);
        assertEquals(View.GONE, main.findViewById(R.id.pb_dia).getVisibility());

        int loadMore = list.getAdapter().getItemViewType(20);
        TestBackend.row(list, 20).findViewById(R.id.btn_LoadMore).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemViewType(20) != loadMore);
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("Weekly Test 18", title(20));

        TestBackend.pullToRefresh(main.findViewById(R.id.swipe_refresh_layout));
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 21 && list.getAdapter().getItemViewType(20) == loadMore);
        assertEquals("Physics Midterm", title(0));
    }

    @Test
    public void searchAsYouTypeAndNoHitsShowsNoDataView() {
        ((EditText) main.findViewById(R.id.searchView)).setText("chem");
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        assertEquals("Chemistry Unit Test", title(0));

        ((EditText) main.findViewById(R.id.searchView)).setText("zzz");
        TestBackend.waitFor(() -> main.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pb_dia).getVisibility());
    }

    @Test
    public void infoOpensExamInfo() {
        menu(0, R.id.exam_info);

        ExamInfoActivity info = TestBackend.next(ExamInfoActivity.class);
        assertEquals("Physics Midterm", ((TextView) info.findViewById(R.id.tv_exam_title)).getText().toString());
        assertEquals("50 Marks", ((TextView) info.findViewById(R.id.tv_total_marks)).getText().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.tv_no_of_checker)).getText().toString());
        assertEquals("View", ((TextView) info.findViewById(R.id.tv_access_control_checker)).getText().toString());
        assertEquals("Strict Exam Time", ((TextView) info.findViewById(R.id.tv_flexibility)).getText().toString());
    }

    @Test
    public void hideIsRefusedWhileSheetsAreCheckedElseTheListReloadsWithoutTheExam() {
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
        menu(2, R.id.exam_delete);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Weekly Test 1", title(2));
    }
}
