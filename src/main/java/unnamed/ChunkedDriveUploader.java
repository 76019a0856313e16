/*
 * Uploads zip files to a Google Drive folder in resumable chunks and shows their progress in a
 * notification. getDriveService builds the Drive service lazily from the login stored in
 * GoogleCloudPreferences. ensureDriveReady then lists every Drive file across all pages and finds
 * or creates the backup folder, caching the folder id and the listing for uploadFile and
 * deleteBackupFiles. chooseAccount and onActivityResult pick the account, store the login and
 * build the service on a background thread. UploadProgressListener reads baseBytes and totalBytes
 * from this object to turn chunk counts into an overall percentage.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sytanex.twoborange3.Activities.Main.Singleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.io.IOUtils;

public class ChunkedDriveUploader {

    /**
     * Built once by getDriveService and reused afterwards; it stays null while building fails.
     */
    private Drive driveService;

    /**
     * Full-Drive-scope credential, used only for the account picker intent and to remember the
     * picked account; getDriveService builds its own file-scope credential.
     */
    private GoogleAccountCredential credential;

    /**
     * ShowPlayServicesErrorRunnable passes this request code to the Play Services error dialog.
     */
    int errorDialogRequestCode;

    private MediaHttpUploaderProgressListener progressListener;

    /**
     * Content of the latest upload, kept so closeUploadStream can close its stream.
     */
    private FileContent fileContent;

    /**
     * If either this id or folderFileList is null, ensureDriveReady lists Drive again.
     */
    private String folderId;

    /**
     * Every Drive file from all listing pages, merged into the item list of the first page.
     */
    private FileList folderFileList;

    /**
     * totalBytes is the size of the whole job and baseBytes the bytes finished before the current
     * file; the listener computes (baseBytes + uploaded) * 100 / totalBytes in doubles, so a zero
     * total gives infinity or NaN instead of throwing.
     */
    double totalBytes = 0;
    double baseBytes = 0;

    UploadProgressNotification notifier;

    private Context context;

    /**
     * totalBytes spans all files of the job, so the percentage keeps rising across several
     * uploadFile calls.
     */
    public ChunkedDriveUploader(Context context, int errorDialogRequestCode, long totalBytes) {
        this.context = context;
        this.notifier = new UploadProgressNotification(this.context);
        this.errorDialogRequestCode = errorDialogRequestCode;
        this.totalBytes = totalBytes;

        credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(DriveScopes.DRIVE));
    }

    public Drive getDriveService() {
        if (driveService != null) {
            return driveService;
        } else {
            GoogleCloudPreferences googleCloudPreferences = new GoogleCloudPreferences(this.context);
            String login = googleCloudPreferences.getLogin();

            try {

                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(context, Arrays.asList(DriveScopes.DRIVE_FILE));
                credential.setSelectedAccountName(login);

                // This can take a while, it should be done in threads.
                credential.getToken();

                driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();

            } catch (GooglePlayServicesAvailabilityException e) {
                // Dialogs must be shown on the UI thread, so the Play Services error is posted
                // there through the current activity.
                Singleton.getActivity().runOnUiThread(new ShowPlayServicesErrorRunnable(this, e));
            } catch (UserRecoverableAuthException e) {
                // Recovery needs an activity, which exists only after chooseAccount has stored
                // one; the result comes back to onActivityResult as REQUEST_AUTHORIZATION.
                if (activity != null) {
                    activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                }
            } catch (IOException | GoogleAuthException io) {
                new UploadErrorNotification(context).setMessage("Failed: " + io.getLocalizedMessage()).show();
            }

            // Null after any caught failure, so callers must check it; ensureDriveReady turns a
            // null into an IOException.
            return driveService;
        }
    }

    private static final int REQUEST_AUTHORIZATION = 1;
    private static final int REQUEST_ACCOUNT_PICKER = 10;

    /**
     * Uploads one file into the backup folder and returns a new UploadResult on success. The
     * attempt runs only while the retry count of the passed result is at most 10; otherwise that
     * result comes back unchanged. doneBefore becomes baseBytes, so earlier files count toward
     * progress: with totalBytes 300 and doneBefore 100, 50 uploaded bytes show 50%.
     */
    public UploadResult uploadFile(File fileToUpload, long doneBefore, UploadResult uploadResult) {

        baseBytes = doneBefore;
        // Check if the retryCount is exceeded with the Upload
        if (uploadResult.getRetryCount() <= 10) {
            // If no file was loaded for a new Upload, then just break
            if (fileToUpload != null && fileToUpload.exists()) {
                // We can try to upload our file
                try {
                    // folderId must be known before the metadata is built; an IOException here
                    // goes straight to the failure message.
                    ensureDriveReady();

                    progressListener = new UploadProgressListener(this, fileToUpload.getName());

                    // File's binary content
                    fileContent = new FileContent("application/zip", fileToUpload);

                    // File's metadata.
                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                    body.setTitle(fileToUpload.getName());
                    body.setMimeType("application/zip");
                    body.setParents(Arrays.asList(new ParentReference().setId(folderId)));

                    Drive.Files.Insert request = getDriveService().files().insert(body, fileContent);
                    MediaHttpUploader uploader = request.getMediaHttpUploader();
                    // Forces the resumable protocol in chunks of the library's minimum size, so
                    // the listener fires after each chunk.
                    uploader.setDirectUploadEnabled(false).setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE).setProgressListener(progressListener);

                    // Blocks until every chunk has been sent.
                    request.execute();
                    uploadResult = new UploadResult();
                } catch (GoogleJsonResponseException e) {
                    // Record the failure message and try again
                    uploadResult = uploadFile(fileToUpload, doneBefore, uploadResult.setMessage(getClass().getSimpleName() + " - " + e.getDetails()));
                } catch (IOException e) {
                    // Other I/O failures are not retried: the message is set on the passed result,
                    // which is returned.
                    uploadResult = uploadResult.setMessage("Failed: " + e.getLocalizedMessage());
                }
            } else {
                // A null or missing file gives a result carrying a message, not an exception.
                uploadResult = new UploadResult("No file to upload.", 0);
            }
        }
        return uploadResult;
    }

    /**
     * Resolves folderId and the full file listing on first use; after that both are cached and
     * later calls send no requests. Throws IOException when no Drive service can be built or a
     * request fails.
     */
    private void ensureDriveReady() throws IOException {
        // Check if we already have a folderID
        if (folderId == null || folderFileList == null) {
            // We need a driveService to continue
            if (getDriveService() != null) {
                // Find the id of the folder to use...
                folderFileList = getDriveService().files().list().execute();
                // The listing comes in pages; the items of the later ones are added to the first.
                for (FileList page = folderFileList; page.getNextPageToken() != null; ) {
                    page = getDriveService().files().list().setPageToken(page.getNextPageToken()).execute();
                    folderFileList.getItems().addAll(page.getItems());
                }
                // Searches the merged listing, so a folder on any page is found.
                folderId = findOrCreateFolder(folderFileList);
            } else {
                throw new IOException("GetDrive is null");
            }
        }
    }

    private Activity activity;

    /**
     * Stores the activity for later auth recovery and dialogs, then opens the account picker; its
     * answer arrives in onActivityResult as REQUEST_ACCOUNT_PICKER.
     */
    public void chooseAccount(Activity activity) {
        this.activity = activity;
        this.activity.startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    /**
     * The caller must forward activity results here. A cancelled pick or an empty account name
     * changes nothing.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {

                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (!TextUtils.isEmpty(accountName)) {
                        GoogleCloudPreferences googleCloudPreferences = new GoogleCloudPreferences(this.context);
                        googleCloudPreferences.setLogin(accountName);

                        // Remember the chosen account for the credential
                        credential.setSelectedAccountName(accountName);
                        // Tests the activity passed to this method; the service is built on a new
                        // thread because getDriveService fetches a token over the network.
                        if (activity != null) {
                            // Initialise the Drive service in the background
                            new Thread(new DriveInitRunnable(this)).start();
                        }
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // Reached after the user grants access in the recovery screen started by
                // getDriveService; it confirms the stored login.
                if (resultCode == Activity.RESULT_OK && activity != null) {
                    GoogleCloudPreferences googleCloudPreferences = new GoogleCloudPreferences(this.context);
                    String login = googleCloudPreferences.getLogin();

                    AlertDialogHelper.makeText(activity, "Account configured: " + login, AlertStyles.CONFIRM).show();
                }
                break;
        }
    }

    /**
     * Searches in the downloaded file index, if our folder exists.
     *
     * @param folderIndex Index of all Google Drive files
     * @return the id of the folder
     * @throws IOException if a Drive request fails
     */
    private String findOrCreateFolder(FileList folderIndex) throws IOException {
        // Matches on exact title and the Drive folder MIME type; the first match that is not
        // explicitly trashed wins, and a null trash flag counts as not trashed.
        String folder = "2BOrange Backup";
        final String type = "application/vnd.google-apps.folder";
        // We check every folder if its our, then we return this folder
        for (com.google.api.services.drive.model.File foundFolder : folderIndex.getItems()) {
            if (foundFolder.getTitle().equals(folder) && foundFolder.getMimeType().equals(type)) {
                Boolean trashed = foundFolder.getExplicitlyTrashed();
                if (trashed == null || !trashed) {
                    return foundFolder.getId();
                }
            }
        }

        // If there wasn't a folder found, we create one
        com.google.api.services.drive.model.File pathFile = new com.google.api.services.drive.model.File();
        pathFile.setTitle(folder);
        pathFile.setMimeType(type);

        // Create the folder and return its id
        return getDriveService().files().insert(pathFile).execute().getId();
    }

    /**
     * Deletes each file in the cached listing whose parents include the backup folder. Failures
     * are swallowed, so a failure partway leaves the earlier deletions in place. The listing is
     * not refreshed, so files uploaded after it was taken are not seen.
     */
    public void deleteBackupFiles() {
        try {
            ensureDriveReady();
            for (com.google.api.services.drive.model.File folderIndexFile : folderFileList.getItems()) {
                List<ParentReference> parents = folderIndexFile.getParents();
                for (ParentReference p : parents) {
                    if (p.getId().equals(this.folderId)) {
                        getDriveService().files().delete(folderIndexFile.getId()).execute();
                        // One matching parent is enough, so each file is deleted at most once.
                        break;
                    }
                }
            }
        } catch (IOException io) {

        }
    }

    /**
     * Closes the stream of the last uploaded content, if there is one; a missing file is ignored.
     */
    public void closeUploadStream() {
        if (fileContent != null) {
            try {
                // Close the input stream of the uploaded content
                IOUtils.closeQuietly(fileContent.getInputStream());
            } catch (FileNotFoundException e) {
            }
        }
    }
}
