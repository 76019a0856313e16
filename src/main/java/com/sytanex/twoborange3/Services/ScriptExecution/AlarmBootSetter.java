/*
 * After the device finishes booting, sets up the scheduled backup alarm again from the saved
 * scheduler preferences. Any of days, hour or minute read as -1 counts as no schedule, so nothing
 * is set. For example, days 1, hour 3 and minute -1 skip scheduling, while 1, 3 and 0 schedule it.
 */
package com.sytanex.twoborange3.Services.ScriptExecution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.Fragment.Preference.BackupScheduler;

import unnamed.SchedulerPreferences;

public class AlarmBootSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            final SchedulerPreferences schedulerPreferences = new SchedulerPreferences(context);
            final int scheduleDays = schedulerPreferences.getScheduleDays();
            final int scheduleHour = schedulerPreferences.getScheduleHour();
            final int scheduleMinute = schedulerPreferences.getScheduleMinute();
            if (scheduleDays != -1 & scheduleHour != -1 & scheduleMinute != -1) {
                BackupScheduler.scheduleAlarm(context, scheduleDays, scheduleHour, scheduleMinute, true);
            }
        }
    }

}
