package com.renraria.oxloopchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.activity.LoginActivity;
import com.renraria.oxloopchecker.activity.WelcomeScreen;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import checkerbackend.CheckerBackend;

/**
 * Starts the backend stand-in on 127.0.0.1 once, points the app at it (before RestClient loads)
 * and gives each test its seed state afresh.
 */
public final class TestBackend {
    private static CheckerBackend backend;

    public static CheckerBackend start() {
        if (backend == null) {
            backend = CheckerBackend.start(0);
            System.setProperty("oxloopchecker.baseUrl", backend.baseUrl());
            // The host's VM is Dalvik: that is how Retrofit picks the main thread for callbacks
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, TestBackend.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
        backend.reset();
        // The host creates the manifest's content providers at the app's start
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
    }

    /**
     * Runs J1 and J2 as a user does, from the launcher: signs in, picks the role at the given row
     * of the dialog, and returns the main screen that Next opens.
     */
    public static BottomBarMainActivity signIn(String loginId, String password, int role) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(loginId);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        WelcomeScreen welcome = next(WelcomeScreen.class);
        welcome.findViewById(R.id.tv_click_here).performClick();
        RecyclerView roles = welcome.alertDialog.findViewById(R.id.rv_user_list);
        roles.measure(0, 0);
        roles.layout(0, 0, 1000, 1000);
        roles.getChildAt(role).findViewById(R.id.ll_main).performClick();
        welcome.findViewById(R.id.btn_next).performClick();
        return next(BottomBarMainActivity.class);
    }

    /** Waits for the app to start an activity of the class and builds it from its intent. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
