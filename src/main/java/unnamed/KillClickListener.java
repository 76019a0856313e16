/*
 * Kill button handler; each click starts a new thread running KillProcessTask for the row.
 */
package unnamed;

import android.view.View;

class KillClickListener implements View.OnClickListener {
    final TaskKillerRowHolder holder;

    KillClickListener(TaskKillerRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        new Thread(new KillProcessTask(this)).start();
    }
}
