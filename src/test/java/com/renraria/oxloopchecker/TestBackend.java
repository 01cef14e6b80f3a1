package com.renraria.oxloopchecker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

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
        }
        backend.reset();
        // The host creates the manifest's content providers at the app's start
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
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
