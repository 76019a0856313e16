/*
 * Outcome of an upload: either success with an empty message, or failure with a text and a retry
 * count one above the count given, so new UploadResult("x", 0) reports 1.
 */
package unnamed;

public class UploadResult {
    private boolean success;
    private String message;
    private int retryCount;

    public UploadResult() {
        this.success = true;
        this.message = "";
    }

    public UploadResult(final String message, final int retryCount) {
        this.success = false;
        this.message = message;
        this.retryCount = retryCount + 1;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getMessage() {
        return this.message;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public UploadResult setMessage(final String message) {
        // Each call also raises the retry count by one and returns this for chaining.
        ++this.retryCount;
        this.message = message;
        return this;
    }
}
