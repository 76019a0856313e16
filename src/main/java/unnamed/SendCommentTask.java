/*
 * Posts the comment box text for the fragment's package. onPreExecute reads the text on the UI
 * thread before doInBackground sends it, so the background step touches no views. onPostExecute
 * then shows an error, a prompt for empty text, or a confirmation.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.EditText;

import com.sytanex.twoborange3.R;

import java.net.ConnectException;

class SendCommentTask extends AsyncTask<Void, Void, Void> {

    String comment;
    EditText commentInput;
    final SendCommentClickListener parent;
    /**
     * Set only by a ConnectException in doInBackground and read in onCommentSent afterwards.
     */
    private boolean failed;

    SendCommentTask(SendCommentClickListener parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Empty text sends nothing and is not a failure, so onCommentSent shows the "No
            // comment to send?" alert.
            if (comment.length() != 0) {    //check empty comment
                final PostCommentRequest request = new PostCommentRequest(comment, parent.fragment.packageObject.getID());
                request.execute(parent.fragment.getActivity());
            }
        } catch (ConnectException e) {
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onCommentSent(aVoid);
    }


    @Override
    protected void onPreExecute() {
        // The input is found through the activity, so the comments layout must be attached when
        // the task starts.
        commentInput = (EditText) parent.fragment.getActivity().findViewById(R.id.fragmentCommentTextToSend);
        comment = commentInput.getText().toString();
    }

    protected void onCommentSent(Void aVoid) {
        if (parent.fragment.getActivity() != null && failed) {
            // the text stays in the input, to be sent again
            AlertDialogHelper.create(parent.fragment.getActivity(), "Your comment could not be posted.", AlertStyles.ERROR).show();
        } else if (parent.fragment.getActivity() != null) {
            // Empty text gets an ALERT prompt and posted text a CONFIRM; in both cases the box is
            // cleared and the keyboard hidden.
            String message = (comment.length() == 0) ? "No comment to send?" : "Your comment has been posted.";
            AlertStyles alertStyle = (comment.length() == 0) ? AlertStyles.ALERT : AlertStyles.CONFIRM;
            AlertDialogHelper.create(parent.fragment.getActivity(), message, alertStyle).show();
            commentInput.setText("");
            //hide the keyboards
            ActivityLocker.hideKeyboard(parent.fragment.getActivity(), commentInput);
            //restore the infinite scrolling listener
            parent.fragment.getListView().setOnScrollListener(parent.fragment);
        }
    }
}
