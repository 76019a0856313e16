package unnamed;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Any watched event on the folder notifies the loader on the main thread. It reloads if started,
 * or remembers the change for the next start.
 */
class FolderObserver extends FileObserver 
{
	final FolderLoader loader;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	FolderObserver(FolderLoader loaderLocal, String path, int mask)
	{
		super(path, mask);
		loader = loaderLocal;
	}

	@Override
	public void onEvent(int event, String path) 
	{
		// Events come on the observer's own thread; the loader's state belongs to the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loader.onContentChanged();
			}
		});
	}
}
