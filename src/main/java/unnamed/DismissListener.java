/*
 * Dialog button handler for the zip compression selector that closes the dialog without storing
 * any compression level.
 */
package unnamed;

import android.content.DialogInterface;

import com.sytanex.twoborange3.Fragment.Preference.ZipCompressionSelector;

public class DismissListener implements DialogInterface.OnClickListener {

    final ZipCompressionSelector selector;

    public DismissListener(ZipCompressionSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
