package unnamed;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;

/**
 * Keeps the GCM registration ID. The static flags are shared by all instances.
 */
public class GcmRegistrationManager {

    private Context context;
    private DevicePreferences devicePreferences;

    private String registrationId;

    public static boolean registrationPending = true;
    public static boolean registrationAllowed = true;

    public GcmRegistrationManager(Context context) {
        this.context = context.getApplicationContext();
        devicePreferences = new DevicePreferences(this.context);
        registrationId = GCMRegistrar.getRegistrationId(this.context);
    }

    // blocks for up to 15 seconds while waiting for the GCM registration
    public void register(){
        // Cleared first, so canUseGcm returns false from now on unless the flag is set back.
        registrationAllowed = false;

        if (registrationId.equals("")) {
            // register the device on the GCM server
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            long start = Calendar.getInstance().getTimeInMillis();
            long limit = start + 15000; // we wait 15 seconds max.
            // Spins until registrationPending is cleared elsewhere or the 15 seconds have passed.
            while(registrationPending && limit > Calendar.getInstance().getTimeInMillis() ) {
            }

            // Set back so the next registration waits again.
            registrationPending = true;

            registrationId = GCMRegistrar.getRegistrationId(context);
            if (registrationId.equals("")) {
                // With "TEMP" stored, later calls skip registration.
                registrationId = "TEMP";
            }
        }
    }

    // No registration before the device type is chosen, so the server learns the chosen device.
    public boolean canUseGcm(){
        return registrationAllowed && ! devicePreferences.isRegisteredOnGcm() && devicePreferences.getDeviceType() != -1;
    }
}
