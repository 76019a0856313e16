package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.FileObserver;

import java.io.File;
import java.util.List;

/**
 * Loads the folder listing off the main thread. A FileObserver marks content changed so the next
 * start reloads.
 */
public class FolderLoader extends AsyncTaskLoader<List<File>> 
{
	private String path;
	private List<File> files;
	private FileObserver observer;

	public FolderLoader(Context context, String path) 
	{
		super(context);
		this.path = path;
	}

	@Override
	public List<File> loadInBackground() 
	{	
		return loadFolder();
	}
	
	public List<File> loadFolder() 
	{
		return FolderListing.listFolders(getContext(), path);
	}
	
	@Override
	public void deliverResult(List<File> folders) 
	{
		setResult(folders);
	}
	
	/**
	 * A result arriving after reset is discarded. Otherwise it is cached and delivered only while
	 * started. A replaced list releases resources; the observer keeps watching until reset.
	 */
	public void setResult(List<File> folders) 
	{
		if (isReset()) 
		{
			releaseResources(folders);
			return;
		}

		List<File> oldFolders = files;
		files = folders;

		if (isStarted()) 
		{
			super.deliverResult(folders);
		}

		if (oldFolders != null && oldFolders != folders) 
		{
			releaseResources(oldFolders);
		}
	}
	
	@Override
	protected void onStartLoading() 
	{
		// Redeliver the cached list at once, then reload if a change was seen while stopped or
		// nothing is cached yet.
		if (files != null)
		{
			setResult(files);
		}
		
		// Only one observer per loader. Calling startWatching again on the same observer is
		// allowed.
		if (observer == null) 
		{
			observer = new FolderObserver(this, path, FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
		}
		
		observer.startWatching();

		if (takeContentChanged() || files == null) 
		{
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}

	@Override
	public void onCanceled(List<File> folders) 
	{
		cancelResult(folders);
	}
	
	public void cancelResult(List<File> folders)
	{
		super.onCanceled(folders);
		releaseResources(folders);
	}
	
	@Override
	protected void onReset()
	{
		// Reset = stop + drop cache + stop watching. The next start forces a fresh load because
		// files becomes null, and makes a new observer.
		onStopLoading();

		if (files != null) 
		{
			releaseResources(files);
			files = null;
		}

		if (observer != null)
		{
			observer.stopWatching();
			observer = null;
		}
	}

	protected void releaseResources(List<File> folders) 
	{
		// A list of files holds nothing to release.
	}
}
