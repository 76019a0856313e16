/*
 * Shows a non-cancelable dialog for editing FTP settings: login, password, address, path, port,
 * anonymous flag and passive or active mode. buildView fills each field from restored instance
 * state when present, otherwise from FtpPreferences. saveFields copies the views into plain
 * fields, and hasRequiredFields and showMissingFieldErrors read those copies, so syncFields must
 * run before checkInput. The Test and VALID buttons get their listeners after show() so their
 * clicks are handled by those listener classes. The static accessors give those classes the views,
 * values, stored defaults and dialog.
 */
package com.sytanex.twoborange3.Activities.Other.Preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Base.BaseActivity;
import com.sytanex.twoborange3.R;

import unnamed.DialogTitleView;
import unnamed.FtpCheckboxListener;
import unnamed.FtpDismissListener;
import unnamed.FtpPreferences;
import unnamed.FtpSaveListener;
import unnamed.FtpTestListener;

public class ConfigureFTPDialog extends BaseActivity {

    /**
     * These values stay null until restored in onCreate or copied by saveFields; null means the
     * FtpPreferences value is shown instead.
     */
    private String login;
    private String password;
    private String address;
    private String path;
    /**
     * Held as text and only tested for emptiness here; it is never parsed in this class.
     */
    private String port;
    /**
     * Boxed so null can mean "not restored from saved state", in which case the stored default is
     * used; the same holds for passiveConnection.
     */
    private Boolean anonymous;
    private Boolean passiveConnection;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private final String loginKey = "login";
    private final String passwordKey = "password";
    private final String addressKey = "address";
    private final String pathKey = "path";
    private final String portKey = "port";
    private final String anonymousKey = "anonymous";
    /**
     * Stores true for passive mode, that is spinner position 0.
     */
    private final String connectionTypeKey = "connection_type";

    private TextView loginField;
    private TextView passwordField;
    private TextView addressField;
    private TextView pathField;
    private TextView portField;
    private CheckBox anonymousCheck;
    private Spinner connectionSpinner;
    private TextView errorView;
    private DialogTitleView titleHeader;

    private FtpPreferences defaults;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onSaveInstanceState always writes both booleans, so after a restore anonymous and
        // passiveConnection are non-null and the stored defaults are skipped.
        if (savedInstanceState != null) {
            login = savedInstanceState.getString(loginKey);
            password = savedInstanceState.getString(passwordKey);
            address = savedInstanceState.getString(addressKey);
            path = savedInstanceState.getString(pathKey);
            port = savedInstanceState.getString(portKey);
            anonymous = savedInstanceState.getBoolean(anonymousKey);
            passiveConnection = savedInstanceState.getBoolean(connectionTypeKey);
        }
        // Runs on every creation, so after recreation the dialog is rebuilt with the restored
        // values.
        buildView();
    }

    private void buildView() {
        defaults = new FtpPreferences(this);

        titleHeader = new DialogTitleView(getLayoutInflater(), "Configure FTP", R.drawable.icon_cloud);

        View layout = getLayoutInflater().inflate(R.layout.dialog_config_ftp, null);

        loginField = (TextView) layout.findViewById(R.id.ftp_login);
        loginField.setText(login == null ? defaults.getLogin() : login);

        passwordField = (TextView) layout.findViewById(R.id.ftp_password);
        passwordField.setText(password == null ? defaults.getPassword() : password);

        addressField = (TextView) layout.findViewById(R.id.ftp_address);
        addressField.setText(address == null ? defaults.getAddress() : address);

        pathField = (TextView) layout.findViewById(R.id.ftp_path);
        pathField.setText(path == null ? defaults.getPath() : path);

        portField = (TextView) layout.findViewById(R.id.ftp_port);
        connectionSpinner = (Spinner) layout.findViewById(R.id.ftp_connection_type);
        // Filled here so the field is non-null even without saved state.
        if (passiveConnection == null) {
            passiveConnection = defaults.isPassiveConnection();
        }
        // Position 0 is passive and 1 is active, matching the check in saveFields.
        connectionSpinner.setSelection(passiveConnection ? 0 : 1);// select the first option => passive connection
        // A stored port of -1 means none is set and shows an empty field: 21 shows "21", -1 shows
        // "".
        String portString = String.valueOf(defaults.getPort());
        if (portString.equals("-1")) {
            portString = "";
        }
        portField.setText(port != null ? port : portString);

        errorView = (TextView) layout.findViewById(R.id.ftp_error);
        anonymousCheck = (CheckBox) layout.findViewById(R.id.ftp_anonymous_connection);
        anonymousCheck.setChecked(anonymous == null ? defaults.isAnonymous(): anonymous);

        // Login and password are hidden while anonymous is checked.
        setFieldVisibility(loginField, anonymousCheck.isChecked());
        setFieldVisibility(passwordField, anonymousCheck.isChecked());

        anonymousCheck.setOnClickListener(new FtpCheckboxListener(ConfigureFTPDialog.this));

        // A port restored from saved state is kept.
        if (port == null && defaults.getPort() > -1) {
            portField.setText(String.valueOf(defaults.getPort()));
        }

        // VALID and Test get null listeners here; their real handlers are attached to the buttons
        // below.
        dialog = new AlertDialog.Builder(this)
                .setCustomTitle(titleHeader.getView())
                .setView(layout)
                .setCancelable(false)
                .setNegativeButton("Cancel", new FtpDismissListener(ConfigureFTPDialog.this))
                .setPositiveButton("VALID", null)
                .setNeutralButton("Test", null)
                .create();

        // getButton only returns the buttons once the dialog has been shown, so show() must come
        // first.
        dialog.show();

        // Set the 2 next buttons after show() in order to control dismissal

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new FtpTestListener(ConfigureFTPDialog.this));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new FtpSaveListener(ConfigureFTPDialog.this));
    }

    public static void syncFields(ConfigureFTPDialog configureFTPDialog) {
        configureFTPDialog.saveFields();
    }

    private void saveFields() {
        // Snapshot of the views; the validation and error methods read these fields, not the
        // views.
        login = loginField.getText().toString();
        password = passwordField.getText().toString();
        address = addressField.getText().toString();
        path = pathField.getText().toString();
        anonymous = anonymousCheck.isChecked();
        port = portField.getText().toString();
        passiveConnection = connectionSpinner.getSelectedItemPosition() == 0;
    }

    public static boolean checkInput(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.hasRequiredFields();
    }

    private boolean hasRequiredFields() {
        // Expects saveFields to have run, since anonymous is unboxed here. Example: anonymous
        // true, empty login, address, path and port "21" gives true; anonymous false with an empty
        // login gives false.
        return (anonymous || !TextUtils.isEmpty(login)) && !(TextUtils.isEmpty(address) || TextUtils.isEmpty(path) || TextUtils.isEmpty(port));
    }

    public static void showMissingFieldErrors(ConfigureFTPDialog configureFTPDialog) {
        configureFTPDialog.showMissingFieldErrors();
    }

    private void showMissingFieldErrors() {
        // Each empty field gets its own error and the summary line is always set. The password is
        // never checked.
        if (TextUtils.isEmpty(address)) {
            addressField.setError("Enter address pointing to your FTP server.");
        }
        if (TextUtils.isEmpty(path)) {
            pathField.setError("Enter a path where to save your files on the FTP server.");
        }
        if (!anonymous && TextUtils.isEmpty(login)) {
            loginField.setError("Enter your FTP login.");
        }
        if (TextUtils.isEmpty(port)) {
            portField.setError("Enter a number corresponding to your FTP port. If you have no idea enter 21.");
        }
        errorView.setText("Missing some information :-(");
    }

    public static void clearErrors(ConfigureFTPDialog configureFTPDialog) {
        configureFTPDialog.clearErrors();
    }

    private void clearErrors() {
        // The password field is not reset because no error is ever set on it.
        loginField.setError(null);
        addressField.setError(null);
        pathField.setError(null);
        portField.setError(null);
        errorView.setText("");
    }

    public static void setFieldVisibility(ConfigureFTPDialog configureFTPDialog, View field, Boolean anonymous) {
        configureFTPDialog.setFieldVisibility(field, anonymous);
    }

    private void setFieldVisibility(View field, Boolean anonymous) {
        // A null flag counts as not anonymous, so the field stays visible.
        field.setVisibility((anonymous != null && anonymous) ? View.GONE : View.VISIBLE);
    }

    public static TextView getLoginField(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.loginField;
    }

    public static TextView getPasswordField(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.passwordField;
    }

    public static String getLogin(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.login;
    }

    public static String getPassword(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.password;
    }

    public static String getAddress(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.address;
    }

    public static String getPath(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.path;
    }

    public static String getPort(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.port;
    }

    public static Boolean getAnonymous(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.anonymous;
    }

    public static boolean isPassiveConnection(ConfigureFTPDialog configureFTPDialog) {
        // Unboxes passiveConnection, which buildView always sets first.
        return configureFTPDialog.passiveConnection;
    }

    public static TextView getErrorView(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.errorView;
    }

    public static CheckBox getAnonymousCheck(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.anonymousCheck;
    }

    public static void setAnonymous(ConfigureFTPDialog configureFTPDialog, Boolean anonymous) {
        configureFTPDialog.anonymous = anonymous;
    }

    public static DialogTitleView getTitleHeader(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.titleHeader;
    }

    public static FtpPreferences getConfigDefaults(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.defaults;
    }

    public static AlertDialog getDialog(ConfigureFTPDialog configureFTPDialog) {
        return configureFTPDialog.dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves what the views show rather than the fields, so edits not yet copied by saveFields
        // survive recreation.
        if (outState != null) {
            outState.putString(loginKey, loginField.getText().toString());
            outState.putString(passwordKey, passwordField.getText().toString());
            outState.putString(addressKey, addressField.getText().toString());
            outState.putString(pathKey, pathField.getText().toString());
            outState.putString(portKey, portField.getText().toString());
            outState.putBoolean(anonymousKey, anonymousCheck.isChecked());
            outState.putBoolean(connectionTypeKey, connectionSpinner.getSelectedItemPosition() == 0);
        }
        super.onSaveInstanceState(outState);
    }
}
