/*
 * Stand-in for the GCM client helper (gcm.jar, not served by any registry). There is no push
 * service here: register() makes a registration id on this device and hands it to the app's
 * GCMIntentService the way the service would, and a push is an intent to that service
 * (action com.google.android.c2dm.intent.RECEIVE).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        try {
            // Checks only the app's own package, so it never throws; the real check throws when
            // the Google Services Framework is missing.
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + context.getPackageName());
        }
    }

    public static void checkManifest(Context context) {
        Intent service = new Intent().setClassName(context, serviceClassName(context));
        if (context.getPackageManager().resolveService(service, 0) == null) {
            throw new IllegalStateException("No service " + serviceClassName(context) + " in the manifest");
        }
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // Makes the id on the device and ignores senderIds; the real register asks Google's
        // service, and the id arrives later.
        String registrationId = UUID.randomUUID().toString();
        context.startService(new Intent(ACTION_REGISTRATION)
                .setClassName(context, serviceClassName(context))
                .putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
