package com.renraria.oxloopchecker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.activity.StudentTabsActivity;
import com.renraria.oxloopchecker.activity.StudentTabsActivityTest;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.fragment.student.StudentCompletedListFragment;
import com.renraria.oxloopchecker.model.AssessmentModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CheckerBackend backend;
    private BottomBarMainActivity main;
    private RecyclerView list;

    @Before
    public void signIn() {
        backend = TestBackend.start();
        // The user allows storage when the app asks
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestBackend.signIn("checker1", "secret1", 0);
        list = TestBackend.assessmentTab(main);
    }

    private TextView download(int position) {
        TextView button = TestBackend.row(list, position).findViewById(R.id.tv_download_button);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        return button;
    }

    @Test
    public void downloadClaimsTheSheetSavesTheServedFileAndTheRowOffersToOpenIt() {
        download(0);
        TestBackend.runService(DownloadService.class);

        File saved = new File(app.getCacheDir(), "OxloopChecker/ans-phy-001.pdf");
        TestBackend.waitFor(() -> saved.exists() && Arrays.equals(backend.file("ans-phy-001"), read(saved)));
        assertEquals("IN_PROGRESS", backend.sheet("phy-001").get("assessmentStatus").getAsString());
        assertEquals("u-checker", backend.sheet("phy-001").getAsJsonObject("currentChecker").get("_id").getAsString());
        TestBackend.waitFor(() -> "Tap to Open".equals(((TextView) TestBackend.row(list, 0)
                .findViewById(R.id.tv_download_button)).getText().toString()));
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("Download complete", shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void claimRefusalsShowWhyAndDownloadNothing() throws Exception {
        // Ravi Iyer takes Aarav Shah's sheet (row 0) after the list came
        RestClient.restApi.assignMe("", "checker2", Map.of("user", Map.of("_id", "u-other"),
                "subjectiveChecker", Map.of("quizTakenId", "phy-001"))).execute();
        download(0);
        TestBackend.waitFor(() -> "This answer sheet is already being checked by Ravi Iyer".equals(ShadowToast.getTextOfLatestToast()));

        // Row 1's sheet is gone from the server since the list came (the stand-in deletes none)
        ((AssessmentModel) TestBackend.row(list, 1).findViewById(R.id.ll_main).getTag()).set_id("phy-999");
        download(1);
        TestBackend.waitFor(() -> "NO_RECORD_FOUND".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, TestBackend.row(list, 1).findViewById(R.id.tv_not_downloaded).getVisibility());

        // Row 2 now stands for phy-022, a sheet the student never uploaded
        ((AssessmentModel) TestBackend.row(list, 2).findViewById(R.id.ll_main).getTag()).set_id("phy-022");
        TextView status = TestBackend.row(list, 2).findViewById(R.id.tv_not_downloaded);
        download(2);
        TestBackend.waitFor(() -> "Student has not uploaded answer sheet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Not Downloaded", status.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadOnALowerRowOfAnExamsCompletedTabAfterAShorterCompletedTabWasSeen() {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_exams);
        // Biology Quiz (row 2) has one completed sheet; its fragment still hears later downloads
        StudentTabsActivity biology = StudentTabsActivityTest.openExam(main, 2);
        StudentTabsActivityTest.tab(biology, 3, StudentCompletedListFragment.class);
        biology.onBackPressed();

        StudentTabsActivity physics = StudentTabsActivityTest.openPhysics(main);
        list = StudentTabsActivityTest.tab(physics, 3, StudentCompletedListFragment.class).findViewById(R.id.rv_main);
        download(1);
        TestBackend.runService(DownloadService.class);

        File saved = new File(app.getCacheDir(), "OxloopChecker/chk-phy-046.pdf");
        TestBackend.waitFor(() -> saved.exists() && Arrays.equals(backend.file("chk-phy-046"), read(saved)));
        TestBackend.waitFor(() -> "Tap to Open".equals(((TextView) TestBackend.row(list, 1)
                .findViewById(R.id.tv_download_button)).getText().toString()));
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
