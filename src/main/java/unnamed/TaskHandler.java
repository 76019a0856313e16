package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ModernAsyncTask;

public class TaskHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a TaskHolder. Code 1 passes only the first result, code 2 the whole
        // array, and any other code is ignored.
        TaskHolder holder = (TaskHolder) msg.obj;
        switch (msg.what) {
            case 1:
                ModernAsyncTask.a(holder.task, holder.results[0]);
                break;
            case 2:
                holder.task.a(holder.results);
                break;
        }
    }
}
