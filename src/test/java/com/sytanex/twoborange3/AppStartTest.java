package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.DevicePreferences;
import unnamed.LinkHelper;
import unnamed.MainFragmentNavigator;
import unnamed.MenuAdapter;

/** The app's start: MainActivity with its Singleton application, as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

    @Test
    public void startsOnTheBackupScreenWithTheSideMenu() throws Exception {
        new DevicePreferences(RuntimeEnvironment.getApplication()).setDeviceId(7L);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppRun.waitUntil("the Backup screen", 20000,
                () -> MainFragmentNavigator.getMainFragment(activity) instanceof LinkHelper);
        AppRun.screenshot(activity, "MainActivity");

        MenuAdapter menu = MainActivity.getAdapter(activity);
        assertEquals(ActionChoice.values().length, menu.getCount());
        assertEquals(9, menu.getCount());
        assertTrue(activity.getTitle().toString().contains("Backup"));
    }
}
