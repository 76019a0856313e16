/*
 * Base for titled dialogs: the subclass is on the bus only between onResume and onPause, and it
 * unregisters before super.onPause runs.
 */
package unnamed;

import android.app.DialogFragment;

/**
 * Base of the dialogs: a title, and the bus handlers of the subclass registered while resumed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract String getTitle();

    @Override
    public void onResume() {
        super.onResume();
        BusHolder.getBus().register(this);
    }

    @Override
    public void onPause() {
        BusHolder.getBus().unregister(this);
        super.onPause();
    }
}
