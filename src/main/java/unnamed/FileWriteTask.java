/*
 * Runnable that makes one BackupHelper.writeFile call with its stored arguments, so writeFileAsync
 * can run it on a new thread.
 */
package unnamed;

class FileWriteTask implements Runnable {
	private final String path, content;
	private final boolean append;

	FileWriteTask(final String path, final String content, final boolean append) {
		this.path = path;
		this.content = content;
		this.append = append;
	}

	@Override
	public void run() {
		BackupHelper.writeFile(path, content, append);
	}
}
