package unnamed;

import android.content.Context;
import android.view.View;

import com.sytanex.twoborange3.R;

/**
 * Design provide color name, this class provides them in a centralized way.
 *
 */
public class ColorLabels {
    private Context context;
    private boolean highlighted;

    /**
     * Constructor.
     *
     * @param context     Android context
     * @param highlighted if it's true the color highlighted is selected, 
     * oterwise another color is provided.
     */
    public ColorLabels(Context context, boolean highlighted) {
        this.context = context;
        this.highlighted = highlighted;
    }

    /**
     * Returns the text from Android resources found with its id.
     *
     * @param textId The resource id
     * @return The text loaded
     */
    private String getResourceText(int textId) {
        return context.getResources().getString(textId);
    }

    /**
     * Returns the name of the color selected thanks to highlighted private value.
     *
     * @return String of the color name
     */
    public String getColorName() {
        return getResourceText(pickColorRes());
    }

    /**
     * Check if the selected color is clear gray.
     *
     * @return True if it's the case
     */
    public boolean isClearGray() {
        // So this is true only when not highlighted.
        return pickColorRes() == R.color.clear_gray;
    }

    /**
     * Returns the color resource selected thanks to the private value highlighted.
     *
     * @return Color Resource (whose data type is integer)
     */
    private int pickColorRes() {
        // Highlighted picks middle gray, otherwise clear gray; getAltColorName returns the other
        // of the two.
        return highlighted ? R.color.middle_gray : R.color.clear_gray;
    }

    /**
     * Provides the name of the color dark gray.
     *
     * @return The name of the dark gray
     */
    public String getDarkGrayName() {
        return getResourceText(R.color.dark_gray);
    }

    /**
     * Returns orange when highlighted, dark gray otherwise.
     *
     * @return Accent Color resource
     */
    public int getAccentColorRes() {
        // Returns a resource id, not a color value; resolve it through the resources before use.
        return highlighted ? R.color.orange : R.color.dark_gray;
    }

    public String getAltColorName() {
        // Inverse of pickColorRes: clear gray when highlighted, middle gray otherwise.
        return getResourceText(highlighted ? R.color.clear_gray : R.color.middle_gray);
    }

    /**
     * Efficient shortcut to disable a set of views instead of applying each time a call to the
     * setEnabled() method.
     *
     * @param views View to disable/enable
     * @param enabled Whether or not enable them
     */
    public static void setViewsEnabled(View[] views, boolean enabled) {
        // A null array or a null element throws NullPointerException; an empty array changes
        // nothing.
        for (View v : views)
            v.setEnabled(enabled);
    }
}
