/*
 * Shows the backup schedule dialog and sets the alarm that runs the backup. Opening the dialog
 * loads interval, hour and minute from SchedulerPreferences, or proposes every day at the current
 * time when nothing is stored. The seek listener changes interval and its label. The save, disable
 * and cancel listeners live in another package and reach this state through the static bridges at
 * the end. scheduleAlarm and getAlarmIntent need no dialog; both build the same PendingIntent, so
 * a later call replaces or cancels the alarm set earlier.
 */
package com.sytanex.twoborange3.Fragment.Preference;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;

import java.util.Calendar;

import unnamed.BackupSchedulerCancelListener;
import unnamed.BackupSchedulerDisableListener;
import unnamed.BackupSchedulerSaveListener;
import unnamed.BackupSchedulerSeekListener;
import unnamed.DialogTitleView;
import unnamed.SchedulerPreferences;

/**
 * Allow user to run a backup every few days at a set time. The schedule is kept in
 * SchedulerPreferences and set on the AlarmManager; the alarm starts the backup through
 * ScriptShellService.AlarmProxy, and AlarmBootSetter sets it again after a reboot.
 */
public class BackupScheduler extends DialogPreference {

    /**
     * Longest interval the seek bar offers, in days. Position 0 is every day.
     */
    private static final int MAX_INTERVAL = 30;

    private Context context;
    /**
     * Days between two backups, at least 1. interval, hour and minute are loaded when the dialog
     * opens and then changed by its listeners.
     */
    private int interval;
    private int hour;
    private int minute;

    public BackupScheduler(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BackupScheduler(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        final SchedulerPreferences settings = new SchedulerPreferences(this.context);
        // A schedule counts as enabled only when days, hour and minute are all stored; -1 in any
        // one of them means no schedule.
        final boolean enabled = settings.getScheduleDays() != -1 && settings.getScheduleHour() != -1
                && settings.getScheduleMinute() != -1;
        // Without a stored schedule the dialog proposes every day at the current time.
        final Calendar now = Calendar.getInstance();
        this.interval = enabled ? settings.getScheduleDays() : 1;
        this.hour = enabled ? settings.getScheduleHour() : now.get(Calendar.HOUR_OF_DAY);
        this.minute = enabled ? settings.getScheduleMinute() : now.get(Calendar.MINUTE);

        final TextView stateView = new TextView(this.context);
        stateView.setText(enabled ? "Scheduled backups are enabled" : "Scheduled backups are disabled");

        final TextView valueView = new TextView(this.context);
        valueView.setText(intervalToText(this.interval));

        final SeekBar seekBar = new SeekBar(this.context);
        // Positions run from 0 to 29, standing for 1 to 30 days.
        seekBar.setMax(MAX_INTERVAL - 1);
        // Example: a stored 7 gives position 6. A value above 30 sits at the last position, while
        // the label still shows the stored number.
        seekBar.setProgress(Math.min(this.interval, MAX_INTERVAL) - 1);
        // Set after the initial progress, so opening the dialog does not count as a change.
        seekBar.setOnSeekBarChangeListener(new BackupSchedulerSeekListener(this, valueView));

        final TimePicker picker = new TimePicker(this.context);
        // Follows the device's 12 or 24 hour setting.
        picker.setIs24HourView(DateFormat.is24HourFormat(this.context));
        picker.setCurrentHour(this.hour);
        picker.setCurrentMinute(this.minute);

        final LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        layout.addView(stateView);
        layout.addView(valueView);
        layout.addView(seekBar);
        layout.addView(picker);

        final DialogTitleView dialogTitle = new DialogTitleView(LayoutInflater.from(this.context), "Scheduled backup", R.drawable.sidebar_config);

        // Not cancelable, so the dialog closes only through one of its three buttons and one
        // listener always runs.
        builder.setView(layout)
                .setCustomTitle(dialogTitle.getView())
                .setPositiveButton("SAVE", new BackupSchedulerSaveListener(this, picker, settings))
                .setNeutralButton("Disable", new BackupSchedulerDisableListener(this, settings))
                .setNegativeButton("Cancel", new BackupSchedulerCancelListener(this))
                .setCancelable(false);
    }

    /**
     * Seek position 0 is 1 day, position n is n+1 days.
     */
    private int toInterval(final int progress) {
        // Inverse of the setProgress call in onPrepareDialogBuilder. Example: position 0 is 1 day,
        // and position 29 is 30 days.
        return progress + 1;
    }

    private String intervalToText(final int days) {
        // 1 gives "Every day", and 3 gives "Every 3 days".
        return days == 1 ? "Every day" : "Every " + days + " days";
    }

    /**
     * The broadcast that the alarm sends. The same intent is rebuilt to cancel the alarm.
     */
    public static PendingIntent getAlarmIntent(Context context) {
        final Intent intent = new Intent(context, ScriptShellService.AlarmProxy.class);
        // Request code 0 and the same target class make every call return a matching
        // PendingIntent. AlarmManager uses that match to replace or cancel the alarm set earlier,
        // and FLAG_UPDATE_CURRENT keeps a single such intent rather than making a new one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets a repeating alarm every {@code days} days at {@code hour}:{@code minute}.
     * <p/>
     * A new schedule (keepFirstExecDate false) starts at the next {@code hour}:{@code minute} and
     * that day is stored as the first execution date. After a reboot (keepFirstExecDate true) the
     * stored first execution date is kept, so the alarm fires on the same days as before; the
     * first time is the earliest one of that series still to come.
     */
    public static void scheduleAlarm(Context context, int days, int hour, int minute, boolean keepFirstExecDate) {
        final SchedulerPreferences settings = new SchedulerPreferences(context);
        final Calendar now = Calendar.getInstance();
        // Starts as today at hour:minute, with seconds and milliseconds cleared so the alarm fires
        // exactly on the minute.
        final Calendar first = Calendar.getInstance();
        first.set(Calendar.HOUR_OF_DAY, hour);
        first.set(Calendar.MINUTE, minute);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);

        // The stored date replaces only year, month and day; the time stays as set above. Whole
        // intervals are then added until the time lies in the future. Example: first date day 10
        // at 09:00, days 3, now day 15 at noon. Day 13 is already past, so the alarm starts day 16
        // at 09:00, on the same series as before.
        if (keepFirstExecDate && settings.getFirstExecYear() != -1) {
            first.set(settings.getFirstExecYear(), settings.getFirstExecMonth(), settings.getFirstExecDay());
            while (!first.after(now)) {
                first.add(Calendar.DAY_OF_MONTH, days);
            }
        } else {
            // Example: at 14:30 a 09:00 schedule starts tomorrow at 09:00, while an 18:00 schedule
            // starts today. A time equal to now also moves to tomorrow.
            if (!first.after(now)) {
                first.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Stored in Calendar's own fields, with the month counted from 0. This is the same
            // form the branch above hands back to Calendar.set, only in day, month, year order.
            settings.setFirstExecDate(first.get(Calendar.DAY_OF_MONTH), first.get(Calendar.MONTH), first.get(Calendar.YEAR));
        }

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time. The period is days full days in
        // milliseconds, computed as long because INTERVAL_DAY is a long.
        am.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), AlarmManager.INTERVAL_DAY * days, getAlarmIntent(context));
    }

    /**
     * Static bridges for the listeners in another package, giving them the context and the dialog
     * state.
     */
    public static Context getSchedulerContext(BackupScheduler backupScheduler) {
        return backupScheduler.context;
    }

    public static int getInterval(BackupScheduler backupScheduler) {
        return backupScheduler.interval;
    }

    public static void setInterval(BackupScheduler backupScheduler, final int interval) {
        backupScheduler.interval = interval;
    }

    public static int getHour(BackupScheduler backupScheduler) {
        return backupScheduler.hour;
    }

    public static void setHour(BackupScheduler backupScheduler, final int hour) {
        backupScheduler.hour = hour;
    }

    public static int getMinute(BackupScheduler backupScheduler) {
        return backupScheduler.minute;
    }

    public static void setMinute(BackupScheduler backupScheduler, final int minute) {
        backupScheduler.minute = minute;
    }

    public static int progressToInterval(BackupScheduler backupScheduler, final int progress) {
        return backupScheduler.toInterval(progress);
    }

    public static String intervalToText(BackupScheduler backupScheduler, final int days) {
        return backupScheduler.intervalToText(days);
    }
}
