package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;
import unnamed.BackupPaths;
import unnamed.DevicePreferences;
import unnamed.LinkHelper;
import unnamed.MainFragmentNavigator;
import unnamed.MenuAdapter;

/**
 * The app's start: MainActivity with its Singleton application, as the phone starts it the first
 * time, with the app's server stand-in running: root check, busybox, the device choice (the first
 * listed model is chosen), then the Backup screen with the side menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

    @Test
    public void firstStartChoosesTheDeviceThenShowsTheBackupScreenWithTheSideMenu() throws Exception {
        AppServer server = ShellTest.startServer();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppRun.waitUntil("the device choice", 60000, () -> {
                ShellTest.runStartedServices();
                return ShellTest.wizard() != null;
            });
            AlertDialog wizard = ShellTest.wizard();
            Spinner brands = wizard.findViewById(R.id.device_choice_brand_spinner);
            final Spinner models = wizard.findViewById(R.id.device_choice_model_spinner);
            brands.setSelection(1);
            AppRun.waitUntil("the brand's models", 5000, () -> models.getCount() > 1);
            models.setSelection(1);
            final Button ok = wizard.getButton(AlertDialog.BUTTON_POSITIVE);
            AppRun.waitUntil("CONTINUE", 5000, ok::isEnabled);
            TextView technical = wizard.findViewById(R.id.device_technical_name);
            String label = "" + ((TextView) ((ViewGroup) technical.getParent()).getChildAt(0)).getText() + technical.getText();
            assertEquals("(acme_one)", label);
            ok.performClick();

            final DevicePreferences prefs = new DevicePreferences(activity);
            final File layout = new File(BackupPaths.getPartitionLayoutPath(activity));
            AppRun.waitUntil("the Backup screen, the device's layout and id", 60000, () -> {
                ShellTest.runStartedServices();
                return MainFragmentNavigator.getMainFragment(activity) instanceof LinkHelper
                        && layout.length() > 0 && !prefs.isDeviceIdUnset();
            });
            AppRun.screenshot(activity, "MainActivity");

            assertEquals("Acme One", prefs.getCommercialName());
            assertEquals(1, prefs.getDeviceType());
            // the server's record of the device carries the choice
            JsonObject device = server.devices().get(prefs.getDeviceIdLong());
            assertEquals("Acme One", device.get("commercialName").getAsString());
            assertEquals("acme_one", device.get("technicalName").getAsString());
            assertEquals(1, device.get("deviceTypeId").getAsInt());
            MenuAdapter menu = MainActivity.getAdapter(activity);
            assertEquals(ActionChoice.values().length, menu.getCount());
            assertEquals(9, menu.getCount());
            assertTrue(activity.getTitle().toString().contains("Backup"));
        } finally {
            server.stop();
        }
    }
}
