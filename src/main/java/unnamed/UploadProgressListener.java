/*
 * Turns chunk progress from the Drive media uploader into an overall job percentage and shows it
 * in the owner's notification.
 */
package unnamed;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

class UploadProgressListener implements MediaHttpUploaderProgressListener {

    final ChunkedDriveUploader owner;
    private String fileName;

    UploadProgressListener(ChunkedDriveUploader owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) {
        if (uploader != null) {
            // Only the in-progress state updates the notification: baseBytes 100, 50 bytes
            // uploaded and totalBytes 300 give 50%.
            switch (uploader.getUploadState()) {
                case MEDIA_IN_PROGRESS:
                    long bytesUploaded = uploader.getNumBytesUploaded();
                    double percentUploaded = (owner.baseBytes + bytesUploaded) * 100 / owner.totalBytes;
                    owner.notifier.setPercent(percentUploaded, fileName).show();
            }
        }
    }
}
