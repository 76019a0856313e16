/*
 * On the compression dialog's confirm button, reads the spinner's selected position, converts it
 * to a level with ZipCompressionSelector.levelValueOf, stores it in the selector's compression
 * preferences, and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.sytanex.twoborange3.Fragment.Preference.ZipCompressionSelector;

public class ZipSpinnerListener implements DialogInterface.OnClickListener {

    final ZipCompressionSelector selector;
    private final Spinner spinner;

    public ZipSpinnerListener(ZipCompressionSelector selector, Spinner spinner) {
        this.selector = selector;
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int position = spinner.getSelectedItemPosition();
        // The position is passed unchanged, so the spinner entries must follow the order that
        // levelValueOf expects.
        ZipCompressionSelector.getCompressionPreferences(selector).setCompressionLevel(ZipCompressionSelector.levelValueOf(selector, position));
        dialog.dismiss();
    }
}
