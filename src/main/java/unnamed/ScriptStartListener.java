/*
 * START button listener: starts ScriptShellService with the dialog's wrapper and switches the
 * dialog to its running state.
 */
package unnamed;

import android.view.View;

import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;

class ScriptStartListener implements View.OnClickListener {

    final ScriptExecutionDialog fragment;

    ScriptStartListener(ScriptExecutionDialog fragmentExecutionDialog) {
        this.fragment = fragmentExecutionDialog;
    }

    @Override
    public void onClick(View v) {
        //the processus won't continue if there is already a service started
        if (fragment.running == false) {
            ScriptShellService.start(fragment.getActivity(), fragment.wrapper);
            fragment.startExecution();
        }
    }
}
