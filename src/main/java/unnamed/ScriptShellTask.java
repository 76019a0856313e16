package unnamed;

import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;

public class ScriptShellTask implements Runnable {
    final ScriptShellService service;

    public ScriptShellTask(final ScriptShellService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // run the script at the lowest thread priority
        android.os.Process.setThreadPriority(19);
        // Runs on the thread whose priority was just lowered, so the script competes less with
        // other work.
        ScriptShellService.runScript(this.service, this.service.getApplicationContext(), ScriptShellService.getToExecute(this.service));
    }
}
