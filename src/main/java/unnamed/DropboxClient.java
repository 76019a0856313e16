/*
 * Wraps a Dropbox API session for backups. It builds the session from stored tokens when present
 * and runs the two-step linking: startLinking, then finishLinking after the user returns. It
 * uploads files in chunks with limited retries to remoteFolder and empties the fixed backup root.
 * The chunked uploader of the latest upload is kept in a field so cancelUpload can abort it, and
 * failures come back as UploadResult values rather than exceptions.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import org.apache.commons.io.IOUtils;
import com.dropbox.client2.DropboxAPI.ChunkedUploader;

public class DropboxClient
{
    private static final Session.AccessType accessType;
    private final DropboxAPI<DropboxSession> api;
    private final Context context;
    /**
     * Starts at the fixed backup root and only grows, because each setRemoteFolder call appends to
     * it.
     */
    private String remoteFolder;
    private ChunkedUploader uploadSession;

    public DropboxClient(final Context context) {
        this.remoteFolder = "/2BOrange Backup/";
        this.context = context.getApplicationContext();
        this.api = new DropboxAPI<DropboxSession>(this.buildSession());
    }

    static {
        accessType = Session.AccessType.APP_FOLDER;
    }

    public void setRemoteFolder(String folder) {
        // Null or empty input is ignored. A trailing slash is added and the result is appended, so
        // "Daily" turns "/2BOrange Backup/" into "/2BOrange Backup/Daily/", and a second call
        // nests one level further.
        if (!TextUtils.isEmpty(folder)) {
            if (folder.charAt(folder.length() - 1) != '/') {
                folder = folder + "/";
            }
            this.remoteFolder += folder;
        }
    }

    /**
     * Finishes the authentication begun by startLinking and saves its tokens. Returns whether the
     * session is linked, even if finishing authentication threw.
     */
    public boolean finishLinking() {
        // A session is linked only once finishAuthentication has run, so it is not asked first.
        try {
            this.api.getSession().finishAuthentication();
            final AccessTokenPair accessTokenPair = this.api.getSession().getAccessTokenPair();
            new DropboxPreferences(this.context).saveCredentials(accessTokenPair.key, accessTokenPair.secret);
        }
        catch (IllegalStateException ex) {
            // authentication was not completed; the stored credentials stay as they are
        }
        return this.api.getSession().isLinked();
    }

    private DropboxSession buildSession() {
        final AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
        DropboxSession dropboxSession;
        // With saved credentials the session starts out holding their token pair, so no linking is
        // needed; otherwise it stays unlinked until startLinking and finishLinking run.
        if (new DropboxPreferences(this.context).hasCredentials()) {
            dropboxSession = new DropboxSession(appKeyPair, DropboxClient.accessType, new DropboxPreferences(this.context).getAccessTokenPair());
        }
        else {
            dropboxSession = new DropboxSession(appKeyPair, DropboxClient.accessType);
        }
        return dropboxSession;
    }

    public void startLinking() {
        // Authentication uses the application context; finishLinking must be called afterwards to
        // complete it and store the tokens.
        this.api.getSession().startAuthentication(this.context);
    }

    public UploadResult upload(final File file, final ProgressCallback progressCallback) {
        FileInputStream fileInputStream = null;
        String rev = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Kept in a field rather than a local so cancelUpload can abort this transfer.
            this.uploadSession = this.api.getChunkedUploader(fileInputStream, file.length());
            // Failures are counted across the whole file and never reset after a good chunk. The
            // fifth failure, which brings attempts to 6, ends the upload with an UploadResult
            // whose retry count is 7.
            int attempts = 1;
            while (true) {
                if (this.uploadSession.isComplete()) {
                    try {
                        // Looks up the current revision of the target file so finish can pass it
                        // as the parent revision; on a 404, rev stays null and the file is treated
                        // as new.
                        rev = this.api.metadata(this.remoteFolder + file.getName(), 1, null, false, null).rev;
                    }
                    catch (DropboxServerException ex) {
                        // 404: no previous version of the file exists remotely
                        if (ex.error != DropboxServerException._404_NOT_FOUND) {
                            throw ex;
                        }
                    }
                    this.uploadSession.finish(this.remoteFolder + file.getName(), rev);
                    return new UploadResult();
                }
                try {
                    this.uploadSession.upload(progressCallback);
                }
                catch (DropboxException ex) {
                    if (++attempts > 5) {
                        return new UploadResult("Upload failed - " + ex.getLocalizedMessage(), attempts);
                    }
                    // A DropboxException waits one second before the next chunk attempt, while an
                    // IllegalStateException retries at once.
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException interrupted) {
                    }
                }
                catch (IllegalStateException ex) {
                    if (++attempts > 5) {
                        return new UploadResult("Upload failed - " + ex.getLocalizedMessage(), attempts);
                    }
                }
            }
        }
        catch (DropboxUnlinkedException ex) {
            // An unlinked session restarts authentication so the user can relink. This catch sits
            // before the broader DropboxException catch so that it is reached.
            startLinking();
            return new UploadResult("DropBox linked has to be recreated before uploading.", 0);
        }
        catch (DropboxException ex) {
            // Also reached by metadata errors other than 404, which are rethrown from the lookup
            // above.
            return new UploadResult("Upload has failed.", 0);
        }
        catch (FileNotFoundException ex) {
            return new UploadResult("File not found: " + file.getName(), 0);
        }
        catch (IOException ex) {
            return new UploadResult("Something went wrong while uploading.", 0);
        }
        finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    public void cancelUpload() {
        // uploadSession stays set after an upload ends, so once this client has started any
        // upload, this branch aborts that uploader; the notification branch runs only when no
        // upload has begun.
        if (this.uploadSession != null) {
            this.uploadSession.abort();
        }
        else {
            new UploadCanceledNotification(this.context).cancel();
            new UploadCanceledNotification(this.context).setMessage("Already stopped").update();
        }
    }

    /**
     * Deletes every entry of the backup folder and returns their names.
     */
    public String[] deleteBackupFiles() {
        try {
            // Lists the fixed backup root whatever setRemoteFolder appended, and deletes each
            // listed entry, file or folder, by its path.
            final DropboxAPI.Entry metadata = this.api.metadata("/2BOrange Backup/", 0, null, true, null);
            if (metadata.isDir) {
                final List<DropboxAPI.Entry> contents = metadata.contents;
                if (contents != null) {
                    final String[] names = new String[contents.size()];
                    int i = 0;
                    for (final DropboxAPI.Entry entry : contents) {
                        names[i++] = entry.fileName();
                        // An exception partway through returns an empty array, even though the
                        // earlier entries are already deleted.
                        this.api.delete(entry.path);
                    }
                    return names;
                }
            }
        }
        catch (Exception ex) {
            // any failure yields an empty result
        }
        return new String[0];
    }
}
