/*
 * Robolectric tests of DownloadService, driven from rows of the Assessment tab. Before each test a
 * backend is started through TestBackend, storage permission is granted, checker1 signs in and the
 * tab's list is fetched. A test taps a row's Download, runs the started service and then waits on
 * four results: the file in the cache's OxloopChecker folder, the backend's sheet fields, the
 * row's button text and the notifications. serveDownloads sends only the download requests to a
 * local HttpServer so that a test can shape how a file arrives, and stopServing undoes this after
 * each test.
 */
package com.renraria.oxloopchecker.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.activity.StudentTabsActivity;
import com.renraria.oxloopchecker.activity.StudentTabsActivityTest;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.fragment.student.StudentCompletedListFragment;
import com.renraria.oxloopchecker.model.AssessmentModel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import checkerbackend.CheckerBackend;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CheckerBackend backend;
    private BottomBarMainActivity main;
    /**
     * Reassigned by the exams-tab test, so status and download always act on whichever list is
     * current.
     */
    private RecyclerView list;
    private HttpServer server;

    @Before
    public void signIn() {
        // The backend has to be running before signIn, which talks to it.
        backend = TestBackend.start();
        // The user allows storage when the app asks
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestBackend.signIn("checker1", "secret1", 0);
        list = TestBackend.assessmentTab(main);
    }

    @After
    public void stopServing() {
        // server is set only by serveDownloads, so tests that never called it skip both the stop
        // and TestBackend.online(). stop(0) waits no time for open exchanges to finish.
        if (server != null) {
            server.stop(0);
            TestBackend.online();
        }
    }

    /** How a test's server sends a requested sheet. */
    private interface Body {
        /**
         * file holds the backend's bytes for the requested name. An implementation writes the
         * headers and any body, and the caller closes the exchange afterwards.
         */
        void send(HttpExchange exchange, byte[] file) throws IOException;
    }

    /** From here on the app's download requests (only those) go to a server that sends the backend's files as body does. */
    private void serveDownloads(Body body) throws IOException {
        // Port 0 lets the system pick a free port, which the interceptor reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool handles each request on its own thread. The two-download test needs this,
        // because its first handler blocks until the second request arrives, which the default
        // single dispatcher thread could never deliver.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/rest/file/dmpd", exchange -> {
            // The request body is JSON shaped as {"file":{"fileName":...}}, and the name is the
            // key passed to backend.file.
            String name = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody()))
                    .getAsJsonObject().getAsJsonObject("file").get("fileName").getAsString();
            try {
                body.send(exchange, backend.file(name));
            } finally {
                exchange.close();
            }
        });
        server.start();
        // Only requests whose path ends with /rest/file/dmpd are rebuilt, with the same URL but
        // the local server's port. Every other call passes through unchanged to the backend.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(!chain.request().url().encodedPath().endsWith("/rest/file/dmpd")
                ? chain.request() : chain.request().newBuilder().url(chain.request().url().newBuilder().port(server.getAddress().getPort()).build()).build())).build();
        TestBackend.serve(backend.baseUrl(), client);
    }

    private String status(int position) {
        // Reads the download state from the AssessmentModel that the row keeps as the tag of
        // ll_main.
        return ((AssessmentModel) TestBackend.row(list, position).findViewById(R.id.ll_main).getTag()).getDownloadStatus();
    }

    private long notified(String text) {
        // Counts every notification whose EXTRA_TEXT equals text. This lets the tests require
        // exactly one "Download complete", or a running total of failures.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> text.equals(n.extras.getString(Notification.EXTRA_TEXT))).count();
    }

    private TextView download(int position) {
        TextView button = TestBackend.row(list, position).findViewById(R.id.tv_download_button);
        // Checking the label first makes sure the row is still in its not-downloaded state before
        // it is tapped.
        assertEquals("Download", button.getText().toString());
        button.performClick();
        return button;
    }

    @Test
    public void downloadClaimsTheSheetSavesTheServedFileAndTheRowOffersToOpenIt() {
        download(0);
        TestBackend.runService(DownloadService.class);

        File saved = new File(app.getCacheDir(), "OxloopChecker/ans-phy-001.pdf");
        // The saved name is the served fileName plus ".pdf". Here the backend file ans-phy-001
        // must arrive byte for byte as OxloopChecker/ans-phy-001.pdf.
        TestBackend.waitFor(() -> saved.exists() && Arrays.equals(backend.file("ans-phy-001"), read(saved)));
        // A download first claims the sheet, so the backend now lists it as IN_PROGRESS with the
        // signed-in checker, u-checker, as currentChecker.
        assertEquals("IN_PROGRESS", backend.sheet("phy-001").get("assessmentStatus").getAsString());
        assertEquals("u-checker", backend.sheet("phy-001").getAsJsonObject("currentChecker").get("_id").getAsString());
        TestBackend.waitFor(() -> "Tap to Open".equals(((TextView) TestBackend.row(list, 0)
                .findViewById(R.id.tv_download_button)).getText().toString()));
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Only the latest notification has to say the download completed; earlier ones may show
        // progress.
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
        // None of the three refused taps may start a service.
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
        // From here on, download and status use the physics completed tab's list, where row 1
        // downloads its checked copy, chk-phy-046.
        list = StudentTabsActivityTest.tab(physics, 3, StudentCompletedListFragment.class).findViewById(R.id.rv_main);
        download(1);
        TestBackend.runService(DownloadService.class);

        File saved = new File(app.getCacheDir(), "OxloopChecker/chk-phy-046.pdf");
        TestBackend.waitFor(() -> saved.exists() && Arrays.equals(backend.file("chk-phy-046"), read(saved)));
        TestBackend.waitFor(() -> "Tap to Open".equals(((TextView) TestBackend.row(list, 1)
                .findViewById(R.id.tv_download_button)).getText().toString()));
    }

    @Test
    public void aSheetSentWithoutALengthIsSavedAndCompletes() throws IOException {
        serveDownloads((exchange, file) -> {
            // A response length of 0 makes HttpServer send the body in chunks with no
            // Content-Length, so the service has to read until the stream ends.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(file);
        });
        download(0);
        TestBackend.runService(DownloadService.class);

        TestBackend.waitFor(() -> "Complete".equals(status(0)));
        assertArrayEquals(backend.file("ans-phy-001"), read(new File(app.getCacheDir(), "OxloopChecker/ans-phy-001.pdf")));
        assertEquals(1, notified("Download complete"));
    }

    @Test
    public void aSecondDownloadStartedWhileTheFirstIsReadKeepsBothApart() throws IOException {
        // Each request counts the latch down once. The first handler then waits with the count at
        // 1, until the second request brings it to 0 or 2 s pass.
        CountDownLatch asked = new CountDownLatch(2);
        serveDownloads((exchange, file) -> {
            asked.countDown();
            exchange.sendResponseHeaders(200, file.length);
            // The first half is file.length / 2 bytes and the rest comes on the second write. A
            // 1001-byte sheet, for example, goes out as 500 and then 501 bytes.
            exchange.getResponseBody().write(file, 0, file.length / 2);
            exchange.getResponseBody().flush();
            try {
                // The rest of the first sheet comes once the second is asked for, or after 2 s
                asked.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseBody().write(file, file.length / 2, file.length - file.length / 2);
        });
        download(0);
        // peekNextStartedService leaves the intent queued, and getNextStartedService then takes
        // it. The next peek therefore sees only the second tap's intent.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent first = shadowOf(app).getNextStartedService();
        download(1);
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The running service takes both intents, the second while the first sheet is being read
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, first).create().startCommand(0, 1);
        // A count of 1 means the first request has arrived and its handler is blocked halfway
        // through the sheet.
        TestBackend.waitFor(() -> asked.getCount() == 1);
        // withIntent swaps the intent on that same instance, so the second command arrives while
        // the first sheet is still being read.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        TestBackend.waitFor(() -> "Complete".equals(status(0)) && "Complete".equals(status(1)));
        assertArrayEquals(backend.file("ans-phy-001"), read(new File(app.getCacheDir(), "OxloopChecker/ans-phy-001.pdf")));
        assertArrayEquals(backend.file("ans-phy-002"), read(new File(app.getCacheDir(), "OxloopChecker/ans-phy-002.pdf")));
        assertEquals(2, notified("Download complete"));
    }

    @Test
    public void aDownloadThatCannotFinishIsReportedAndLeavesNoFile() throws IOException {
        serveDownloads((exchange, file) -> {
            // Row 0's connection drops halfway through the sheet, row 1's before any reply
            if (!Arrays.equals(file, backend.file("ans-phy-002"))) {
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file, 0, Arrays.equals(file, backend.file("ans-phy-001")) ? file.length / 2 : file.length);
            }
        });
        download(0);
        TestBackend.runService(DownloadService.class);
        TestBackend.waitFor(() -> notified("Download failed") == 1);
        // No partly written file may stay behind after a failed download.
        assertFalse(new File(app.getCacheDir(), "OxloopChecker/ans-phy-001.pdf").exists());
        // Runs main-thread work posted for up to 1500 ms ahead, after which the row is back in its
        // downloadable state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextView button = TestBackend.row(list, 0).findViewById(R.id.tv_download_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Download", button.getText().toString());
        assertEquals("Not Downloaded", ((TextView) TestBackend.row(list, 0).findViewById(R.id.tv_not_downloaded)).getText().toString());

        download(1);
        TestBackend.runService(DownloadService.class);
        TestBackend.waitFor(() -> notified("Download failed") == 2);

        // The cache cannot take the file: a file stands where its folder goes
        File folder = new File(app.getCacheDir(), "OxloopChecker");
        // delete returns true only for an existing, empty folder. createNewFile then puts a plain
        // file with that name where the service needs its directory.
        assertTrue(folder.delete() && folder.createNewFile());
        download(2);
        TestBackend.runService(DownloadService.class);
        TestBackend.waitFor(() -> notified("Download failed") == 3);
    }

    /**
     * IOException is rethrown as AssertionError because the waitFor lambdas cannot throw checked
     * exceptions. A missing file outside waitFor fails the test the same way.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
