/*
 * Handles a long press on a folder entry by taking that entry from the picker's adapter and asking
 * the hosting FileChooserActivity to confirm deleting its absolute path.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

import java.io.File;

class FolderLongClickListener implements AdapterView.OnItemLongClickListener 
{
	final FolderPickerFragment folderPicker;
	FolderLongClickListener(FolderPickerFragment fragment)
	{
		folderPicker = fragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> list, View v, int position, long id) 
	{
		FolderAdapter longClickAdapter = (FolderAdapter)folderPicker.getListView().getAdapter();
		if(longClickAdapter !=null) 
		{
			File longClickTarget = longClickAdapter.getItem(position);
			// currentPath stays the folder being shown; only the dialog gets the long-pressed entry.
			((FileChooserActivity)folderPicker.getActivity()).confirmDeleteFolder(longClickTarget.getAbsolutePath());
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
