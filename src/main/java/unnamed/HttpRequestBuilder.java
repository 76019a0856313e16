/*
 * Builds and opens HTTP connections, either to the configured server or to any complete address. A
 * caller creates it with a base address and path, optionally adds query parameters and asks to
 * skip headers, then calls open for a plain request or post to send a JSON body. Every connection
 * goes through one static OkHttp client, created on first use with a disk response cache, and
 * requests to the server carry identification headers read from the device preferences.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.IOUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class that do all the work to perform an HTTP request. Include cache support.
 */
public class HttpRequestBuilder {

	/**
	 * Query parameters in insertion order; stays null until addParam is called, and null means the
	 * URL gets no query string.
	 */
	private List<NameValuePair>	params;
	private String				baseUrl;
	/**
	 * May be null, as for download links opened as complete URLs.
	 */
	private String				path;
	private Context				context;
	/**
	 * When true, addHeaders returns at once, so neither the JSON content type nor the UID and ID
	 * headers are sent.
	 */
	private boolean skipHeaders = false;
	/**
	 * Shared by all builders; the first openConnection call creates it, and that call's context
	 * chooses the cache directory.
	 */
	private static OkHttpClient cacheClient;
	private static HttpResponseCache cache;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param baseUrl
	 *            Root address (host + ":" + port)
	 * @param path
	 *            Specific path of the address
	 */
	public HttpRequestBuilder(Context context, String baseUrl, String path) {
		this.context = context;
		// When the address holds double quotes, only the text inside the first pair is kept; see
		// extractQuoted.
		this.baseUrl = extractQuoted(baseUrl);
		this.path = path;
	}

	/**
	 * Open a POST request with content and headers
	 * 
	 * @param payLoad
	 *            HTTP Post content
	 * @return Ready to use connection
	 * @throws ConnectException
	 */
	public HttpURLConnection post(String payLoad) throws ConnectException {
		// Always built from baseUrl, path and params through getUrl, unlike open, which may use
		// baseUrl as a complete URL.
		HttpURLConnection con = openConnection(getUrl());

		con.setDoOutput(true);
		// Fixed-length streaming needs the byte count; getBytes and the PrintWriter below both use
		// the platform default charset, so the declared length matches what is written.
		con.setFixedLengthStreamingMode(payLoad.getBytes().length);

		// prepare headers
		try {
			con.setRequestMethod("POST");
		}
		catch (ProtocolException e) {
			throw new ConnectException("Protocol error during the building of the POST request - address " + this.baseUrl);
		}

		// Headers must be set before getOutputStream below, because opening the body stream
		// commits the request.
		addHeaders(context, con);

		// sending body
		PrintWriter writer;
		try {
			writer = new PrintWriter(con.getOutputStream());
		}
		catch (IOException e) {
			throw new ConnectException("Fail to setup the POST with the payload to send to the address " + this.baseUrl);
		}

		writer.print(payLoad);
		// Closing flushes and ends the body; PrintWriter and closeQuietly swallow write errors, so
		// they show only when the caller reads the response.
		IOUtils.closeQuietly(writer);

		return con;
	}

	/**
	 * Open a connection, with headers when the server address is used
	 * 
	 * @return Ready to use connection
	 * @throws ConnectException
	 */
	public HttpURLConnection open() throws ConnectException {

		URL url;

		try {

			// Only the configured server address counts as internal; any other baseUrl is taken as
			// a complete URL, and path and params are not used.
			boolean internalUrl = baseUrl.equals(NetworkUtils.getServerAddress());

			if (!internalUrl || baseUrl.startsWith("http"))
				url = new URL(baseUrl);
			else
				url = getUrl();

			HttpURLConnection connection = openConnection(url);

			// Headers go only to the internal server, and skipHeaders can still suppress them
			// there.
			if (internalUrl)
				addHeaders(context, connection);

			return connection;
		}
		catch (MalformedURLException e) {
			throw new ConnectException("Error in encoding the address " + this.baseUrl);
		}
	}

	/**
	 * Extract a quoted substring from a string, or keep the string when nothing is quoted
	 * 
	 * @param baseUrl
	 *            String to search
	 * @return the quoted part, the whole string or an empty string
	 */
	private String extractQuoted(String baseUrl) {

		// Null or empty input gives an empty string.
		String url = "";

		if (!TextUtils.isEmpty(baseUrl)) {
			url = baseUrl;
			// The lazy group stops at the next quote, so with several quoted parts only the first
			// is kept: a"b"c"d" yields b.
			Matcher matcher = Pattern.compile("\"(.*?)\"").matcher(baseUrl);
			if (matcher.find()) url = matcher.group(1);
		}

		return url;
	}

	/**
	 * Gets the currently defined URL
	 * 
	 * @return Formatted URL
	 */
	public URL getUrl() {
		// Always uses the http scheme and leaves the port out, because buildUrl receives -1.
		return buildUrl(this.baseUrl, this.path, this.params, "http");
	}

	public void setSkipHeaders(boolean skip) {
		this.skipHeaders = skip;
	}

	/**
	 * Add an HTTP parameter to the URL
	 * 
	 * @param key
	 *            Name of the argument
	 * @param value
	 *            Value of the argument
	 */
	public void addParam(String key, String value) {
		// Duplicates are kept: adding the same key twice sends it twice in the query.
		if (params == null)
			params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Add Needed headers for the HTTP connection
	 * 
	 * @param context
	 *            Context
	 * @param con
	 *            Current connection
	 */
	private void addHeaders(Context context, HttpURLConnection con) {

		if (skipHeaders)
			return;

		// The JSON content type is sent on every internal request, plain GETs included.
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("UID", DeviceInfo.getUniqueId(context));
		
		// A negative stored ID means none is known yet, so the ID header is left out; 0 or above
		// is sent.
		long deviceId = new DevicePreferences(context).getDeviceIdLong();
		
		if (deviceId > -1)
			con.setRequestProperty("ID", String.valueOf(deviceId));
	}

	/**
	 * Set ID header for callback
	 * 
	 * @param context
	 *            Context (not used)
	 * @param connection
	 *            Current connection
	 * @param deviceId
	 *            Device ID to send
	 * 
	 * @return the same connection
	 */
	public static HttpURLConnection addIdHeader(Context context, HttpURLConnection connection, long deviceId) {
		// setRequestProperty replaces any ID header already set, for example one added by
		// addHeaders.
		connection.setRequestProperty("ID", String.valueOf(deviceId));
		return connection;
	}
	
	/**
	 * Build a complete URL
	 * 
	 * @param strHost
	 *            IP or domain of the final host
	 * @param strPath
	 *            Path
	 * @param params
	 *            List of the needed arguments
	 * @param protocol
	 *            Protocol of the HTTP request
	 * @return formated URI object
	 */
	private URL buildUrl(String strHost, String strPath, List<NameValuePair> params, String protocol) {

		try {
			// With no params the query stays null, so the URL has no question mark.
			String query = null;
			if (params != null)
				query = URLEncodedUtils.format(params, "UTF-8");

			// Port -1 leaves the port out, so a port must already be part of strHost, as in
			// host:port.
			URI uri = URIUtils.createURI(protocol, strHost, -1, strPath, query, null);
			return uri.toURL();
		}
		catch (URISyntaxException e) {
			// getUrl declares no checked exception, so the ConnectException is rethrown unchecked
			// through sneakyThrow and still reaches callers as a ConnectException.
			throw sneakyThrow(new ConnectException("Error in encoding URI address " + strHost + " - " + e.getMessage()));
		}
		catch (MalformedURLException e) {
			throw sneakyThrow(new ConnectException("Error in encoding URL address " + strHost + " - " + e.getMessage()));
		}
	}

	/**
	 * Throws a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast to T is erased at run time, so the original checked exception is thrown
		// unwrapped; the RuntimeException return type only lets callers write throw.
		throw (T) throwable;
	}

	/**
	 * Opens a connection through the shared HTTP client, creating it with a 10 MB response cache on first use
	 * 
	 * @param url
	 *            Address to open
	 * @return the connection, with a one minute stale cache allowed
	 */
	private HttpURLConnection openConnection(URL url) {
		// The client is created once for the process; later builders reuse it whatever their
		// context.
		if (cacheClient == null) {
			cacheClient = new OkHttpClient();

			try {
				File httpCacheDir = new File(context.getCacheDir(), "http");
				// 10 * 1024 * 1024 gives a limit of 10485760 bytes.
				cache = new HttpResponseCache(httpCacheDir, 10 * 1024 * 1024);
				cacheClient.setResponseCache(cache);

			}
			catch (IOException e) {
				// If the cache cannot be created the client is kept without one, and later calls
				// do not try again because cacheClient is already set.
				e.printStackTrace();
			}
		}

		HttpURLConnection con = cacheClient.open(url);

		// Lets the cache serve a stored response up to 60 seconds past its expiry instead of
		// fetching it again.
		con.addRequestProperty("Cache-Control", "max-stale=60");

		return con;
	}
}
