package unnamed;

import android.content.DialogInterface;

class CancelListenerAlt implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
