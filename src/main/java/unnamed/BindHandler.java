/*
 * Turns a BIND_PREFERENCES message into a call to the settings fragment's bindPreferenceScreen, on
 * the looper of the thread that built the handler; other message codes do nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class BindHandler extends Handler {

    final SettingsFragment fragment;

    BindHandler(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case SettingsFragment.BIND_PREFERENCES:
                fragment.bindPreferenceScreen();
                break;
        }
    }
}
