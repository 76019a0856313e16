/*
 * Application subclass that stores itself in a static field when the process starts. Static
 * methods then hand out the application context plus one shared MainActivity and View reference,
 * and EasyTracker gets its context here.
 */
package com.sytanex.twoborange3.Activities.Main;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

public class Singleton extends Application {

    private static Singleton instance;
    private MainActivity activity;
    private View view;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //It is used among other things by Google Analytics
        EasyTracker.getInstance().setContext(this.getApplicationContext());
    }

    /**
     * Every accessor dereferences instance, which is set only in onCreate, so a call made before
     * then throws NullPointerException.
     */
    public static void setActivity(final MainActivity activity) {
        instance.activity = activity;
    }

    public static MainActivity getActivity() {
        return instance.activity;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void setView(final View view) {
        instance.view = view;
    }

    public static View getView() {
        return instance.view;
    }
}
