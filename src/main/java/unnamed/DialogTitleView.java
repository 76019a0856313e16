package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.UI.CustomFontsLoader;

/**
 * Dialog title loaded from a simple XML layout (through the LayoutInflater object), with easy access to
 * its elements.
 *
 */
public class DialogTitleView {

    private View view;
    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * Load the UI directly when creating the class, also binds some values.
     *
     * @param inflater  LayoutInflater
     * @param text      Text to display
     * @param imageID   ID of the image to display
     */
    public DialogTitleView(LayoutInflater inflater, String text, int imageID) {
        // Inflated without a parent, so the root's layout_ attributes are ignored until the dialog
        // attaches it.
        view = inflater.inflate(R.layout.dialog_title_view, null);

        titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(text);
        titleView.setTypeface(CustomFontsLoader.getTypeface(titleView.getContext(), 1));
        // Image on the left of the title at its intrinsic size; the zeros mean no image on the
        // other sides.
        titleView.setCompoundDrawablesWithIntrinsicBounds(imageID, 0, 0, 0);
        
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progressbar);
    }

    /**
     * To show or hide the loading cycle.
     *
     * @param visible Whether to show the loading cycle
     */
    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the bar's space, so the title does not shift when it toggles.
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the inflated title view.
     *
     * @return View
     */
    public View getView() {
        return view;
    }
}
