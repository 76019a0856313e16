/*
 * When the reset dialog is confirmed, clears the first-run flags and restarts the current activity
 * by finishing it and starting its own intent again.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

class ResetClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    ResetClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new FirstRunPreferences(fragment.getActivity()).resetFlags();
        // The intent is read before finish so the same screen is launched again.
        final Intent intent = fragment.getActivity().getIntent();
        fragment.getActivity().finish();
        fragment.startActivity(intent);
    }
}
