/*
 * Runs device detection. onPreExecute locks the activity, shows a progress dialog and checks root
 * access. If the task isn't cancelled, doInBackground installs busybox when missing, reads
 * /proc/partitions and, on devices without mtdblock1, fetches the device lists. onPostExecute then
 * saves default properties, shows the no-internet dialog or opens a choice dialog. The dialog
 * listeners call back into this task through package-private fields and static helpers, and
 * saveDevice finishes the flow.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;
import com.sytanex.twoborange3.R;

import java.io.File;
import java.net.ConnectException;
import java.util.List;

public class DeviceDetectionTask extends AsyncTask<Void, Void, Void> {

    /**
     * The choice dialog on screen; ShowAllModelsListener replaces it when switching lists, and
     * setConfirmEnabled reads it.
     */
    AlertDialog dialog;
    /**
     * the activity that has launched the task
     */
    Activity activity;
    Context appContext;

    private DevicePreferences prefs;
    private ProgressDialog progressDialog;

    /**
     *     Full list of devices, used when the user searches manually
     */
    private DeviceSelector fullModels;

    /**
     * List of devices automatically detected for the client
     */
    private DeviceSelector autoDetectedModels;

    /**
     * Stored settings
     */
    BackupOptions options;

    /**
     * Only onPreExecute clears this, and only when root access is confirmed; doInBackground spins
     * on it.
     */
    private boolean waiting = true;

    /**
     * True when /proc/partitions lists mtdblock1; such devices skip the server lookup and are
     * saved with default properties.
     */
    private boolean unknownDevice;

    /**
     * Null until onPreExecute stores the result of the root check.
     */
    private Boolean deviceSupported = null;


    public DeviceDetectionTask(Activity activity) {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        options = new BackupOptions(appContext);
        prefs = new DevicePreferences(appContext);
    }

    @Override
    protected void onPreExecute() {
        // The activity stays locked until saveDevice unlocks it once a device is saved.
        ActivityLocker.lockActivity(activity, true);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Device recognition...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Both checks run on the UI thread; because of &&, access is requested only when root is
        // available.
        deviceSupported = RootTools.isRootAvailable() && RootTools.isAccessGiven();

        while (deviceSupported == null) {
        }

        // An unsupported device cancels the task, so doInBackground skips all of its work and the
        // not-rooted dialog is shown. onPostExecute does not run then, so the progress dialog is
        // dismissed here.
        if (deviceSupported)
            waiting = false;
        else
        {
            cancel(true);
            progressDialog.dismiss();
            if (isCancelled())
                showNotRootedDialog(activity);
        }


        // With readAgain false, only preferences never set before get their XML defaults.
        PreferenceManager.setDefaultValues(activity, R.xml.preference_main, false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // wait until onPreExecute has checked the device
        while (waiting) {
        }

        if(!isCancelled())
        {
            try {
                // Runs on the background thread, so the five-second pause delays the detection
                // result, not the UI.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            installBusyboxIfMissing(appContext);

            unknownDevice = hasMtdBlock1();

            // Devices without mtdblock1 are marked as needing the patch; both selectors below read
            // this value back.
            prefs.setNeedsPatch(!unknownDevice);

            // When offline, the selectors stay null, and onPostExecute then shows the no-internet
            // dialog.
            if (!unknownDevice && !NetworkUtils.isOffline(appContext)) {

                try {
                    List<DeviceProperties> devices = new DeviceTypesRequest().fetch(appContext);

                    // A null list is turned into ConnectException so that it reaches the same
                    // notification path; the selectors stay null.
                    if (devices == null)
                        throw new ConnectException("Connection error");

                    // The auto-detected selector gets the filtered subset, while the full selector
                    // keeps every device returned.
                    List<DeviceProperties> allowedDevices = DeviceProperties.filterList(devices);
                    boolean needsPatch = prefs.needsPatch();

                    fullModels = new DeviceSelector(devices, needsPatch);
                    autoDetectedModels = new DeviceSelector(allowedDevices, needsPatch);
                } catch (ConnectException e) {
                    new DownloadFailedNotification(appContext).setMessage(e.getMessage()).update();
                }
            }
        }

        return null;
    }

    /**
     * Matches a substring of the whole partition table text, so an entry such as mtdblock10 also
     * counts.
     */
    private boolean hasMtdBlock1() {
        File partitions = new File("/proc/partitions");
        return BackupHelper.readFileText(partitions).contains("mtdblock1");
    }

    @Override
    protected void onPostExecute(Void result) {

        // Results are dropped when no activity is attached or it is finishing; setActivity can
        // attach a new one before this runs.
        if (activity == null || activity.isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Order matters: mtdblock1 devices save defaults with no dialog, missing selectors mean no
        // internet, and an empty auto-detected list goes straight to the full list.
        if (unknownDevice)
            saveDevice(new DeviceProperties());
        else if (NetworkUtils.isOffline(activity) || fullModels == null || autoDetectedModels == null) {
            showNoInternetDialog();
        } else {
            if (autoDetectedModels.hasNoDevices()) {
                dialog = buildCompleteListDialog().create();
            } else {
                dialog = buildAutoDetectedDialog().create();
            }
            showDialog();
        }
    }

    void setConfirmEnabled(boolean enabled) {
        // Works only after the dialog has been shown, because AlertDialog creates its buttons
        // then; showDialog keeps that order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
    }

    /**
     * Static entry point used by the listener classes.
     */
    static void setConfirmEnabledStatic(DeviceDetectionTask detector, boolean enabled) {
        detector.setConfirmEnabled(enabled);
    }

    private Builder buildAutoDetectedDialog() {
        return buildChoiceDialog(autoDetectedModels, "Auto-detected list",
                "Choose your device model.\nThe autodetection may not find your device.")
                .setNegativeButton("See ALL models", new ShowAllModelsListener(this));
    }

    final void showDialog() {
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // CONTINUE starts disabled; ModelSelectedListener enables it once a model at a position
        // above 0 is picked.
        setConfirmEnabled(false);
    }

    final Builder buildCompleteListDialog() {
        return buildChoiceDialog(fullModels, "Complete supported list",
                "Choose your device model or click NOT LISTED button if you don't find it.")
                .setNegativeButton("NOT LISTED :-(", new NotListedClickListener(this));
    }

    private Builder buildChoiceDialog(DeviceSelector deviceSelector, String dialogTitle, String explanation) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ScrollView layout = (ScrollView) inflater.inflate(R.layout.dialog_choose_device, null);

        // Both adapters start from the selector's lists; BrandSelectedListener later clears and
        // refills the model adapter.
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, deviceSelector.getBrands());
        ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, deviceSelector.getModels());

        TextView text = (TextView) layout.findViewById(R.id.device_selection_explanation);
        TextView tech = (TextView) layout.findViewById(R.id.device_technical_name);
        Spinner brandSpinner = (Spinner) layout.findViewById(R.id.device_choice_brand_spinner);
        Spinner modelSpinner = (Spinner) layout.findViewById(R.id.device_choice_model_spinner);
        Spinner backupChoice = (Spinner) layout.findViewById(R.id.device_selection_backup_type_spinner);

        text.setText(explanation);

        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setOnItemSelectedListener(new BrandSelectedListener(this, deviceSelector, modelAdapter));
        modelSpinner.setAdapter(modelAdapter);
        modelSpinner.setOnItemSelectedListener(new ModelSelectedListener(this, deviceSelector, tech));
        // Preselects the stored backup type; ContinueClickListener reads the position back when
        // CONTINUE is clicked.
        backupChoice.setSelection(options.getSelectedBackupIndex());

        DialogTitleView dialogTitleView = new DialogTitleView(activity.getLayoutInflater(), dialogTitle, R.drawable.sidebar_device);

        // The dialog can't be cancelled, so it closes only through CONTINUE or the negative button
        // each builder adds.
        return new AlertDialog.Builder(activity)
                .setCustomTitle(dialogTitleView.getView())
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("CONTINUE", new ContinueClickListener(this, deviceSelector, backupChoice));
    }

    /**
     * Appends without clearing, so callers clear the adapter first.
     */
    void fillAdapter(ArrayAdapter<String> adapter, List<String> items) {
        for (String item : items) {
            adapter.add(item);
        }
    }

    static void fillAdapterStatic(DeviceDetectionTask detector, ArrayAdapter adapter, List list) {
        detector.fillAdapter(adapter, list);
    }

    /**
     * Stores the device's identity fields, then writes the partition layout on its own thread, so
     * unlocking and launching the main activity don't wait for it.
     */
    void saveDevice(DeviceProperties deviceProperties) {
        prefs.setDeviceType(deviceProperties.getId());
        prefs.setTechnicalName(deviceProperties.getTechnicalName());
        prefs.setNandroidName(deviceProperties.getTechnicalNameNandroid());
        prefs.setCommercialName(deviceProperties.getCommercialName());
        prefs.setBrandName(deviceProperties.getBrand());
        Thread partitionApplier = new Thread(new PartitionLayoutApplier(this, deviceProperties));
        partitionApplier.start();
        ActivityLocker.lockActivity(activity, false);
        launchMainActivity();
    }

    static void saveDeviceStatic(DeviceDetectionTask detector, DeviceProperties deviceProperties) {
        detector.saveDevice(deviceProperties);
    }

    private void launchMainActivity() {
        try {
            // Sleeps half a second on the calling thread, which is the UI thread when a dialog
            // button calls saveDevice; any exception is ignored.
            Thread.sleep(500);

            MainActivity.handleIntentAction(null);

        } catch (Exception e) {
        }
    }

    public static void showNotRootedDialog(final Activity activity) {
        new Builder(activity)
                .setTitle("Device not rooted")
                .setMessage("Your device is not rooted.\n\nThis application needs a rooted device.")
                .setPositiveButton("More info", new RootInfoClickListener(activity))
                .setNegativeButton("Quit", new QuitClickListener(activity))
                .show();
    }

    private void showNoInternetDialog() {
        new Builder(activity)
                .setTitle("Internet needed")
                .setMessage("Device detection needs Internet." +
                        "\n\nRetry when you will be connected.")
                .setNegativeButton("EXIT", new ExitClickListener(this)).show();
    }

    /**
     * Returns true only when busybox was missing and installing it succeeded; it returns false
     * both when busybox is already present and when the install fails.
     */
    public static boolean installBusyboxIfMissing(Context appContext) {
        appContext = appContext.getApplicationContext();
        return !BackupPaths.isBusyboxInstalled(appContext) &&
                BackupPaths.installBusybox(appContext);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


}
