/*
 * Downloads a file from a complete URL to a local path, showing progress in a notification and on
 * the event bus. openConnection opens the URL without server headers; processConnection copies the
 * body to disk in 1 KB chunks, reports each rise in the whole percentage, and returns true only
 * for a finished copy. cancel sets a flag the copy loop checks after each read, and getters expose
 * the path, md5 and package for callers.
 */
package unnamed;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import org.apache.commons.io.IOUtils;

/**
 * Class that download a file from a given url to a given path
 */
public class PackageDownloadTask extends ServerRequest {

	private String						path;
	private String						url;
	private String						md5;
	private double						fileSize;

	/**
	 * Checked after each chunk is read, so cancel stops the copy at the next chunk and leaves a
	 * partial file on disk.
	 */
	private boolean						cancelled	= false;
	private boolean						failed		= false;
	/**
	 * Created on the first progress step, so no notification appears for a download that never
	 * reaches 1 percent.
	 */
	private DownloadProgressNotification	notification;
	
	protected PackageObject packageObject;

	public PackageDownloadTask(String path, String url, String md5, double fileSize, PackageObject packageObject) {
		this.path = path;
		this.packageObject = packageObject;
		this.url = url;
		this.md5 = md5;
		this.fileSize = fileSize;
	}

	@Override
	protected HttpURLConnection openConnection(String payLoad) throws ConnectException {
		// url is a complete address, so open treats it as external and uses it as given; path is
		// not needed.
		HttpRequestBuilder builder = new HttpRequestBuilder(getContext(), url, null);
		// Even if url equals the server address, no server headers are added.
		builder.setSkipHeaders(true);
		return builder.open();
	}
	
	public PackageObject getPackageObject() {
		return packageObject;
	}

	@Override
	protected Object processConnection(HttpURLConnection connection) throws ConnectException 
	{		

		OutputStream output = null;
		InputStream input = null;
		try
		{
			// Total expected bytes from the response header, used below as the percentage
			// denominator.
			long contentLength = connection.getContentLength();
			
			// Opened before the input stream, so an existing file at path is truncated even if the
			// request then fails.
			output = new FileOutputStream(path);
			
			String shortName = new File(this.path).getName();
			
			input = connection.getInputStream();

			long total = 0;
			int count;
			int lastPercent = 0;
			byte data[] = new byte[1024];
			// The read comes before the cancelled check, so once cancelled one more chunk may be
			// read but is not written.
			while ((count = input.read(data)) != -1 && !cancelled)
			{
				total += count;				
				output.write(data, 0, count);

				// Example: 51200 of 204800 bytes gives 5120000 / 204800 = 25; multiplying by 100
				// first, in long, keeps the result exact.
				final int percent = (int) (total*100 / contentLength);
				// Only rising percentages trigger updates, so at most about 100 notifications and
				// events are sent per download.
				if (percent > lastPercent) {

					// show a notification
					if (notification == null) {
						notification = new DownloadProgressNotification(getContext(), packageObject.getName());
						notification.setDetail(shortName);
					}
					notification.setProgress(percent).update();

					// post the progression on the bus
					BusHolder.getBus().postToMain(new DownloadProgressEvent(percent));

					lastPercent = percent;
				}
			}
			
			output.flush();
			
		}
		catch (ConnectException e)
		{
			failed = true;
		}
		catch (FileNotFoundException e)
		{
			failed = true;
		}
		catch (IOException e)
		{
			failed = true;
		}		
		finally
		{
			// closed on a failure too
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(input);
			// Disconnecting after the streams are closed releases the connection on success and
			// failure alike.
			connection.disconnect();
		}
		
		// A failure takes precedence over cancellation and is reported as an exception rather than
		// false.
		if (failed)
			throw new ConnectException("Failed to download package.");

		// a cancelled download is not complete
		if (!cancelled && !failed)
			return true;
		else 
			return false;
	}

	public String getMd5()
	{
		return md5;
	}

	public String getPath()
	{
		return path;
	}

	public void cancel()
	{
		cancelled = true;
	}
}
