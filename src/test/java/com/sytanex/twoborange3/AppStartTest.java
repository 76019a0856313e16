/*
 * Drives the app's first start and two of its custom list widgets under Robolectric with native
 * graphics on a 360 by 640 dp screen. The first test starts the app's server through ShellTest,
 * lets the activity run its start jobs while ShellTest runs the services it started, walks the
 * device choice dialog and then checks the saved preferences, the server's device record and the
 * side menu. The second test draws the menu list and a list with a pinned header into 200 by 200
 * bitmaps and reads single pixels.
 */
package com.sytanex.twoborange3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.MainActivity;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.UI.Widgets.ListViewWithHeadSection;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;
import unnamed.BackupPaths;
import unnamed.DevicePreferences;
import unnamed.BackupFragment;
import unnamed.MainFragmentNavigator;
import unnamed.MenuAdapter;
import unnamed.ShadowListView;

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
        // The server has to run before the activity starts so that the start jobs can reach it;
        // the finally block stops it even when an assertion fails.
        AppServer server = ShellTest.startServer();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each round lets ShellTest run the services started so far, then checks whether the
            // device choice dialog is up, since the start jobs run as services that Robolectric
            // would not run on its own.
            AppRun.waitUntil("the device choice", 60000, () -> {
                ShellTest.runStartedServices();
                return ShellTest.wizard() != null;
            });
            AlertDialog wizard = ShellTest.wizard();
            Spinner brands = wizard.findViewById(R.id.device_choice_brand_spinner);
            final Spinner models = wizard.findViewById(R.id.device_choice_model_spinner);
            // Index 1 passes over position 0 of the brand list; the models spinner fills only
            // afterwards, so the test waits until it holds more than one entry before picking
            // index 1 there.
            brands.setSelection(1);
            AppRun.waitUntil("the brand's models", 5000, () -> models.getCount() > 1);
            models.setSelection(1);
            final Button ok = wizard.getButton(AlertDialog.BUTTON_POSITIVE);
            // The positive button is polled until it is enabled rather than taken as ready right
            // after the model is picked.
            AppRun.waitUntil("CONTINUE", 5000, ok::isEnabled);
            TextView technical = wizard.findViewById(R.id.device_technical_name);
            // Joins the text of the first child of the technical name's parent with the technical
            // name itself, so the assertion covers the whole label as it reads on screen.
            String label = "" + ((TextView) ((ViewGroup) technical.getParent()).getChildAt(0)).getText() + technical.getText();
            assertEquals("(acme_one)", label);
            ok.performClick();

            final DevicePreferences prefs = new DevicePreferences(activity);
            final File layout = new File(BackupPaths.getPartitionLayoutPath(activity));
            // The three signs arrive separately and asynchronously, so one condition waits for
            // all: the Backup fragment on screen, a partition layout file that is no longer empty
            // and a device id stored in the preferences.
            AppRun.waitUntil("the Backup screen, the device's layout and id", 60000, () -> {
                ShellTest.runStartedServices();
                return MainFragmentNavigator.getMainFragment(activity) instanceof BackupFragment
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
            // Together with the line above, this pins the menu to one row per ActionChoice and
            // that count to 9, so a new choice breaks the test on purpose.
            assertEquals(9, menu.getCount());
            assertTrue(activity.getTitle().toString().contains("Backup"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void sideMenuListDrawsItsShadowsAndAPinnedHeaderStaysDrawnOverAScrolledList() throws Exception {
        // A plain Activity serves only as the context for the widgets built here.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // the side menu's list with a shadow on each edge: each edge darkens, the middle stays clear
        ShadowListView menu = new ShadowListView(a);
        menu.setTopShadow(true);
        menu.setRightShadow(true);
        menu.setBottomShadow(true);
        menu.setLeftShadow(true);
        Bitmap shadows = draw(menu);
        // Each point lies on one edge of the 200 by 200 bitmap at half its width or height, for
        // example (0, 100) on the left edge; each must carry alpha 0x60 while the centre (100,
        // 100) stays fully transparent.
        for (int[] p : new int[][]{{0, 100}, {199, 100}, {100, 0}, {100, 199}}) {
            assertEquals(0x60, Color.alpha(shadows.getPixel(p[0], p[1])));
        }
        assertEquals(0, Color.alpha(shadows.getPixel(100, 100)));

        // a list with a pinned header: the header is drawn at the top, also once the list scrolls
        ListViewWithHeadSection list = new ListViewWithHeadSection(a);
        TextView header = new TextView(a);
        header.setBackgroundColor(Color.RED);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        list.setPinnedHeaderView(header);
        String[] rows = new String[50];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows));
        // The first draw lays the list out with its rows before the scroll, so setSelection has
        // rows to move.
        draw(list);
        list.setSelection(30);
        Bitmap scrolled = draw(list);
        assertEquals(30, list.getFirstVisiblePosition());
        // Pixel (100, 10) lies inside the 20 px header, so red there shows the header drawn over
        // row 30 after the scroll.
        assertEquals(Color.RED, scrolled.getPixel(100, 10));
    }

    /**
     * Measures and lays the view out at exactly 200 by 200 before drawing, because a view that was
     * never measured has zero size and would draw nothing.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
