/*
 * Send button listener: each click starts a new SendCommentTask, so repeated clicks post separate
 * requests.
 */
package unnamed;

import android.view.View;

class SendCommentClickListener implements View.OnClickListener {

    final CommentsFragment fragment;

    SendCommentClickListener(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new SendCommentTask(this).execute();
    }
}
