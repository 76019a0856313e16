/*
 * Reads backup options from the shared preference store and records which of three remote targets
 * is chosen, kept as one string under a single key. canBackup combines five checks into one
 * go/no-go answer: the target choice, the cloud-backup flag, the target's own setup check, the
 * charger rule and the network rule. isCloudConfigured builds a fresh preferences object for the
 * selected target on each call.
 */
package unnamed;

import android.content.Context;

public class BackupPreferences extends PreferencesStore {

    public BackupPreferences(Context context) {
        super(context);
    }

    public boolean isBackupToCloud() {
        return loadPreference("backup_cloud", Boolean.class);
    }

    public boolean isCleanCloudBackup() {
        return loadPreference("backup_clean_cloud", Boolean.class);
    }

    private boolean isWifiOnly() {
        return loadPreference("backup_wifi_only", Boolean.class);
    }

    private boolean isOnlyWhenPlugged(){
        return loadPreference("backup_plugged", Boolean.class);
    }

    public void selectGoogleCloud(){
        putPreference("type of selected cloud", "Google Cloud");
    }

    public void selectDropboxCloud(){
        putPreference("type of selected cloud", "Dropbox Cloud");
    }

    public void selectFtpCloud(){
        putPreference("type of selected cloud", "FTP Cloud");
    }

    /**
     * An unset key reads back as an empty string, so with nothing selected all three target checks
     * return false instead of failing.
     */
    public boolean isGoogleCloud(){
        return getTyped("type of selected cloud", String.class).equals("Google Cloud");
    }

    public boolean isDropboxCloud(){
        return getTyped("type of selected cloud", String.class).equals("Dropbox Cloud");
    }

    public boolean isFtpCloud(){
        return getTyped("type of selected cloud", String.class).equals("FTP Cloud");
    }

    public boolean isAnyCloudSelected(){
        return isDropboxCloud() || isGoogleCloud() || isFtpCloud();
    }

    public boolean isDeleteAfterSuccess() {
        return loadPreference("backup_delete_after_success", Boolean.class);
    }

    /**
     * With atLeastOneCloudRequired false, the cloud-backup flag is ignored, but a target must
     * still be selected and configured. For example, with the flag off, a configured target, a
     * charger and a network, this returns true only when the argument is false.
     */
    public boolean canBackup(boolean atLeastOneCloudRequired){
        boolean anyCloudSelected = isAnyCloudSelected();
        boolean cloudBackup = isBackupToCloud();
        boolean cloudConfigured = isCloudConfigured();
        boolean powerOk = isPowerOk();
        boolean networkOk = hasRequiredNetwork();

        return anyCloudSelected && (cloudBackup || ! atLeastOneCloudRequired) && cloudConfigured && powerOk && networkOk;
    }

    /**
     * With the Wi-Fi only option a connected Wi-Fi network is required,
     * otherwise any available connection is enough.
     */
    public boolean hasRequiredNetwork() {
        if (isWifiOnly()) {
            return NetworkUtils.isWifiConnected(getContext());
        }
        return !NetworkUtils.isOffline(getContext());
    }

    /**
     * True when the plugged-in option is off, or when it is on and the device reports being
     * plugged in.
     */
    public boolean isPowerOk(){
        return !isOnlyWhenPlugged() || (isOnlyWhenPlugged() && DeviceInfo.isPluggedIn(getContext()));
    }

    /**
     * Only the selected target's own check is consulted; with no selection the answer is false.
     */
    public boolean isCloudConfigured(){
        if (isDropboxCloud()){
            return new DropboxPreferences(getContext()).hasCredentials();
        } else if (isGoogleCloud()){
            return new GoogleCloudPreferences(getContext()).isLoggedIn();
        } else if (isFtpCloud()){
            return new FtpPreferences(getContext()).isConfigured();
        }
        return false;
    }
}
