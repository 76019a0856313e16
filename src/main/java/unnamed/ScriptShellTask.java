package unnamed;

import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBase;

public class ScriptShellTask implements Runnable {
    final ScriptShellService service;
    // the command of the start that queued this task, not of a later start
    private final ToExecuteWrapperBase toExecute;

    public ScriptShellTask(final ScriptShellService service) {
        this.service = service;
        this.toExecute = ScriptShellService.getToExecute(service);
    }

    @Override
    public void run() {
        // run the script at the lowest thread priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        // Runs on the thread whose priority was just lowered, so the script competes less with
        // other work.
        ScriptShellService.runScript(this.service, this.service.getApplicationContext(), this.toExecute);
    }
}
