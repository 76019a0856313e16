/*
 * Turns chunk progress into a whole percentage of the owner's total size and updates the
 * notification only when that percentage rises.
 */
package unnamed;

class DropboxProgressListener extends ProgressCallback
{
    final DropboxUploader owner;

    DropboxProgressListener(final DropboxUploader owner) {
        this.owner = owner;
    }

    @Override
    public long getInterval() {
        return 500L;
    }

    @Override
    public void onProgress(final long bytes, final long total) {
        // Adds the bytes sent before this file: 2,000 earlier bytes plus 3,000 of a 10,000-byte
        // total gives 50.
        final int percent = (int)((bytes + this.owner.uploadedBytes) * 100L / this.owner.fileSize);
        if (percent > this.owner.lastPercent) {
            this.owner.lastPercent = percent;
            this.owner.notifier.setProgress(percent, this.owner.fileName).update();
        }
    }
}
