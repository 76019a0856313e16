/*
 * Starts a temp-clearing task on a new thread and closes the activity at once, without waiting for
 * it.
 */
package com.sytanex.twoborange3.System;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ClearTempRunnable;

public class ClearTemp extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Thread(new ClearTempRunnable(this)).start();

        finish();
    }

}
