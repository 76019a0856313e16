/*
 * Turns a package into file download tasks and runs them on a background thread. startDownload
 * blocks on the package's link lookup and writes the script and file list into the package's
 * backup directory. It then queues one task list per package and starts the service, which starts
 * a worker thread. The queue and the current task are static, shared by the static entry points,
 * the worker and the notification receiver. processQueue drains whole packages in order, saves and
 * re-registers each finished one, and on the first failure drops everything left.
 */
package com.sytanex.twoborange3.Services.Download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.common.collect.Lists;
import com.sytanex.twoborange3.EnumPkg.CheckFileResult;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.LinkArray;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;
import com.sytanex.twoborange3.Network.API.Download.ServerLink;
import com.sytanex.twoborange3.Network.API.Packages.RegisterListOfInstalledPackage;
import com.sytanex.twoborange3.Services.Base.BaseService;
import com.sytanex.twoborange3.Services.ScriptExecution.ScriptShellService;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperForPackages;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;

import unnamed.PackageDatabase;
import unnamed.PackageDownloadTask;
import unnamed.PackageChangedEvent;
import unnamed.DownloadRecord;
import unnamed.DownloadPriorityRunnable;
import unnamed.DownloadDirectoryTask;
import unnamed.DownloadCanceledNotification;
import unnamed.DownloadFailedNotification;
import unnamed.InstallNotification;
import unnamed.DownloadProgressNotification;
import unnamed.BusHolder;
import unnamed.BackupHelper;
import unnamed.Md5Utils;
import unnamed.WakeLockManager;
import unnamed.PackageLinkTask;

public class DownloadService extends BaseService {

    /**
     * One worker per service instance, replaced only when it is missing or has finished.
     */
    private Thread worker;

    /**
     * Each element holds every task for one package. The queue stays null until the first enqueue,
     * so restartService does nothing before then.
     */
    private static Queue<List<PackageDownloadTask>> pendingDownloads = null;
    /**
     * Set for each task as processQueue reaches it; the notification receiver reads it to cancel
     * the running download.
     */
    private static PackageDownloadTask currentDownload;

    public static PackageDownloadTask getCurrentDownload() {
        return currentDownload;
    }

    /**
     * Starts the service only once something has been queued at least once.
     */
    private static void restartService(final Context context) {
        if (pendingDownloads != null)
            context.startService(new Intent(context, DownloadService.class));
    }

    private static void enqueue(final List<PackageDownloadTask> newDownloads) {
        if (pendingDownloads == null)
            DownloadService.pendingDownloads = new LinkedList<List<PackageDownloadTask>>();
        pendingDownloads.add(newDownloads);
    }

    /**
     * The link lookup is awaited with get(), so the caller blocks until it finishes. An
     * interrupted or failed lookup leaves linkArray null, and then nothing is written, queued or
     * posted.
     */
    public static void startDownload(final Context context, final PackageObject packageObject) {
        List<PackageDownloadTask> listForThisPackage = new ArrayList<PackageDownloadTask>();
        final BackupHelper helper = new BackupHelper(context, packageObject.getID());

        helper.ensureBackupDir();

        //Retrieve the package links
        LinkArray linkArray = null;
        try {
            linkArray = new PackageLinkTask(packageObject, context).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (linkArray != null) {

            // An empty command means no script file is written for this package.
            if (!linkArray.getCommand().equals("")) {
                //The package has a command to execute, write it to the package dir
                BackupHelper.writeFile(helper.getScriptPath(), linkArray.getCommand(), false);
            }
            List<DownloadRecord> downloads = Lists.newArrayList();
            if (linkArray.getFiles().length > 0) {

                // Each file adds one record and one or two tasks: its source, plus its patch when
                // it has one. For example, three files with one patch give three records and four
                // tasks.
                for (final ServerLink file : linkArray.getFiles()) {
                    final String path = helper.getBackupDir() + file.getSourceName();
                    DownloadRecord downloadRecord = new DownloadRecord(
                            file.getName(),
                            file.getSourceName(),
                            file.getSourceSize(),
                            file.getSourceMD5(),
                            file.isUnzip());
                    listForThisPackage.add(
                            new PackageDownloadTask(
                                    path,
                                    file.getSourceURL(),
                                    file.getSourceMD5(),
                                    file.getSourceSize(),
                                    packageObject
                            )
                    );
                    // The record gains the patch name, target size and both checksums, so the
                    // written file list describes the patched result.
                    if (file.hasPatch()) {
                        downloadRecord.setDetails(file.getPatchName(), file.getTargetSize(), file.getPatchMD5(), file.getTargetMD5());
                        final String pathToPatch = helper.getBackupDir() + file.getPatchName();
                        listForThisPackage.add(
                                new PackageDownloadTask(
                                        pathToPatch,
                                        file.getPatchURL(),
                                        file.getPatchMD5(),
                                        file.getSizePatch(),
                                        packageObject
                                )
                        );
                    }
                    downloads.add(downloadRecord);
                }
            }

            // The file list is written even when there are no files; it is then an empty list.
            final String fileListJson = DownloadRecord.toJson(downloads);

            BackupHelper.writeFile(helper.getFileListPath(), fileListJson, false);

            // With nothing to download, listeners are told at once that the package changed, and
            // the service is not started.
            if (linkArray.getFiles().length > 0) {
                enqueue(listForThisPackage);
                restartService(context);
            } else
                BusHolder.getBus().post(new PackageChangedEvent(packageObject));
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the worker is alive starts nothing new. The live worker takes later
        // jobs from the shared queue.
        if (worker == null || !worker.isAlive()) {
            WakeLockManager.acquireLocks(getApplicationContext());
            worker = new Thread(new DownloadPriorityRunnable(this));
            worker.start();
        }
        // The service is not restarted if killed. The static queue exists only in memory, so
        // pending jobs are gone if the process dies.
        return START_NOT_STICKY;
    }

    /**
     * Public static entry to processQueue, which is private.
     */
    public static void runQueue(DownloadService downloadService) {
        downloadService.processQueue();
    }

    private void processQueue() {
        // Runs until the shared queue is empty, taking one package's task list at a time.
        while (!pendingDownloads.isEmpty()) {
            final List<PackageDownloadTask> job = pendingDownloads.poll();
            PackageObject packageObject = null;
            try {
                for (final PackageDownloadTask task : job) {
                    // Thread.interrupted clears the flag and ends only this package's task loop.
                    // The package is still saved below, and the outer loop then takes the next
                    // job.
                    if (Thread.interrupted()) {
                        break;
                    }
                    currentDownload = task;
                    new DownloadProgressNotification(getApplication(), currentDownload.getPackageObject().getName());
                    packageObject = currentDownload.getPackageObject();
                    final File downloadedFile = new File(currentDownload.getPath());
                    // A file already on disk with a matching MD5 is skipped, so a repeated start
                    // does not fetch it again. Only freshly downloaded files mark the package as
                    // integrity-checked.
                    if (!Md5Utils.verifyMd5(currentDownload.getMd5(), downloadedFile))                {
                        final Boolean success = (Boolean) currentDownload.execute(getApplication());
                        // Both a failed transfer and a bad checksum are turned into
                        // ConnectException, so one handler below aborts the whole queue.
                        if (!success) {
                            throw new ConnectException("Download process failed");
                        }
                        if (!Md5Utils.verifyMd5(currentDownload.getMd5(), downloadedFile))                        {
                            throw new ConnectException("MD5 check failed");
                        }
                        packageObject.setCheckfile(CheckFileResult.integrityOk);
                    }
                }
                // packageObject stays null only when the job had no tasks or was interrupted
                // before its first task.
                if (packageObject != null) {
                    // The install notification appears only for the last package in the queue.
                    if (pendingDownloads.size() == 0) {
                        new InstallNotification(getApplication(), packageObject).update();
                    }
                    PackageDatabase.getInstance(getApplicationContext()).savePackage(packageObject);
                    // A registration failure is swallowed, so saving and the change event still
                    // happen.
                    try {
                        new RegisterListOfInstalledPackage().execute(getApplicationContext());
                    } catch (ConnectException e) {
                        //we do not treat the exception here because we should not interrupt the global download process
                    }
                    BusHolder.getBus().post(new PackageChangedEvent(packageObject));
                }
            } catch (final ConnectException ce) {
                // One failure drops every pending package. The failure is reported for the package
                // being downloaded, and the loop stops.
                pendingDownloads.clear();
                reportFailure(packageObject, ce.getLocalizedMessage());
                break;
            }
        }
        // stopped once the queue is done, not after its first job
        stopSelf();
    }


    /**
     * Deletes the package's whole backup directory, including files that already passed their
     * checks, so the next attempt starts from nothing.
     */
    private void reportFailure(PackageObject packageObject, String message) {
        new DownloadFailedNotification(getApplication()).setMessage(message).update();
        new BackupHelper(getApplication(), packageObject.getID()).deleteBackupDir();
    }

    @Override
    public void onDestroy() {
        // The interrupt is seen by processQueue at its next task check and by any code in the task
        // that tests the flag.
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        WakeLockManager.releaseLocks();
        super.onDestroy();
    }

    /*
     * Receiver to handle the click on notification button
     */
    public static class InternalNotifBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action code comes from an int extra. The default -1 matches no case, so intents
            // without it are ignored.
            switch (intent.getIntExtra("this is the action key", -1)) {
                // Cancels the running task if there is one and starts a DownloadDirectoryTask
                // thread. The canceled notification is shown even when nothing was running.
                case 8344:
                    if (DownloadService.getCurrentDownload() != null) {
                        //Cancel the current download
                        DownloadService.getCurrentDownload().cancel();
                        new Thread(new DownloadDirectoryTask(this)).start();
                    }
                    new DownloadCanceledNotification(context).update();
                    break;
                // startDownload blocks on the link lookup, here on the receiver's thread, before
                // queuing the package.
                case 8346:
                    final PackageObject packageObject = (PackageObject) intent.getSerializableExtra("this is the package object");
                    DownloadService.startDownload(context, packageObject);
                    break;
                // Runs the package's after-install commands through ScriptShellService.
                case 8345:
                    final PackageObject toExecuteAfterInstall = (PackageObject) intent.getSerializableExtra("this is the package object");
                    ScriptShellService.start(context, new ToExecuteWrapperForPackages(toExecuteAfterInstall));
                    break;
            }
        }
    }
}
