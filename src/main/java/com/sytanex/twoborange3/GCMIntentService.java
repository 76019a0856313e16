/*
 * Handles GCM callbacks for the app. A push message carries a package id; the package is fetched
 * with PackageByIdRequest and shown as an update notification. Registration success and failure
 * both clear the pending-registration flag, request a device id through DeviceIdRequest, store it
 * and mark the device registered, then post a message event on the bus. On failure, a fixed token
 * takes the place of the registration id.
 */
package com.sytanex.twoborange3;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.net.ConnectException;

import unnamed.AlertStyles;
import unnamed.DeviceIdRequest;
import unnamed.DevicePreferences;
import unnamed.BusHolder;
import unnamed.GcmRegistrationManager;
import unnamed.MessageEvent;
import unnamed.PackageByIdRequest;
import unnamed.UpdateAvailableNotification;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        // The packageID extra arrives as a string and is parsed to an int. A ConnectException from
        // the request drops the message without a notification.
        final int packageId = Integer.valueOf(intent.getExtras().getString("packageID"));
        try {
            final PackageObject pkg = (PackageObject) new PackageByIdRequest(packageId).execute(getApplicationContext());
            new UpdateAvailableNotification(context, pkg).update();
        } catch (final ConnectException e) {
            // no connection: the message is ignored
        }
    }

    @Override
    protected void onError(final Context context, final String errorId) {
        GcmRegistrationManager.registrationPending = false;
        try {
            // Even after an error, a device id is requested with the "TEMP" token, the device is
            // still marked registered on GCM, and the alert reports that push is disabled.
            final long deviceId = (Long) new DeviceIdRequest("TEMP", 0).execute(context);
            new DevicePreferences(context).setDeviceId(deviceId);
            new DevicePreferences(context).setRegisteredOnGcm(true);
            BusHolder.getBus().post(new MessageEvent("Push notification disabled", AlertStyles.ALERT));
        } catch (final ConnectException e) {
            // Without a connection, nothing is stored and no event is posted, though the pending
            // flag has already been cleared.
            e.printStackTrace();
        }
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        GcmRegistrationManager.registrationPending = false;
        try {
            final long deviceId = (Long) new DeviceIdRequest(registrationId, 0).execute(context);
            new DevicePreferences(context).setDeviceId(deviceId);
            new DevicePreferences(context).setRegisteredOnGcm(true);
            // MainActivity shows this event as a dialog if it is resumed and registered on the
            // bus.
            BusHolder.getBus().post(new MessageEvent("Device registration done!", AlertStyles.INFO));
        } catch (final ConnectException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        // nothing to do after the device is unregistered
    }
}
