/*
 * String helpers for display: byte counts scaled to binary units, timestamps in the pattern that
 * backup names embed, Guava joins that drop nulls, and parsing of backup names and ISO dates into
 * localized text. currentTimestamp and parseBackupName share the yyyy-MM-dd.HH.mm.ss pattern, so a
 * name built with the first can be read back by the second.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.common.base.Joiner;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {

    /**
     * SimpleDateFormat keeps mutable parse state, so this shared instance serves one thread at a
     * time.
     */
    private final static SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatSize(double bytes) {
        String out[] = splitSize(bytes);

        return out[0] + " " + out[1];
    }

    /**
     * Returns {number, unit}. The thresholds are strict, so exactly 1024 stays in Bytes. For
     * example, 1536 gives "2" KB, because "###" rounds half-even, and 1572864 gives "1.5" MB.
     */
    public static String[] splitSize(double bytes) {
        String unit;
        String format;
        if (bytes > 1024 * 1024 * 1024) {
            // 2^30
            unit = "GB";
            bytes = (bytes / (1024 * 1024 * 1024));
            format = "###.##";
        } else if (bytes > 1024 * 1024) {
            // 2^20
            unit = "MB";
            bytes = (bytes / (1024 * 1024));
            format = "###.#";
        } else if (bytes > 1024) {
            // 2^10
            unit = "KB";
            bytes = (bytes / (1024));
            format = "###";
        } else {
            unit = "Bytes";
            format = "###";
        }
        return new String[]{new DecimalFormat(format).format(bytes), unit};
    }

    /**
     * Produces the dot-separated stamp that parseBackupName matches; inUtc switches the zone from
     * the device default to UTC.
     */
    public static String currentTimestamp(boolean inUtc) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss");
        if (inUtc) {
            sdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
        }
        return sdf.format(cal.getTime());
    }

    /**
     * The join helpers skip null entries instead of printing "null"; empty input gives an empty
     * string.
     */
    public static String joinArrayWithNewlines(String[] data) {
        return Joiner.on("\n").skipNulls().join(data);
    }

    public static String concatArray(String[] data) {
        return Joiner.on("").skipNulls().join(data);
    }

    public static String concatList(List<String> data) {
        return Joiner.on("").skipNulls().join(data);
    }

    public static String joinListWithNewlines(List<String> data) {
        return Joiner.on("\n").skipNulls().join(data);
    }

    public static String joinListWithSpaces(List<String> data) {
        return Joiner.on(" ").skipNulls().join(data);
    }


    /**
     * Returns {title, detail}. With a parseable stamp, the stamp is removed, and what is left of
     * the name becomes the title, or "Done on:" if nothing is left, beside the localized date.
     * Without a stamp, or when parsing fails, a label comes first and the raw name second; for
     * example, "apps_backup" gives {"Backup name:", "apps_backup"}.
     */
    public static String[] parseBackupName(Context context, String name) {

        context = context.getApplicationContext();

        // Create a pattern to match the timestamp
        String timestamp_pattern = "\\d{4}-\\d{2}-\\d{2}.\\d{2}.\\d{2}.\\d{2}";
        Pattern p = Pattern.compile(timestamp_pattern);
        // Create a matcher with an input string
        Matcher m = p.matcher(name);
        String timestamp;

        String[] res;
        if (m.find()) {
            timestamp = m.group();
            String timeStampString;
            // Create a Date object and do some date manipulations
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss");

            try {
                Date date = formatter.parse(timestamp);

                String export_date = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
                timeStampString = "Done on:";
                // get rid of the timestamp string in the name
                name = name.replace(timestamp, "");

                // Clean up superfluous "_"
                if (!TextUtils.isEmpty(name)) {
                    // Order matters: underscores become spaces first, so "apps_-_" turns into
                    // "apps - " and then into "apps".
                    name = name.replace("_", " ");
                    name = name.replace(" - ", "");
                }

                // Now we have all Informations
                res = new String[]{!TextUtils.isEmpty(name) ? name : timeStampString, export_date};
            } catch (ParseException e) {
                timeStampString = "Done on:";
                res = new String[]{timeStampString, name};
            }
        } else {
            timestamp = "Backup name:";
            // nothing was found
            res = new String[]{timestamp, name};
        }
        return res;
    }

    /**
     * Turns a yyyy-MM-dd string into an abbreviated localized date with weekday; input that cannot
     * be parsed is returned unchanged.
     */
    public static String formatBackupDate(Context context, String date) {
        String dateString = date;
        try {
            long backupDateLong = ISO_DATE_FORMAT.parse(date).getTime();
            dateString = DateUtils.formatDateTime(context, backupDateLong, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        } catch (ParseException ignore) {
            ignore.printStackTrace();
        }
        return dateString;
    }
}
