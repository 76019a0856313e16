/*
 * Base for the main screens. onResume sets the action bar title and registers the subclass on the
 * bus, and onPause unregisters it before super, so bus handlers run only while the screen is
 * resumed.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the main screens: a title for the action bar, an optional background colour, and the
 * bus handlers of the subclass registered while it is resumed.
 */
public abstract class BaseFragment extends Fragment {
    private int baseColor;

    public abstract String getTitle();

    /**
     * The resource id is stored so that onViewCreated can apply it when the view doesn't exist
     * yet; 0 means no colour.
     */
    protected void setBaseColor(int colorRes) {
        baseColor = colorRes;
        if (getView() != null) {
            getView().setBackgroundResource(colorRes);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (baseColor != 0) {
            view.setBackgroundResource(baseColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarHelper.setActivityTitle(getTitle(), getActivity());
        BusHolder.getBus().register(this);
    }

    @Override
    public void onPause() {
        BusHolder.getBus().unregister(this);
        super.onPause();
    }
}
