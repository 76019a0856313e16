/*
 * Stand-in for Google Analytics SDK v2's Tracker (not served by any registry): logs each hit.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Analytics";

    /**
     * Only logs here; the real Tracker sends the view to Google Analytics.
     */
    public void sendView(String screen) {
        Log.d(TAG, "view " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "event " + category + "/" + action + "/" + label + "=" + value);
    }

    public void sendException(String description, boolean fatal) {
        Log.d(TAG, "exception " + description + (fatal ? " (fatal)" : ""));
    }

    public void sendTiming(String category, long millis, String name, String label) {
        Log.d(TAG, "timing " + category + "/" + name + "/" + label + " " + millis + " ms");
    }
}
