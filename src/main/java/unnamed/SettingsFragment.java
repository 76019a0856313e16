/*
 * Shows preferences from an XML resource inside a list fragment by driving hidden
 * PreferenceManager methods through reflection. onCreate builds the manager, inflates the resource
 * into a screen, hands that screen to the manager, and reports it to the host activity. Binding
 * the screen to the ListView goes through BindHandler messages, so it runs after the list view
 * exists. Stop, destroy and activity-result events reach the manager by the same reflective route,
 * and any reflection failure is printed and skipped.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SettingsFragment extends BaseTitledListFragment {

    /**
     * Message code shared with BindHandler; scheduleBind keeps at most one such message queued.
     */
    static final int BIND_PREFERENCES = 0;
    /**
     * Created with the fragment, so binding runs on the looper of the thread that built it.
     */
    private final Handler handler = new BindHandler(SettingsFragment.this);
    private PreferenceManager preferenceManager;
    private int xmlResId;

    public static SettingsFragment newInstance(int resourceId) {
        final Bundle args = new Bundle();
        args.putInt("preference xml key", resourceId);
        final SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Queued rather than run now, because the list view exists only after this method returns.
        scheduleBind();
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or zero id falls back to the main preference resource.
        if (getArguments() != null && getArguments().getInt("preference xml key") != 0) {
            xmlResId = getArguments().getInt("preference xml key");
        } else {
            xmlResId = R.xml.preference_main;
        }
        // Must come before inflatePreferences, which calls methods on this manager.
        preferenceManager = createPreferenceManager();

        inflatePreferences(xmlResId);
        // Adds nothing if applyPreferenceScreen already queued a bind that has not run yet.
        scheduleBind();
        ((PreferenceScreenListener) getActivity()).onPreferenceScreenLoaded(retrievePreferenceScreen(), xmlResId);
    }

    @Override
    public void onStart() {
        super.onStart();
        ListAnimations.applyEntranceAnimation(getListView());
        getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        onListReady();
    }


    private void scheduleBind() {
        // hasMessages makes repeat calls collapse: onCreate queues one bind, and onCreateView
        // calling again before it runs adds none.
        if (!handler.hasMessages(BIND_PREFERENCES)) {
            handler.obtainMessage(BIND_PREFERENCES).sendToTarget();
        }
    }

    final void bindPreferenceScreen() {
        // A null screen, from failed reflection or no inflate yet, skips binding and leaves the
        // list hidden.
        final PreferenceScreen preferenceScreen = retrievePreferenceScreen();
        if (preferenceScreen != null) {
            try {
                // PreferenceScreen.bind sets the screen's adapter and item click handling on this
                // ListView.
                preferenceScreen.bind(getListView());
            } catch (final IllegalStateException e) {
                // the list may not be ready yet: wait and retry once
                try {
                    // The wait runs on the handler's thread and holds that thread for half a
                    // second.
                    Thread.sleep(500);
                } catch (final InterruptedException ex) {
                }
                try {
                    preferenceScreen.bind(getListView());
                } catch (final IllegalStateException ex) {
                }
            }
            // A ListFragment keeps its list hidden behind the progress view until told it is ready.
            setListShown(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Hidden method reached by reflection; a missing method or a null manager ends in the
            // catch and is only printed.
            final Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Same reflective forwarding for destroy, done after super.onDestroy.
            final Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current resource id in the saved state under the key "xml".
        outState.putInt("xml", xmlResId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes request code, result code and data on to the manager's hidden result
            // dispatcher.
            final Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a {@link PreferenceManager}.
     */
    private PreferenceManager createPreferenceManager() {
        PreferenceManager manager = null;
        try {
            // Hidden constructor taking an Activity and an int; on failure the manager stays null,
            // and each later reflective call on it fails into its own catch.
            final Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            manager = constructor.newInstance(getActivity(), 100);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return manager;
    }

    void applyPreferenceScreen(PreferenceScreen preferenceScreen) {
        try {
            final Method method = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            method.setAccessible(true);
            // The returned boolean reports whether the screen changed; only a change to a non-null
            // screen queues a new bind.
            final boolean changed = (Boolean) method.invoke(preferenceManager, preferenceScreen);
            if (changed && preferenceScreen != null) {
                scheduleBind();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves the default PreferenceScreen used by the PreferenceManager.
     */
    PreferenceScreen retrievePreferenceScreen() {
        PreferenceScreen preferenceScreen = null;
        try {
            final Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            // Null when reflection fails or no screen has been set yet.
            preferenceScreen = (PreferenceScreen) method.invoke(preferenceManager);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return preferenceScreen;
    }

    /**
     * Inflates the preferences using the PreferenceManager.
     *
     * @param xmlResId The xml resource id.
     */
    void inflatePreferences(int xmlResId) {
        try {
            final Method method = PreferenceManager.class.getDeclaredMethod(
                    "inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            method.setAccessible(true);
            // The current screen is passed as the root, and the result goes through
            // applyPreferenceScreen so a changed screen gets rebound.
            applyPreferenceScreen((PreferenceScreen) method.invoke(
                    preferenceManager, getActivity(), xmlResId, retrievePreferenceScreen()));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // MENU

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.preference_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the redetect item counts as handled; the reset item opens its dialog but still
        // returns false.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.MenuRedetect:
                new DeviceDetectionTask(getActivity()).execute();
                handled = true;
                break;
            case R.id.MenuErasePreference:
                showResetDialog();
                break;
        }
        return handled;
    }

    private void showResetDialog() {
        // The custom title carries the heading text and icon for the reset dialog.
        DialogTitleView titleView = new DialogTitleView(getActivity().getLayoutInflater(), "Reset preference", R.drawable.sidebar_config);
        @SuppressWarnings("deprecation")
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(titleView.getView())
                .setMessage("Do you want to reset your preference configuration and restart the application?")
                .setNegativeButton("Cancel", new ResetCancelListener(this))
                .setPositiveButton("RESET", new ResetClickListener(this))
                .create();
        // The animation is set on the window before show so that it applies when the dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    @Override
    public String getTitle() {
        return ActionChoice.preference.toText();
    }

}
