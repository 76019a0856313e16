/*
 * Asks the user to confirm stopping a running script, zip process or upload. The static request
 * methods start this activity with one of three action strings. onCreate turns the action into
 * flags and shows a matching confirmation dialog. sendStopEvents posts one event on the shared bus
 * for each set flag; STOP goes to StopServiceExitListener and Cancel to RestartAppListener.
 */
package com.sytanex.twoborange3.Activities.Other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytanex.twoborange3.Activities.Base.BaseActivity;
import com.sytanex.twoborange3.R;

import unnamed.BusHolder;
import unnamed.DialogTitleView;
import unnamed.RestartAppListener;
import unnamed.StopServiceExitListener;
import unnamed.StopCloudEvent;
import unnamed.ValueHolder;
import unnamed.StopZipEvent;

public class StopService extends BaseActivity {

    /**
     * Each flag compares the action with a different string, so at most one of them is true.
     */
    boolean stopScript;
    boolean stopZip;
    boolean stopUpload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        stopScript = action.equals("stop script execution");
        stopZip = action.equals("com.sytanex.twoborange3.ZIP_FOLDER");
        stopUpload = action.equals("Stop the upload");

        // Any other action shows no dialog and leaves the activity open.
        if (stopScript || stopZip || stopUpload) {
            showStopDialog();
        }
    }

    private void showStopDialog() {

        //build Alert Dialog

        DialogTitleView titleHeader = new DialogTitleView(getLayoutInflater(), "Stop?", R.drawable.icon_question);
        // The message gets exactly one ending, for example "Are you sure you want to stop the zip
        // process?" for a zip stop.
        String message = "Are you sure you want to stop ";
        if (stopScript) {
            message += "the execution?";
        }
        if (stopZip) {
            message += "the zip process?";
        }
        if (stopUpload) {
            message += "the upload?";
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(titleHeader.getView())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("STOP", new StopServiceExitListener(StopService.this))
                .setNegativeButton("Cancel", new RestartAppListener(StopService.this))
                .create();

        // Applied before show() so the custom animation takes effect.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * Static bridge for code that holds the activity; the context argument is not used by the
     * method it calls.
     */
    public static void sendStopEvents(StopService stopService, Context context) {
        stopService.sendStopEvents(context);
    }

    /***
     * Send the request to stop some services in the app
     */
    private void sendStopEvents(Context context) {
        if (stopZip) {
            BusHolder.getBus().post(new StopZipEvent());
        }
        if (stopUpload) {
            BusHolder.getBus().post(new StopCloudEvent());
        }
        if (stopScript) {
            // A script stop is posted as a ValueHolder carrying this text rather than as its own
            // event type.
            String info = "Execution stopped by User. -S";
            BusHolder.getBus().post(new ValueHolder(info));
        }
    }

    /***
     * Stop the upload
     *
     * @param activity from where to call this Activity
     */
    public static void requestUploadStop(Activity activity) {
        startStopActivity(activity, "Stop the upload");
    }

    /***
     * Stop the ZIP process
     *
     * @param activity from where to call this Activity
     */
    public static void requestZipStop(Activity activity) {
        startStopActivity(activity, "com.sytanex.twoborange3.ZIP_FOLDER");
    }

    /***
     * Stop the script execution
     *
     * @param activity from where to call this Activity
     */
    public static void requestScriptStop(Activity activity) {
        startStopActivity(activity, "stop script execution");
    }

    /**
     * Each request builds a new explicit intent for this class; the action string is the only
     * thing that tells the stop types apart.
     */
    private static void startStopActivity(Activity activity, String action) {
        Intent intent = new Intent(activity, StopService.class);
        intent.setAction(action);
        activity.startActivity(intent);
    }

}
