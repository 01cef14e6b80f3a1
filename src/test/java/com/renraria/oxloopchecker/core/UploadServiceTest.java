/*
 * Robolectric tests of UploadService, driven from rows of the Assessment tab. Each test starts a
 * backend and writes a one-page PDF into the cache's OxloopChecker folder as a marked checked
 * sheet. It then signs in, searches for the student, takes the service intent that the row's
 * Upload starts and runs it. The checks cover the backend's new checkedSolution name and stored
 * bytes, whether the local copy remains, the row's text and tick, and the error notification.
 */
package com.renraria.oxloopchecker.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.model.AssessmentModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The checked sheet of this name, scored, was downloaded and marked before; returns its bytes. */
    private byte[] marked(String name) throws Exception {
        // This is the same folder and name-plus-".pdf" layout that downloads are saved under,
        // which is where the service looks for the sheet.
        File local = new File(app.getCacheDir(), "OxloopChecker/" + name + ".pdf");
        // A fresh cache has no OxloopChecker folder yet, and save would fail without it.
        local.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            // The title makes each sheet's bytes differ, so a swap between two uploaded sheets
            // cannot pass assertArrayEquals.
            doc.getDocumentInformation().setTitle(name);
            doc.save(local);
        }
        return Files.readAllBytes(local.toPath());
    }

    /** Signs in, opens the Assessment tab and searches it for the student name. */
    private RecyclerView search(String name, int rows) {
        BottomBarMainActivity main = TestBackend.signIn("checker1", "secret1", 0);
        RecyclerView list = TestBackend.assessmentTab(main);
        ((EditText) main.findViewById(R.id.searchView)).setText(name);
        // Both conditions are needed: the count alone could match while the list is still hidden
        // during a reload.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static AssessmentModel model(RecyclerView list, int position) {
        return (AssessmentModel) TestBackend.row(list, position).findViewById(R.id.ll_main).getTag();
    }

    private static String checked(CheckerBackend backend, String sheet) {
        return backend.sheet(sheet).getAsJsonObject("subjectiveChecker").get("checkedSolution").getAsString();
    }

    /** Taps the row's Upload and returns the service intent it starts. */
    private Intent upload(RecyclerView list, int position) {
        TextView upload = TestBackend.row(list, position).findViewById(R.id.tv_send_to_students);
        assertEquals("Upload", upload.getText().toString());
        upload.performClick();
        // A one-element array lets the lambda store the intent it found. getNextStartedService
        // removes the intent from the queue, so it has to be kept on the first non-null call.
        Intent[] started = new Intent[1];
        TestBackend.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    @Test
    public void rowUploadStoresTheCheckedSheetRemovesTheLocalCopyAndTheRowIsComplete() throws Exception {
        CheckerBackend backend = TestBackend.start();
        // Arjun Rao's checked sheet (phy-039, scored) was downloaded and marked before
        File local = new File(app.getCacheDir(), "OxloopChecker/chk-phy-039.pdf");
        byte[] marked = marked("chk-phy-039");
        RecyclerView list = search("arjun rao", 1);

        TextView upload = TestBackend.row(list, 0).findViewById(R.id.tv_send_to_students);
        assertEquals("Upload", upload.getText().toString());
        upload.performClick();
        TestBackend.runService(UploadService.class);

        TestBackend.waitFor(() -> "Complete".equals(model(list, 0).getDownloadStatus()));
        // The backend stores the upload under the sheet's name with "-1" appended, so chk-phy-039
        // becomes chk-phy-039-1.
        assertEquals("chk-phy-039-1", checked(backend, "phy-039"));
        assertArrayEquals(marked, backend.file("chk-phy-039-1"));
        assertFalse(local.exists());
        View row = TestBackend.row(list, 0);
        assertEquals("Send to Student", ((TextView) row.findViewById(R.id.tv_send_to_students)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tick).getVisibility());
    }

    @Test
    public void aSecondRowUploadTakenWhileTheFirstIsSentKeepsBothApart() throws Exception {
        CheckerBackend backend = TestBackend.start();
        // Rows 8 and 9 of the Rao students: Arjun's (phy-039) and Myra's (phy-040) checked sheets
        byte[] arjun = marked("chk-phy-039");
        byte[] myra = marked("chk-phy-040");
        // Searching "rao" yields 10 rows, and rows 8 and 9 hold the two sheets marked above.
        RecyclerView list = search("rao", 10);
        Intent first = upload(list, 8);
        Intent second = upload(list, 9);
        // The running service takes both intents; the first upload's reply waits for the main thread meanwhile
        Robolectric.buildService(UploadService.class, first).create().startCommand(0, 1).withIntent(second).startCommand(0, 2);
        // Polls for up to 3000 ms on the test thread without running the main looper, until
        // phy-040's checkedSolution is no longer chk-phy-040. This means the second upload has
        // reached the backend before the main thread handles anything.
        for (long end = System.currentTimeMillis() + 3000; checked(backend, "phy-040").equals("chk-phy-040") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }

        TestBackend.waitFor(() -> "Complete".equals(model(list, 8).getDownloadStatus()) && "Complete".equals(model(list, 9).getDownloadStatus()));
        // The rows keep their order, so each upload's completion has to have marked its own row.
        assertEquals("Arjun Rao", model(list, 8).getUserName());
        assertEquals("Myra Rao", model(list, 9).getUserName());
        // Each stored file is looked up under whatever name the backend recorded, so the suffix
        // does not matter.
        assertArrayEquals(arjun, backend.file(checked(backend, "phy-039")));
        assertArrayEquals(myra, backend.file(checked(backend, "phy-040")));
    }

    @Test
    public void aRowUploadThatCannotReachTheServerShowsTheErrorAndKeepsTheSheet() throws Exception {
        TestBackend.start();
        marked("chk-phy-039");
        Intent started = upload(search("arjun rao", 1), 0);
        // Going offline only after the intent exists, and before the service runs, makes the
        // upload itself the request that fails.
        TestBackend.offline();
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);

        TestBackend.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> "Upload complete with Error".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        // After an error the marked sheet stays in the cache so it can be uploaded again.
        assertTrue(new File(app.getCacheDir(), "OxloopChecker/chk-phy-039.pdf").exists());
    }
}
