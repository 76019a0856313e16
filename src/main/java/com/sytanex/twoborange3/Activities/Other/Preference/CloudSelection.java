/*
 * Presents a non-cancelable dialog for picking a cloud service to link: Dropbox, Google Drive or
 * FTP, one radio button each. Each label shows the current link state taken from the preference
 * classes. CONFIGURE passes the radio group to CloudOptionClickListener. A static CloudUploader
 * field, pendingHandler, carries the linking flow across activity callbacks. onActivityResult
 * forwards results to it, and the next onResume calls linkAccount once, clears it and asks the
 * user to close the screen.
 */
package com.sytanex.twoborange3.Activities.Other.Preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Base.BaseActivity;
import com.sytanex.twoborange3.R;

import unnamed.BackupPreferences;
import unnamed.CloudCancelListener;
import unnamed.CloudOptionClickListener;
import unnamed.CloudUploader;
import unnamed.DisableConfigureOnShowListener;
import unnamed.DialogTitleView;
import unnamed.ExitOnClickListener;
import unnamed.FtpPreferences;
import unnamed.GoogleCloudPreferences;
import unnamed.RadioEnableListener;

/**
 * Dialog to link a cloud account
 */
public class CloudSelection extends BaseActivity {

    /**
     * Static, so it is shared by all instances and outlives one activity object. It is set through
     * setPendingHandler and cleared in onResume right after linkAccount.
     */
    private static CloudUploader pendingHandler;

    public static CloudUploader getPendingHandler() {
        return pendingHandler;
    }

    public static void setPendingHandler(CloudUploader pendingHandler) {
        CloudSelection.pendingHandler = pendingHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is this activity's only UI; no content view is set here.
        createCloudDialog().
                show();
    }

    private Dialog createCloudDialog() {

        // Sized to the three entries of options; adding a cloud option means growing both.
        final RadioButton[] radioButtons = new RadioButton[3];

        BackupPreferences config = new BackupPreferences(this);
        String message;
        // The prompt text changes when any cloud service is already selected.
        if (config.isAnyCloudSelected()) {
            message = "A Cloud network is already linked to the application, do you want to link again?";
        } else {
            message = "It's recommended to activate this option to fully enjoy the application.\n\nDo you want to activate Cloud support?";
        }

        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        BackupPreferences backupPreferences = new BackupPreferences(getApplicationContext());
        // Dropbox only shows "(activated)". Google Drive and FTP show their stored login in
        // parentheses, so a linked FTP account with login u reads "FTP (u)".
        String dropboxString = backupPreferences.isDropboxCloud() ? " (activated)" : "";
        String googleDriveString = backupPreferences.isGoogleCloud() ? " (" + new GoogleCloudPreferences(getApplicationContext()).getLogin() + ")" : "";
        String ftpString = backupPreferences.isFtpCloud() ? " (" + new FtpPreferences(getApplicationContext()).getLogin() + ")" : "";

        String[] options = {"Dropbox" + dropboxString, "Google Drive" + googleDriveString, "FTP" + ftpString};

        int i = 0;

        // Buttons are created in options order: Dropbox first, Google Drive second, FTP third.
        for (String item : options) {
            radioButtons[i] = new RadioButton(this);
            radioButtons[i].setTextColor(getResources().getColor(R.color.blue));
            radioButtons[i].setText(item);
            radioGroup.addView(radioButtons[i]);
            i++;

        }

        TextView messageView = new TextView(this);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setTextColor(getResources().getColor(R.color.dark_gray));
        messageView.setText(message);

        LinearLayout cloudLayout = new LinearLayout(this);
        cloudLayout.setOrientation(LinearLayout.VERTICAL);
        cloudLayout.setBackgroundColor(getResources().getColor(R.color.white));

        cloudLayout.addView(messageView);
        cloudLayout.addView(radioGroup);

        DialogTitleView titleHeader = new DialogTitleView(getLayoutInflater(), "Cloud support", R.drawable.icon_cloud);

        // Not cancelable, so Back cannot dismiss it; only CONFIGURE or Later close it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(titleHeader.getView())
                .setView(cloudLayout)
                .setCancelable(false)
                .setPositiveButton("CONFIGURE", new CloudOptionClickListener(this, radioGroup))
                .setNegativeButton("Later", new CloudCancelListener(this)).create();

        // Attached before the caller's show(), so it runs when the dialog first appears.
        dialog.setOnShowListener(new DisableConfigureOnShowListener(this));

        // The check-change listener gets the dialog itself, so a selection can act on the dialog.
        radioGroup.setOnCheckedChangeListener(new RadioEnableListener(this, dialog));

        // Set on the window attributes before show() so the custom animation applies when the
        // dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        return dialog;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results that arrive with no pending handler go only to the superclass.
        if (pendingHandler != null) {
            pendingHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a normal resume the handler is null and nothing happens. After a linking flow it is
        // linked once, then cleared so a later resume does not link again.
        if (pendingHandler != null) {
            pendingHandler.linkAccount();
            pendingHandler = null;

            // linked, the user needs to close this activity
            new AlertDialog.Builder(this)
                    .setTitle("Click OK to finish")
                    .setPositiveButton("OK", new ExitOnClickListener(this))
                    .show();

        }
    }
}
