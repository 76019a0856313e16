/*
 * Feeds FTP stream progress into the owning FtpUploader's counters and progress notification.
 */
package unnamed;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

class FtpProgressListener implements CopyStreamListener
{
    final FtpUploader owner;

    FtpProgressListener(final FtpUploader owner) {
        this.owner = owner;
    }

    @Override
    public void bytesTransferred(final long totalTransferred, final int bytesTransferred, final long streamSize) {
        // FtpUploader never resets this running total, so it counts every file the uploader sends
        // against the single fileSize; 250,000 bytes of 1,000,000 gives 25.0.
        this.owner.uploadedBytes += bytesTransferred;
        final double percent = 100.0 * this.owner.uploadedBytes / this.owner.fileSize;
        if (percent > this.owner.lastPercent) {
            this.owner.lastPercent = percent;
            this.owner.notifier.setPercent(percent, this.owner.fileName).update();
        }
    }

    @Override
    public void bytesTransferred(final CopyStreamEvent event) {
        bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
    }
}
