/*
 * Stand-in for Google Analytics SDK v2's EasyTracker (not served by any registry): no analytics
 * service here, so the hits are only written to the log by Tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    /**
     * Ignores the context in this stub; the real EasyTracker uses it to load its analytics
     * settings.
     */
    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        TRACKER.sendView(activity.getClass().getSimpleName() + " start");
    }

    public void activityStop(Activity activity) {
        TRACKER.sendView(activity.getClass().getSimpleName() + " stop");
    }
}
