package unnamed;

import android.os.FileObserver;

/**
 * Any watched event on the folder notifies the loader. It reloads if started, or remembers the
 * change for the next start.
 */
class FolderObserver extends FileObserver 
{
	final FolderLoader loader;
	
	FolderObserver(FolderLoader loaderLocal, String path, int mask)
	{
		super(path, mask);
		loader = loaderLocal;
	}

	@Override
	public void onEvent(int event, String path) 
	{
		loader.onContentChanged();
	}
}
