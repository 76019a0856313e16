/*
 * Runs a shell command wrapper in a dialog that shows its output. The dialog has a start state
 * (START and Cancel), a running state (Stop and Hide) and a finished state (Close). START starts
 * ScriptShellService and calls startExecution. Output arrives as ExecutionEvent posts on the Otto
 * bus through updateScreen, and an event marked done calls onFinished. The fragment is retained:
 * after rotation onCreateDialog builds a new dialog, and onResume restores the running or finished
 * view from the service status or the log file.
 */
package unnamed;

import com.squareup.otto.Subscribe;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBase;

import java.io.File;

public class ScriptExecutionDialog extends BaseDialogFragment {

    private static String WRAPPER_ARG_KEY = "key of the wrapper to execute shell commands";
    ToExecuteWrapperBase wrapper;
    AlertDialog dialog;
    private DialogTitleView progressHeader;
    private EditText outputView;
    /**
     * Only startExecution sets it, to true. ScriptStartListener reads it to refuse a second start,
     * and onResume uses it to tell a run that ended from one never started.
     */
    boolean running = false;
    /**
     * Created once per fragment, so retained instances keep the same listeners across rotation.
     */
    View.OnClickListener stopClickListener = new ScriptStopListener(this);
    View.OnClickListener hideClickListener = new ScriptHideListener(this);
    View.OnClickListener startClickListener = new ScriptStartListener(this);

    public static void show(Activity activity, ToExecuteWrapperBase wrapper) {
        // Nothing is shown while the activity finishes or a visible executor dialog exists. A
        // hidden one with the same tag is removed so the new one replaces it.
        if (activity.isFinishing() || isExecutorShown(activity)) {
            return;
        }
        Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog script executor");
        if (prev != null) {
            activity.getFragmentManager().beginTransaction().remove(prev).commit();
        }
        Bundle args = new Bundle();
        // Checked only after any previous dialog has already been removed.
        if (wrapper == null) {
            throw new NullPointerException("Fragment initialized without wrapper.");
        }
        args.putSerializable(WRAPPER_ARG_KEY, wrapper);
        ScriptExecutionDialog fragment = new ScriptExecutionDialog();
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "dialog script executor");
    }

    public static boolean isExecutorShown(Activity activity) {
        Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog script executor");
        // isVisible needs the fragment to be added and shown, so a hidden instance counts as not
        // shown.
        return prev != null && prev.isVisible();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps wrapper and running across rotation; onCreateDialog builds
        // the dialog again for the new activity, and onResume brings back its running or finished
        // state.
        setRetainInstance(true);
        // load arguments from building
        Bundle args = getArguments();
        if (args != null) {
            wrapper = (ToExecuteWrapperBase) args.getSerializable(WRAPPER_ARG_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 1 - reuse the existing dialog only if it belongs to this activity: one built for an
        // activity that is gone would be shown through that activity's dead window
        if (dialog != null && dialog.getOwnerActivity() == getActivity()) {
            return dialog;
        }

        // 2 - Edit text
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View editTextView = inflater.inflate(R.layout.shell_styled_view, null);
        // The cast requires the layout's root to be an EditText.
        outputView = (EditText) editTextView;
        //styled background for the shell output
        outputView.setText(wrapper.getDialogPresentation());
        // Not focusable, so the output cannot be edited.
        outputView.setFocusable(false);
        outputView.setFocusableInTouchMode(false);
        editTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 3 - Title

        progressHeader = new DialogTitleView(getActivity().getLayoutInflater(), wrapper.getDialogTitle(), R.drawable.sidebar_config);

        // 4 - Dialog builder

        dialog = new AlertDialog.Builder(getActivity()).setView(editTextView).setCustomTitle(progressHeader.getView()).setPositiveButton("START", null).setNegativeButton("Cancel", null).create();

        //we override the button listener to avoid instant dismiss
        dialog.setOnShowListener(new ScriptDialogShowListener(this));

        // Set on the window attributes before the dialog is returned and shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;

    }

    @Override
    public void onDestroyView() {
        // On rotation the dialog is dismissed with its activity; its dismiss message would come
        // after the new activity's start and remove this retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If any of the three services runs, the dialog returns to the running state with a
        // Zipping or Uploading line; when both run, Uploading wins because it is set last. If none
        // runs but running is set, the run ended while paused, so the log file text is shown and
        // the finished state is applied. Otherwise the start state stays.
        Context context = getActivity().getApplicationContext();
        boolean scriptRunning = ServiceStatus.isScriptServiceRunning(context);
        boolean zipRunning = ServiceStatus.isZipperServiceRunning(context);
        boolean cloudRunning = ServiceStatus.isCloudServiceRunning(context);
        if (scriptRunning || zipRunning || cloudRunning) {
            if (zipRunning) {
                outputView.setText("\nZipping...\n");
            }
            if (cloudRunning) {
                outputView.setText("\nUploading...\n");
            }
            startExecution();
        } else if (running) {
            File log = new File(BackupHelper.getLogFilePath(getActivity().getApplicationContext()));
            String out = BackupHelper.readFileText(log);
            outputView.setText(out);
            onFinished();
        }
    }

    //switch the dialog to the running state (stop and hide buttons)
    final void startExecution() {
        progressHeader.setProgressVisible(true);
        running = true;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Stop");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(stopClickListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("Hide");

        final int deactivatedColor = getResources().getColor(R.color.clear_gray);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(deactivatedColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(deactivatedColor);
        if (new BackupOptions(getActivity()).isKeepScreenOnEnabled()) {
            WakeLockManager.keepScreenOn(getActivity());
        }
    }

    /**
     * Replaces the output with a stop notice and posts BackupDeletedEvent on the main thread;
     * ScriptStopListener then sends the stop requests.
     */
    final void onStopped() {
        outputView.setText("Process stopped by the user.");
        BusHolder.getBus().postToMain(new BackupDeletedEvent());
    }

    /**
     * Dismisses without asking any service to stop.
     */
    final void onHide() {
        dialog.dismiss();
        BusHolder.getBus().postToMain(new BackupDeletedEvent());
    }

    /**
     * Called for a done event and from onResume. It hides the progress indicator and shows a
     * confirmation. Only Close remains, and the end is signalled only if that option is on.
     */
    private void onFinished() {
        progressHeader.setProgressVisible(false);
        AlertDialogHelper.create(getActivity(), "Execution is finished", AlertStyles.CONFIRM).show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("Close");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        if (new BackupOptions(getActivity()).isSignalEndEnabled()) {
            ActivityLocker.signalEnd(getActivity());
        }
    }

    /**
     * The cursor moves to the last character, so text of length 12 selects index 11 and the view
     * scrolls to the end. Empty text skips this, since index -1 is out of range.
     */
    private void setOutput(String text) {
        outputView.setText(text);
        if (text.length() > 0) {
            outputView.setSelection(text.length() - 1);
        }
    }

    @Override
    public String getTitle() {
        return "Execution";
    }

    @Subscribe
    public void updateScreen(ExecutionEvent event) {
        // The first event switches to the running state if START was not used to get there.
        if (!running) {
            startExecution();
        }
        // outputView is null until onCreateDialog has run.
        if (outputView != null) {
            setOutput(event.getText());
        }
        // onFinished builds dialogs from the activity, so a done event without one leaves the
        // running state.
        if (event.isDone() && getActivity() != null) {
            onFinished();
        }
    }

    @Subscribe
    public void dismissDialog(DismissDialogEvent event) {
        // Dismissing only a shown dialog makes repeated events harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
