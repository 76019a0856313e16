/*
 * Holds one FTPClient and its login settings. connect logs in when not yet connected, sets binary
 * mode and the passive or active data mode, and restarts a command log file. upload connects,
 * changes into the upload directory, stores one file and disconnects. removeStaleFiles clears the
 * whole tree under the root, and testConnection reports the connect and path checks as a message
 * string. A progress listener given at construction is attached on each connect.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * Wraps one FTPClient connection. Uploads go under remotePrefix; cleanup works under rootPath.
 */
public class FtpSession
{
    private Context context;
    private final FTPClient ftpClient;
    private final String host;
    private String password;
    private final boolean passiveMode;
    private final int port;
    private CopyStreamListener progressListener;
    private PrintCommandListener commandLog;
    private PrintWriter commandLogWriter;
    private String remotePrefix;
    private String rootPath;
    private String user;

    public FtpSession(final Context context, final CopyStreamListener progressListener, final String host, final int port, final String login, final String password, final boolean anonymous, final String rootPath, final boolean passiveMode) {
        this.remotePrefix = "";
        this.ftpClient = new FTPClient();
        this.ftpClient.setBufferSize(131072);
        // 12 s; commons-net counts the timeout in milliseconds
        this.ftpClient.setDefaultTimeout(12000);
        this.host = host;
        this.port = port;
        this.user = (anonymous ? "anonymous" : login);
        this.password = (anonymous ? "anonymous" : password);
        this.rootPath = rootPath;
        // Uploads start in rootPath; addRemotePath extends this prefix, while cleanup and the
        // connection test keep using rootPath.
        this.remotePrefix = this.rootPath;
        this.passiveMode = passiveMode;
        this.context = context.getApplicationContext();
        this.progressListener = progressListener;
    }

    public UploadResult connect() throws IOException {
        if (this.progressListener != null) {
            this.ftpClient.setCopyStreamListener(this.progressListener);
        }
        final File logFile = BackupHelper.getLogFile(this.context);
        // Each connect starts a fresh command log in place of the previous one, which is closed.
        if (this.commandLog != null) {
            this.ftpClient.removeProtocolCommandListener(this.commandLog);
            this.commandLogWriter.close();
        }
        if (logFile.exists()) {
            logFile.delete();
        }
        this.commandLogWriter = new PrintWriter(new FileOutputStream(logFile));
        this.commandLog = new PrintCommandListener(this.commandLogWriter, false);
        this.ftpClient.addProtocolCommandListener(this.commandLog);
        // An existing connection is reused as is, with no second login, and the file type and data
        // mode already set stay in place.
        if (!this.ftpClient.isConnected()) {
            this.ftpClient.connect(this.host, this.port);
            // A non-positive reply disconnects and reports refusal; the returned failure has retry
            // count 1.
            if (!FTPReply.isPositiveCompletion(this.ftpClient.getReplyCode())) {
                this.ftpClient.disconnect();
                return new UploadResult("FTP server refused connection.", 0);
            }
            if (!this.ftpClient.login(this.user, this.password)) {
                this.ftpClient.logout();
                return new UploadResult("FTP error on Login credentials.", 0);
            }
            // Binary mode keeps the backup bytes unchanged in transfer; the data mode follows the
            // passiveMode setting.
            this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            if (this.passiveMode) {
                this.ftpClient.enterLocalPassiveMode();
            }
            else {
                this.ftpClient.enterLocalActiveMode();
            }
        }
        return new UploadResult();
    }

    public void removeStaleFiles() throws IOException {
        // Creates the root if it is missing and moves into it before listing.
        this.ensureDirectory(this.rootPath);
        // index 0 collects directories, index 1 collects files
        final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        list.add(new ArrayList<String>());
        list.add(new ArrayList<String>());
        final ArrayList<ArrayList<String>> collected = this.collectFiles(list, this.rootPath, "");
        // Files are deleted before any directory, so each directory is empty by the time it is
        // removed; the results of the delete calls are not checked.
        for (final String s : collected.get(1)) {
            this.ftpClient.deleteFile(s);
        }
        // Directories are collected parents first; they are removed children first.
        Collections.reverse(collected.get(0));
        for (final String s : collected.get(0)) {
            this.ftpClient.removeDirectory(s);
        }
    }

    /**
     * Walks the tree depth first, adding directory paths to list index 0 and file paths to index
     * 1, and returns the same list it was given. The folder is path joined with child by a single
     * slash: "/backup/" or "/backup" with child "old" both give "/backup/old". An empty or null
     * listing adds nothing. A path equal to rootPath is never recorded, so the root survives
     * cleanup.
     */
    private ArrayList<ArrayList<String>> collectFiles(final ArrayList<ArrayList<String>> list, final String path, final String child) throws IOException {
        String folder = path;
        if (!child.equals("")) {
            folder += ((folder.charAt(folder.length() - 1) == '/') ? "" : "/");
            folder += child;
        }
        final FTPFile[] listFiles = this.ftpClient.listFiles(folder);
        if (listFiles != null && listFiles.length > 0) {
            for (final FTPFile ftpFile : listFiles) {
                final String name = ftpFile.getName();
                if (!name.equals(".") && !name.equals("..")) {
                    final String childPath = folder + ((folder.charAt(folder.length() - 1) == '/') ? "" : "/") + name;
                    if (ftpFile.isDirectory()) {
                        if (!childPath.equals(this.rootPath)) {
                            list.get(0).add(childPath);
                        }
                        // Recursion passes the current folder and the entry's name, so the next
                        // level rebuilds the same childPath as its folder.
                        this.collectFiles(list, folder, name);
                    }
                    else {
                        list.get(1).add(childPath);
                    }
                }
            }
            return list;
        }
        return list;
    }

    public void disconnect() {
        try {
            if (this.ftpClient != null) {
                // abort stops any transfer in progress before the connection is closed; an
                // IOException from either call is only printed.
                this.ftpClient.abort();
                if (this.ftpClient.isConnected()) {
                    this.ftpClient.disconnect();
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void ensureDirectory(final String path) throws IOException {
        // If the change fails, one directory is created and entered; neither result is checked, so
        // a failure shows up in later calls.
        if (!this.ftpClient.changeWorkingDirectory(path)) {
            this.ftpClient.makeDirectory(path);
            this.ftpClient.changeWorkingDirectory(path);
        }
    }

    public UploadResult upload(final File file) throws IOException {
        final UploadResult connectResult = this.connect();
        UploadResult uploadResult;
        if (connectResult.isSuccess()) {
            // The file is stored under its own name in the remotePrefix directory, which is
            // created if needed.
            this.ensureDirectory(this.remotePrefix);
            final InputStream inputStream = new FileInputStream(file);
            final boolean stored;
            try {
                stored = this.ftpClient.storeFile(file.getName(), inputStream);
            }
            finally {
                inputStream.close();
            }
            // A refused store fails with the server's reply.
            uploadResult = stored ? new UploadResult()
                    : new UploadResult("FTP server refused the file " + file.getName() + ": " + this.ftpClient.getReplyString().trim(), 0);
            // Every upload that got connected ends the connection; the next upload reconnects.
            this.ftpClient.disconnect();
        }
        else {
            uploadResult = connectResult;
        }
        return uploadResult;
    }

    public void addRemotePath(String remotePath) {
        // A missing trailing slash is added, so a later path goes below this one.
        if (remotePath.charAt(remotePath.length() - 1) != '/') {
            remotePath = remotePath + "/";
        }
        this.remotePrefix += remotePath;
    }

    public String testConnection() {
        String message = "FTP login test failed";
        try {
            final UploadResult connectResult = this.connect();
            // Success needs a good connect, a live connection and a working change into rootPath;
            // the connection is closed afterwards in every case that gets this far.
            final boolean connected = connectResult.isSuccess() && this.ftpClient.isConnected();
            final boolean pathFound = connected && this.ftpClient.changeWorkingDirectory(this.rootPath);
            this.ftpClient.disconnect();
            // A refused connection or login is reported with connect's own message.
            message = connected && pathFound ? "FTP connection test success"
                    : message + " " + (connected ? "Path detection failed" : connectResult.isSuccess() ? "Connection failed" : connectResult.getMessage());
        }
        catch (IOException ex) {
            // An exception message replaces the default only when it is non-empty, so a test that
            // throws without text still reads "FTP login test failed".
            if (!TextUtils.isEmpty(ex.getLocalizedMessage())) {
                message = ex.getLocalizedMessage();
            }
        }
        catch (IllegalStateException ex) {
            if (!TextUtils.isEmpty(ex.getLocalizedMessage())) {
                message = ex.getLocalizedMessage();
            }
        }
        return message;
    }
}
