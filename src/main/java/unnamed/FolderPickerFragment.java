/*
 * List fragment that browses folders. A FolderLoader built for currentPath fills the adapter, and
 * each click updates currentPath and asks the hosting FileChooserActivity to navigate. The
 * listing's leading "." and ".." entries act as jumps to the filesystem root and to the parent
 * folder. A long press hands the entry to the activity for a delete confirmation.
 */
package unnamed;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.Activities.Other.FolderSelection.FileChooserActivity;

import java.io.File;
import java.util.List;

public class FolderPickerFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<File>> {
	private FolderAdapter adapter;
	/**
	 * Folder being shown. It is set in onCreate and updated on each click before navigation.
	 */
	String currentPath;

	public static FolderPickerFragment newInstance(String path_) {
		FolderPickerFragment fragment = new FolderPickerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("path", path_);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new FolderAdapter(getActivity());
		// Without arguments the picker starts at the external storage root.
		if(getArguments()!=null)
			currentPath = getArguments().getString("path");
		else
			currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setListAdapter(adapter);
        ActivityLocker.lock(Singleton.getView(), false, "Loading...");
        getListView().setLongClickable(true);
        getListView().setOnItemLongClickListener(new FolderLongClickListener(this));
        // onCreateLoader reads currentPath, so onCreate must have set it before this call.
        getLoaderManager().initLoader(0, null, this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		ListAnimations.applyEntranceAnimation(getListView());
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		FolderAdapter currentAdapter = (FolderAdapter)l.getAdapter();
		File folderSelected;
		if (currentAdapter != null) 
		{
			File clickedFile = currentAdapter.getItem(position);
			if(clickedFile.getPath().equals("..")) 
			{
				// At "/" getParentFile would give null, so ".." stays at the root. Elsewhere,
				// "/sdcard/DCIM" becomes "/sdcard".
				if(currentPath.equals("/")) 
				{
					folderSelected = new File(currentPath); 
				} 
				else 
				{
					folderSelected = new File(currentPath).getParentFile();
				}
				currentPath = folderSelected.getAbsolutePath();
				((FileChooserActivity)getActivity()).navigateTo(folderSelected);
			}
			else if(clickedFile.getPath().equals(".")) 
			{
				// The "." entry jumps to the filesystem root instead of reloading the current
				// folder.
				currentPath = "/";
				((FileChooserActivity)getActivity()).navigateTo(new File("/"));
			} else {
				currentPath = clickedFile.getAbsolutePath();
				((FileChooserActivity)getActivity()).navigateTo(clickedFile);
			}
		}
	}

	@Override
	public Loader<List<File>> onCreateLoader(int id, Bundle args) {
		return new FolderLoader(getActivity(), currentPath);
	}

	public void onFolderLoaded(Loader<List<File>> loader, List<File> folders) {
		adapter.setItems(folders);
		// Only a resumed fragment updates the shared view's lock message.
		if (isResumed()) {
			ActivityLocker.lock(Singleton.getView(), false, "No more folders.");
		}
	}

	@Override
	public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
		onFolderLoaded(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<List<File>> loader) {		
		// Drops the adapter's items when the loader's data is no longer valid.
		adapter.clear();
	}

	@Override
	public String getTitle() {
		return "Folder picker";
	}
}
