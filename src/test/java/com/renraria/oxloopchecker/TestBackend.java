/*
 * Drives the app end to end against a local HTTP backend. start launches the backend once per JVM,
 * sets the base-URL property, and fixes Retrofit's platform before RestClient is loaded. On every
 * call it then resets the data and restores the normal Api. offline, serve and online swap
 * RestClient.restApi while remembering the original. The other helpers act as a user would:
 * signing in, switching tabs, tapping rows and popup items, pulling to refresh. They pump the
 * Robolectric main looper, because Retrofit callbacks and started activities or services only
 * surface there.
 */
package com.renraria.oxloopchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.activity.LoginActivity;
import com.renraria.oxloopchecker.activity.WelcomeScreen;
import com.renraria.oxloopchecker.endpoint.Api;
import com.renraria.oxloopchecker.endpoint.RestClient;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import checkerbackend.CheckerBackend;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Starts the backend stand-in on 127.0.0.1 once, points the app at it (before RestClient loads)
 * and gives each test its seed state afresh.
 */
public final class TestBackend {
    /**
     * Static, so one backend serves every test in the JVM. It is null until the first start.
     */
    private static CheckerBackend backend;
    /**
     * The Api that was in use before the first serve call, kept so that online can put it back. It
     * is null while nothing has been swapped.
     */
    private static Api served;

    public static CheckerBackend start() {
        if (backend == null) {
            backend = CheckerBackend.start(0);
            // Must run before anything loads RestClient, whose BASE_URL reads this property once
            // in its static initializer. The backend reports its own baseUrl, so the port need not
            // be known here.
            System.setProperty("oxloopchecker.baseUrl", backend.baseUrl());
            // The host's VM is Dalvik: that is how Retrofit picks the main thread for callbacks
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                // Loading retrofit2.Platform with initialize set to true runs its static platform
                // detection now, while the VM name reads Dalvik; the choice stays fixed after
                // that.
                Class.forName("retrofit2.Platform", true, TestBackend.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                // Runs in finally, so the real VM name is restored even when the class cannot be
                // found.
                System.setProperty("java.vm.name", vm);
            }
        }
        // Runs on every call, not just the first, so each test starts from the seed data whatever
        // earlier tests changed.
        backend.reset();
        // Undoes an offline or serve left over from an earlier test in the same JVM.
        online();
        // The host creates the manifest's content providers at the app's start
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
    }

    /** Points the app's calls at a port where nothing listens, as a dropped network does, until online(). */
    public static void offline() {
        // Binding to port 0 gets a free port. try-with-resources closes the socket before any call
        // is made, so connections to that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            serve("http://127.0.0.1:" + closed.getLocalPort() + "/", new OkHttpClient());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Points the app's calls at the base URL, through the client, until online(). */
    public static void serve(String baseUrl, OkHttpClient client) {
        // Only the first swap records the original. Later swaps keep it, so online always returns
        // to the pre-swap Api, even after several serve or offline calls in a row.
        served = served != null ? served : RestClient.restApi;
        // Built outside RestClient's static initializer, so the given base URL and client take
        // effect at once for every later call.
        RestClient.restApi = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
    }

    /** Points the app's calls at the backend again. */
    public static void online() {
        // When no swap was ever made, restApi is left untouched.
        if (served != null) {
            RestClient.restApi = served;
        }
    }

    /**
     * Signs in and picks a role as a user does, from the launcher: picks the role at the given row
     * of the dialog, and returns the main screen that Next opens.
     */
    public static BottomBarMainActivity signIn(String loginId, String password, int role) {
        // setup moves the activity through create, start and resume, so its views exist before the
        // fields are filled and the button is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(loginId);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        // The login call answers asynchronously, so next waits for the intent that sign-in starts
        // instead of assuming it is already queued.
        WelcomeScreen welcome = next(WelcomeScreen.class);
        welcome.findViewById(R.id.tv_click_here).performClick();
        RecyclerView roles = welcome.alertDialog.findViewById(R.id.rv_user_list);
        // Measuring and laying out the dialog's list creates its row views, so getChildAt can find
        // the row. A role index past what fits in 1000 pixels would find no child.
        roles.measure(0, 0);
        roles.layout(0, 0, 1000, 1000);
        roles.getChildAt(role).findViewById(R.id.ll_main).performClick();
        welcome.findViewById(R.id.btn_next).performClick();
        return next(BottomBarMainActivity.class);
    }

    /** Waits for the app to start an activity of the class and builds it from its intent. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the queued intent off the queue, so the array keeps it for
        // the checks below. Each call to next consumes one started activity, in order.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails at once if the app opened a different screen than the one expected.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Opens the Assessment tab of the main screen and returns its list once the first page is in. */
    public static RecyclerView assessmentTab(BottomBarMainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_assessment);
        // The fragment commit and the list's first page both arrive through the main looper, so
        // the check loops until rv_main exists and has an adapter.
        waitFor(() -> main.findViewById(R.id.rv_main) != null
                && ((RecyclerView) main.findViewById(R.id.rv_main)).getAdapter() != null);
        return main.findViewById(R.id.rv_main);
    }

    /** Lays the list out (all rows) and returns the row at the adapter position. */
    public static View row(RecyclerView list, int position) {
        // Idling first applies pending adapter updates before the layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        // measure(0, 0) is an UNSPECIFIED spec, so the measured height covers every row. Laying
        // out at that height binds them all, so findViewHolderForAdapterPosition finds rows that
        // would be off-screen on a device.
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the app to start a service of the class and starts it as the host does. */
    public static Intent runService(Class<? extends Service> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // create followed by startCommand, with flags 0 and start id 1, runs onCreate and
        // onStartCommand as a first start of the service would.
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
        return started[0];
    }

    /** Picks the item with this id in the popup menu shown last, as a tap on it does. */
    public static void pickPopupItem(int id) {
        // The popup's content view is cast to a ListView of MenuItem entries; any other kind of
        // popup makes the cast fail.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // performItemClick with a null view still fires the list's item-click listener,
                // with position and id both set to i.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No item " + id + " in the popup menu");
    }

    /** Pulls the list down as a user does: the layout's refresh listener fires, then its delay passes. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
            // field is read by reflection. If the field is missing, the
            // ReflectiveOperationException comes back as IllegalStateException.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // idleFor moves the paused main-looper clock two seconds ahead and runs everything due by
        // then, which covers the refresh's delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock deadline. Network calls run on real background threads, so
        // idling the looper alone cannot make them finish.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds fails with "timed out"
            // instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to make progress between looper
                // idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
