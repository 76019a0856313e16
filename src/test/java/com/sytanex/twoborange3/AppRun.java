/*
 * Helpers shared by the Robolectric tests: waitUntil polls a condition while draining the main
 * looper, so posted work and results from background threads can land, and screenshot renders an
 * activity's decor view into a PNG file. Both idle the main looper first, because Robolectric runs
 * queued main-thread tasks only when told to.
 */
package com.sytanex.twoborange3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests and the start command share: waiting while the app's threads and main looper
 * work, and a screenshot of an activity.
 */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout, taken three times
     * over, as the machine running the tests may be slower than the one they were timed on.
     */
    public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        // Example: a timeout of 5000 ms gives up after about 15 s, checked in rounds about 20 ms
        // apart.
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            // Boolean.TRUE.equals treats a null result like false, so polling goes on.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the folder; mkdirs creates it on first use
        // and leaves an existing one as it is.
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        return out;
    }
}
