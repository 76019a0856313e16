/*
 * Shared lifecycle base for the app's activities. On create it replaces the error reporter's
 * extras with the concrete activity's class name and sets up its views. On start it reports the
 * activity to Google Analytics and restyles the title view when one exists. It stays registered on
 * the shared event bus only between onResume and onPause.
 */
package com.sytanex.twoborange3.Activities.Base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.sytanex.twoborange3.UI.CustomFontsLoader;

import java.util.HashMap;

import unnamed.BusHolder;
import unnamed.ErrorReporter;
import unnamed.ViewHelper;

public abstract class BaseActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorReporter.clearExtras();

        final HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("ActivityTitle", getClass().getSimpleName());
        ErrorReporter.addExtras(extras);

        ViewHelper.setUp(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView(this.getClass().getSimpleName());

        final TextView title = ViewHelper.getTitleView(this);
        if (title != null) {
            title.setTypeface(CustomFontsLoader.getTypeface(this, 3));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because of this pairing, @Subscribe methods in subclasses, such as MainActivity's
        // handlers, receive bus events only while the activity is resumed.
        BusHolder.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusHolder.getBus().unregister(this);
    }
}
