/*
 * Builds and sends the anonymous feedback email. showFeedbackDialog asks the user first; its
 * positive button calls sendFeedbackEmail, which opens a chooser of mail apps with the body from
 * buildFeedbackBody. The body joins a fixed preface with the stored device names, system
 * information, the raw /proc/partitions text and the app version.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.sytanex.twoborange3.R;

import java.io.File;

public class FeedbackEmail {

    /**
     * Case-insensitive, so "unknown" and "UNKNOWN" both count as unknown; a null name throws
     * NullPointerException.
     */
    static boolean isKnownDevice(String technicalName) {
        return !technicalName.equalsIgnoreCase("Unknown");
    }

    public static void sendFeedbackEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Partition Table request (OBackup)");
        intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackBody(activity));
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }

    public static String buildFeedbackBody(Context context) {
        // No separator is added before the technical section, because buildTechnicalInfo begins
        // with its own blank lines.
        return "This email doesn't contain any personal information.\n\n" +
                "It only contains technical information needed to improve the quality of the backup on your device.\n\n" +
                "Your help is very appreciated!" +
                buildTechnicalInfo(context);
    }

    public static String buildTechnicalInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n\n\n-- TECHNICAL INFORMATION --\n\n\n");
        DevicePreferences preferences = new DevicePreferences(context);
        // For a technical name such as abc, the patch line reads partlayout4nandroid.abc.
        if (isKnownDevice(preferences.getTechnicalName())) {
            builder.append("Device detected as:\n\n")
                    .append("Commercial name: ").append(preferences.getCommercialName()).append("\n")
                    .append("Technical name: ").append(preferences.getTechnicalName()).append("\n")
                    .append("Searched patch filename: ").append("partlayout4nandroid.")
                    .append(preferences.getTechnicalName());
        } else {
            builder.append("Device unknown.");
        }
        // The partition table is read again when the email is built, so it shows the current
        // table, not the one from detection.
        builder.append("\n\n\n").append("Information from Android system\n\n")
                .append(DeviceInfo.getDeviceInfo(context)).append("\n\n\n")
                .append("Partition Table:\n\n")
                .append(BackupHelper.readFileText(new File("/proc/partitions"))).append("\n\n\n")
                .append("Done on version ").append(DeviceInfo.getAppVersionName(context));
        return builder.toString();
    }

    public static void showFeedbackDialog(Activity activity) {
        DialogTitleView dialogTitleView = new DialogTitleView(activity.getLayoutInflater(), "Improve backup quality", R.drawable.sidebar_contact);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(dialogTitleView.getView())
                .setMessage("Backup quality can be improved for your device." +
                        "\n\nYou can help in that effort by sending some ANONYMOUS technical information." +
                        "\nBy clicking on the button below, an email with these information will be generated. You can review it and send it after that." +
                        "\n\nIt is 100% Ok to do it during the backup.")
                .setCancelable(true)
                .setPositiveButton("IMPROVE BACKUP", new ImproveBackupClickListener(activity))
                .setNegativeButton("No", new CancelClickListener()).create();
        // The animation is set after create but before show, while the window already exists.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }
}
