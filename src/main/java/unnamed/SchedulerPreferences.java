/*
 * Stores a backup schedule (days, hour and minute) and the day, month and year of the first run.
 * Each value is a separate integer key in the shared preference store.
 */
package unnamed;

import android.content.Context;

public class SchedulerPreferences extends PreferencesStore {

    public SchedulerPreferences(Context ctx) {
        super(ctx);
    }

    /**
     * Values are stored exactly as passed, with no range checks.
     */
    public void setSchedule(int days, int hour, int minute) {
        putPreference("scheduler days", days);
        putPreference("scheduler hour", hour);
        putPreference("scheduler minute", minute);
    }

    /**
     * This getter and the ones below return -1 when their key was never set, so callers can tell
     * an unset value from zero.
     */
    public int getScheduleDays() {
        return loadPreference("scheduler days", Integer.class);
    }

    public int getScheduleHour() {
        return loadPreference("scheduler hour", Integer.class);
    }

    public int getScheduleMinute() {
        return loadPreference("scheduler minute", Integer.class);
    }

    public void setFirstExecDate(int day, int month, int year) {
        putPreference("scheduler day of the first exec", day);
        putPreference("scheduler month of the first exec", month);
        putPreference("scheduler year of the first exec", year);
    }

    public int getFirstExecDay() {
        return loadPreference("scheduler day of the first exec", Integer.class);
    }

    public int getFirstExecMonth() {
        return loadPreference("scheduler month of the first exec", Integer.class);
    }

    public int getFirstExecYear() {
        return loadPreference("scheduler year of the first exec", Integer.class);
    }
}
