/*
 * Base for the app's started services: binding is refused by returning null, and each instance
 * takes wake locks and registers on the shared event bus when created. When destroyed, it undoes
 * both in reverse order.
 */
package com.sytanex.twoborange3.Services.Base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.BusHolder;
import unnamed.WakeLockManager;

public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WakeLockManager.acquireLocks(getApplicationContext());

        BusHolder.getBus().register(this);
    }

    @Override
    public void onDestroy() {

        BusHolder.getBus().unregister(this);

        WakeLockManager.releaseLocks();

        super.onDestroy();
    }

}
