package unnamed;

import android.support.v4.content.ModernAsyncTask;

public class TaskHolder<Data> {

	ModernAsyncTask task;
	Data[] results;

}
