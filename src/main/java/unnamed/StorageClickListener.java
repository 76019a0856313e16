/*
 * On click it first clears the fragment's selection, then opens the storage list dialog on the
 * fragment's activity.
 */
package unnamed;

import android.view.View;

import com.sytanex.twoborange3.Fragment.Preference.ListStorageDialog;

class StorageClickListener implements View.OnClickListener {
    final BackupFragment fragment;
    StorageClickListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.clearSelection();
         new ListStorageDialog(fragment.getActivity(), null).showStorageDialog();
    }


}
