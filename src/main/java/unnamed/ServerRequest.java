/*
 * Template for a JSON request to the server. execute serialises requestBody with the shared Gson,
 * has the subclass open a connection with that body, connects with retries, then passes the
 * connection to processConnection, which subclasses override to read the answer. On an
 * unauthorized answer or an unset device id, it fetches and stores a new id and retries with an id
 * header. Other failures close the connection, send timing and exception analytics, and end in
 * ConnectException.
 */
package unnamed;

import android.content.Context;

import com.google.common.base.Stopwatch;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;

public abstract class ServerRequest {

    private String serializedBody;
    private Context context;
    /**
     * One instance for the whole process, created lazily with the context of whichever request
     * gets there first.
     */
    private static GcmRegistrationManager gcmRegistrar;

    protected Object requestBody;

    public final Object execute(Context context) throws ConnectException {
        if (context == null) {
            throw new ConnectException("Context is null");
        }
        this.context = context.getApplicationContext();

        // Kept in a field so that a retry can reopen the connection with the same serialized body.
        serializedBody = toJson(requestBody);
        HttpURLConnection conn = openConnection(serializedBody);

        conn = connectWithRetry(conn, 0);

        return processConnection(conn);
    }

    protected Object processConnection(HttpURLConnection conn) throws ConnectException {
        conn.disconnect();
        return null;
    }

    protected String toJson(Object requestBody) {
        return requestBody == null ? null : NetworkUtils.getGson().toJson(requestBody);
    }

    protected abstract HttpURLConnection openConnection(String body) throws ConnectException;

    /**
     * Returns a connection that answered 2xx, possibly a new one opened by a retry; any other
     * outcome ends in ConnectException.
     */
    private HttpURLConnection connectWithRetry( HttpURLConnection conn, int nbrOfTry) throws ConnectException {

        // register clears the shared allowed flag first, so later calls skip this blocking step
        // unless that flag is set again.
        if (getGcmRegistrar().canUseGcm()) {
            // register on the GCM server while it hasn't been done yet
            getGcmRegistrar().register();
        }

        Stopwatch watch = Stopwatch.createStarted();
        String address = conn.getURL().toString();

        // every I/O error below, server errors included, closes the connection and is reported
        // again with the request details
        try {
            conn.connect();

            // If the status cannot be read, the request is treated as unauthorized and goes down
            // the new-id retry path.
            int code = HttpURLConnection.HTTP_UNAUTHORIZED;
            try {
                code = conn.getResponseCode();
            } catch (IOException e) {
                // place holder for 401 code
            }

            String error;

            if (code < 200 || 300 <= code) {
                if ((code == HttpURLConnection.HTTP_UNAUTHORIZED) || new DevicePreferences(context).isDeviceIdUnset()) {
                    // Counting from try 0, tries 0 to 5 each fetch a new id and recurse, so the
                    // seventh consecutive failing attempt throws here.
                    if (nbrOfTry > 5) {
                        throw new ConnectException("Five failed tentative to connect to the server. Stop here.");
                    }

                    int newNumberOfTry = nbrOfTry + 1;
                    error = "Can't read server answer for " + code + " error code.";
                    try {
                        String trimmed;
                        try {
                            trimmed = conn.getResponseMessage().trim();
                        } catch (NullPointerException e) {
                            Analytics.sendTiming(address, code, watch);
                            throw new ConnectException("Connection failed with null pointer exception.");
                        }
                        // Server messages longer than 500 characters are cut to their first 500.
                        if (trimmed.length() > 500) {
                            error = trimmed.substring(0, 500);
                        }
                    } catch (IOException e) {
                        Analytics.sendException(e);
                    }

                    // we wait a few seconds before a new attempt
                    if (newNumberOfTry > 0) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            // just intercept the exception...
                        }
                    }

                    // request a new device id from the server and store it
                    DeviceIdRequest registerTask = new DeviceIdRequest("TEMP", newNumberOfTry);
                    // The new id is stored before reconnecting, so the unset-id test on the next
                    // attempt sees it.
                    long deviceId = (Long)registerTask.execute(context);
                    new DevicePreferences(context).setDeviceId(deviceId);
                    conn.disconnect();
                    // A connected HttpURLConnection cannot be sent again, so a fresh one is opened
                    // from the saved body and given the id header.
                    HttpURLConnection newConn = HttpRequestBuilder.addIdHeader(context, openConnection(serializedBody), deviceId);
                    Analytics.sendTiming(address, code, watch);
                    conn = connectWithRetry(newConn, newNumberOfTry);
                } else {
                    // A 404 is reported without reading the server message.
                    if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        Analytics.sendTiming(address, code, watch);
                        throw new ConnectException("Error 404 - resource not found.");
                    }
                    error = "Error in trying to get the error page!!!";
                    try {
                        String trimmed = conn.getResponseMessage().trim();
                        if (trimmed.length() > 500) {
                            trimmed = trimmed.substring(0, 500);
                        }
                        error = trimmed;
                    } catch (IOException | NullPointerException e) {
                        Analytics.sendException(e);
                    }
                    Analytics.sendTiming(address, code, watch);
                    throw new ConnectException("Error code from server " + code + " - Answer: " + error);
                }
            } else {
                Analytics.sendTiming(address, code, watch);
            }

            return conn;
        } catch (IllegalStateException ex) {
            conn.disconnect();
            Analytics.sendException(ex);
            Analytics.sendTiming(address, -1, watch);
            throw new ConnectException("General error during the recovering packaging process.");
        } catch (IOException ex) {
            conn.disconnect();
            Analytics.sendException(ex);
            Analytics.sendTiming(address, -1, watch);
            throw new ConnectException(ex.getMessage() + " - exec " + conn.getRequestMethod() + " request to " + address);
        }
    }

    /**
     * The manager keeps its own application context, so the first request's context choice lasts
     * for the process.
     */
    private GcmRegistrationManager getGcmRegistrar(){
        if (gcmRegistrar == null) {
            gcmRegistrar = new GcmRegistrationManager(context);
        }
        return gcmRegistrar;
    }

    protected Context getContext(){
        return context;
    }
}
