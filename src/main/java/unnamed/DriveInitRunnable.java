/*
 * Builds the uploader's Drive service off the calling thread; the uploader caches the result.
 */
package unnamed;

class DriveInitRunnable implements Runnable {

    final ChunkedDriveUploader owner;

    DriveInitRunnable(ChunkedDriveUploader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.getDriveService();
    }
}
