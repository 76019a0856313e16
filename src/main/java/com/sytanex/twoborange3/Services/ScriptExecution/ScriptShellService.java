/*
 * Runs a wrapper's shell commands in an sh or su process on a single-thread executor and streams
 * the output to the wrapper and the event bus. start puts the wrapper into an intent. handleIntent
 * stores it, queues a ScriptShellTask and puts the service in the foreground with the wrapper's
 * notification. executeScript runs runBefore, writes each command to the shell's input, and reads
 * the merged output one character at a time, logging whole lines and publishing rate-limited
 * progress. It then records the exit code, publishes the final output, runs runAfter and stops the
 * service. A stop event on the bus sets a flag and interrupts the executor. The last published
 * event is kept so that new subscribers get it at once.
 */
package com.sytanex.twoborange3.Services.ScriptExecution;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.util.concurrent.RateLimiter;
import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.Services.Base.BaseService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBackup;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperBase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import unnamed.ExecutionEvent;
import unnamed.IntentBundleChecker;
import unnamed.MessageBundles;
import unnamed.ScriptShellTask;
import unnamed.ValueHolder;
import unnamed.BusHolder;
import unnamed.FormatUtils;
import unnamed.DeviceInfo;
import unnamed.CleaningMemoryNotification;
import unnamed.ScriptErrorNotification;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

/**
 * Executes sh script
 */
public class ScriptShellService extends BaseService {

    /**
     * Single thread, so queued scripts run one at a time. It is recreated only after full
     * termination.
     */
    private ExecutorService executor;


    /**
     * Written by the bus handler and read on the executor thread. It is never reset, so once set
     * this instance skips every later script.
     */
    private volatile boolean stopRequested = false;

    /**
     * Three permits per second: at most three intermediate progress updates per second, while the
     * final update always passes.
     */
    private RateLimiter rateLimiter = RateLimiter.create(3.0);
    /**
     * Overwritten by every start intent that carries a wrapper.
     */
    private ToExecuteWrapperBase toExecute;
    /**
     * Last event posted to the bus, returned by the producer below.
     */
    private ExecutionEvent outputEvent;

    public static ToExecuteWrapperBase getToExecute(ScriptShellService scriptShellService) {
        return scriptShellService.toExecute;
    }

    public static void start(Context context, ToExecuteWrapperBase toExecute) {
        Intent intent = createIntent(context, toExecute);
        context.startService(intent);
    }

    public static Intent createIntent(Context context, ToExecuteWrapperBase toExecute) {
        Intent intent = new Intent(context, ScriptShellService.class);
        intent.putExtra("the key to get the listener with preexecute commands", toExecute);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return Service.START_NOT_STICKY;
    }

    /**
     * A null intent, or one without the wrapper extra, is ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("the key to get the listener with preexecute commands")) {

                toExecute = (ToExecuteWrapperBase)extras.getSerializable("the key to get the listener with preexecute commands");

                // && binds tighter than ||, so a new executor is made only when none exists or the
                // old one is both shut down and terminated.
                if (executor == null || executor.isShutdown() && executor.isTerminated())
                    executor = Executors.newSingleThreadExecutor();
                // An executor still shutting down makes this false. The wrapper is then stored,
                // but nothing is queued and the service does not go to the foreground.
                if (!executor.isShutdown() || executor.isTerminated()) {
                    executor.execute(new ScriptShellTask(this));
                    startForeground(toExecute.getNotif(getApplicationContext()).getNotificationId(), toExecute.getNotif(getApplicationContext()).buildNotification());
                }
            }
        }
    }

    public static void runScript(ScriptShellService scriptShellService, Context context, ToExecuteWrapperBase toExecute) {
        scriptShellService.executeScript(context, toExecute);
    }

    /**
     * run the command
     */
    private void executeScript(Context context, ToExecuteWrapperBase toExecuteListener) {

        // The stop flag is checked before and after the preparation steps. A stop during runBefore
        // or getCommands cancels the notification without starting a process.
        if (!isStopRequested()
                && toExecuteListener != null) {

            String beforeMessage = toExecuteListener.getBeforeMessage();

            final StringBuilder sb = new StringBuilder();

            sb.append(beforeMessage);
            publishOutput(false, sb.toString(), toExecuteListener);
            toExecuteListener.runBefore(context);
            String[] commands = toExecuteListener.getCommands(context);

            if (isStopRequested()) {
                toExecuteListener.getNotif(context).cancel();
                return;
            }
            Process process = null;
            DataOutputStream toProcess = null;
            InputStreamReader fromProcess = null;
            try {
                boolean executeAsRoot = toExecuteListener.asRoot();

                // su runs the commands as root, sh does not. Merging stderr into stdout lets one
                // reader see both in order.
                ProcessBuilder pb = new ProcessBuilder(executeAsRoot ? "su" : "sh");
                pb.redirectErrorStream(true);
                process = pb.start();

                // record the process id so the process can be killed later
                attachPid(process, toExecuteListener);

                toProcess = new DataOutputStream(process.getOutputStream());
                fromProcess = new InputStreamReader(process.getInputStream());

                String exitCommand = "exit";
                ArrayList<String> allCommands = new ArrayList<String>(Arrays.asList(commands));
                // The shell only ends after an exit. Without it, the output read below would never
                // reach end of stream. For example, {"ls","cd /"} gains "exit", while {"exit 1"}
                // is left as is.
                if (!(allCommands.get(allCommands.size() - 1)).startsWith(exitCommand))
                    allCommands.add(exitCommand);

                String beginLogTemplate = "Log done on " + getResources().getString(R.string.app_name) + " (v" + DeviceInfo.getAppVersionName(context) + ")\n";
                toExecuteListener.logCommand(context, beginLogTemplate);
                toExecuteListener.logCommand(context, FormatUtils.joinListWithNewlines(allCommands) + "\n\n");

                // Every command, including the exit, is written before any output is read, with a
                // 50 ms pause after each.
                for (final String command : allCommands) {
                    toProcess.writeBytes(command + "\n");
                    toProcess.flush();
                    Thread.sleep(50);
                }

                final BufferedReader stdoutReader = new BufferedReader(fromProcess);

                // Returns once the stream ends, which is after the shell has run the exit.
                readOutput(stdoutReader, sb, toExecuteListener);

                process.waitFor();
            } catch (final Exception e) {
                // Any failure, including one from attachPid, goes to the wrapper as the text of
                // its cause when one exists.
                toExecuteListener.stopExecution((e.getCause() != null ? e.getCause() : e).toString());
            } finally {
                try {
                    if (toProcess != null) {
                        IOUtils.closeQuietly(toProcess);
                    }
                    if (fromProcess != null) {
                        IOUtils.closeQuietly(fromProcess);
                    }
                    if (process != null) {
                        // exitValue throws if the process has not ended yet. That exception is
                        // swallowed below, and then no exit code is set.
                        process.destroy();
                        Thread.sleep(50);
                        toExecuteListener.setExitCode(sb.toString(), process.exitValue());
                    }
                } catch (Exception e) {
                    // errors while closing the process are ignored
                }
                // A last pass skips the rate limit, so the complete output is always published.
                publishOutput(true, sb.toString(), toExecuteListener);
                // After a stop, runAfter is skipped and only the notification is cancelled.
                if (isStopRequested()) {
                    toExecuteListener.getNotif(context).cancel();
                    return;
                }
                toExecuteListener.runAfter(context);
                stopSelf();
            }
        }
    }

    /**
     * Tests if the service was asked to stop, in this case the service stops itself
     *
     * @return true if the current process should stop, false otherwise
     */
    private boolean isStopRequested() {
        // Has a side effect: asking while the flag is set also stops the service.
        if (stopRequested) {
            stopSelf();
        }
        return stopRequested;
    }

    /**
     * Reads the process's private pid field by reflection, trying "pid" and then "id". If neither
     * exists, no kill PID is set. An access failure propagates and aborts the script.
     */
    private void attachPid(Process process, ToExecuteWrapperBase toExecuteListener) throws IllegalAccessException {
        Field pidField;
        Class execClass = process.getClass();
        pidField = null;
        try {
            pidField = execClass.getDeclaredField("pid");
        } catch (NoSuchFieldException e) {
            try {
                pidField = execClass.getDeclaredField("id");
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (pidField != null) {
            pidField.setAccessible(true);
            toExecuteListener.setKillPID((Integer) pidField.get(process));
        }
    }

    /**
     * Reads the output of the process.
     *
     * @param reader the BufferedReader to read from
     * @param sb     the StringBuilder to append to
     * @throws IOException if an IO exception occurs
     */
    private void readOutput(final BufferedReader reader, StringBuilder sb, ToExecuteWrapperBase toExecuteListener) throws IOException {
        int ch;

        // Thread.interrupted clears the flag. An interrupt before reading ends the run without
        // reading any output.
        if (!Thread.interrupted()) {
            boolean wasBackSpace = false;
            int lastLineLength = 0;

            // the char cast never yields -1, the end of the stream shows up as '\uffff' below
            while ((ch = (char) reader.read()) != -1) {

                // Checked for every character, so shutdownNow from a stop request ends reading
                // between characters.
                if (Thread.interrupted()) {
                    toExecuteListener.stopExecution("Execution stopped by User - RF.");
                    toExecuteListener.getNotif(getApplicationContext()).cancel();
                    return;
                }

                // End of stream appears as this value after the char cast. It appends an end
                // marker and leaves the loop.
                if (ch == (char) 65535) {
                    sb.append("\n--- END ---\n");
                    break;
                }

                // Backspace, character 8, is never appended; it removes the previous character
                // instead.
                if (ch != 8) {// backspace
                    sb.append((char) ch);
                }

                // Output is published at each newline and at the first backspace of a run. For
                // example, "50%" followed by three backspaces publishes once, before the first
                // backspace.
                if (ch == 8 || ch == 10) {

                    if (!wasBackSpace) {
                        publishOutput(false, sb.toString(), toExecuteListener);
                    }

                    if (ch == 8)// backspace
                        sb.setLength(sb.length() - 1);

                    // Logs everything since the last logged position as one line. For example,
                    // with lastLineLength 0 and sb "ok\n", it logs "ok\n" and moves lastLineLength
                    // to 3.
                    if (ch == 10 && sb.length() > lastLineLength) {
                        String line = sb.substring(lastLineLength, sb.length());
                        lastLineLength = sb.length();
                        toExecuteListener.logCommand(getApplicationContext(), line);
                    }
                }

                wasBackSpace = ch == 8;
            }
            return;
        }
        toExecuteListener.stopExecution("Execution stopped by User - RF.");
    }

    /**
     * To stop the current job
     *
     * @param event the stop request
     */
    @Subscribe
    public void onStopRequest(ValueHolder event) {

        // Always shows the cleaning notification and stops the service. shutdownNow interrupts the
        // running task, which readOutput sees. The value carried by the event is shown as the
        // error message.
        new CleaningMemoryNotification(this.getApplicationContext()).update();

        stopRequested = true;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            //Warn the user that the task has been stopped
            new ScriptErrorNotification(this.getApplicationContext(), event.getValue()).update();
        } else {
            // When no executor is running, only the wrapper's notification is cleared and the user
            // is told that nothing was running.
            if (toExecute != null && toExecute.getNotif(getApplicationContext()) != null)
                toExecute.getNotif(getApplicationContext()).cancel();
            new ScriptErrorNotification(getApplication(), "Already stopped.").update();
        }
        stopSelf();
    }

    @Produce
    public ExecutionEvent updateScreenWhenNoMoreDataReceived() {
        return this.outputEvent;
    }

    /**
     * Posts an event and can wait/eat event to avoid too regular updates
     *
     * @param lastPass must be set to "true" if it's the last time the event can be posted (end of task)
     * @param event    string to post through the event
     */
    private void publishOutput(boolean lastPass, String event, ToExecuteWrapperBase toExecuteListener) {
        //publish output only if not saturated (no more than 3 pps)
        if (lastPass || rateLimiter.tryAcquire()) {
            toExecuteListener.publishProgress(getApplicationContext(), event);
            outputEvent = new ExecutionEvent(lastPass, event) ;
            BusHolder.getBus().post(outputEvent);
        }
    }

    @Override
    public void onDestroy() {
        // shutdown does not interrupt a running script; only queued work is refused.
        executor.shutdown();
        new CleaningMemoryNotification(this.getApplicationContext()).cancel();
        // Passing true also removes the foreground notification.
        stopForeground(true);
        if (toExecute != null && toExecute.getNotif(getApplicationContext()) != null) {
            toExecute.getNotif(getApplicationContext()).cancel();
            toExecute = null;
        }
        super.onDestroy();
    }

    /**
     * Starts a backup for every broadcast it receives, except a Locale fire-setting broadcast
     * whose intent or bundle fails the checks.
     */
    public static class AlarmProxy extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A Locale/Tasker fire starts the backup only with this plug-in's own setting.
            if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())
                    && (IntentBundleChecker.isIntentCorrupted(intent)
                    || !MessageBundles.isValidMessage(intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")))) {
                // A corrupted intent or an invalid bundle ends here without a backup; other
                // actions go straight to the backup.
                return;
            }
            ToExecuteWrapperBackup.startBackup(context);
        }

    }

}
