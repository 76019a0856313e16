package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URLConnection;
import java.util.List;
import org.apache.commons.io.IOUtils;

public class NetworkUtils {

    private static Gson gson;

    public NetworkUtils() {
    }

    /**
     * Returns whether or not the network is offline
     *
     * @param context the context to use for checking
     * @return whether or not the network is offline
     */
    public static boolean isOffline(Context context) {
        if (context == null) {
            // A null context counts as online.
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Offline when there is no active network, or it is unavailable or not connected.
        return cm.getActiveNetworkInfo() == null
                || !cm.getActiveNetworkInfo().isAvailable()
                || !cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Returns whether or not the Wi-Fi network is connected
     *
     * @param context the context to use for checking
     * @return whether or not the Wi-Fi network is connected
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the CONNECTED state counts. Connecting or suspended states, or no Wi-Fi at all,
        // return false.
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Convert the stream to a string
     *
     * @param inputStream {@link java.io.InputStream} to convert to String
     * @return the converted String
     */
    public static String readStream(InputStream inputStream) throws ConnectException {
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(inputStream));
        String line;
        StringBuilder response = new StringBuilder();
        try {
            // Lines are appended without separators, so line breaks are lost. For example, "a\nb"
            // becomes "ab".
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException ex) {
            // Read errors are rethrown as ConnectException, so callers handle one exception type.
            throw new ConnectException("Error during the conversion of the InputStream in a String " +ex);
        }

        return response.toString();
    }

    public static String readResponse(URLConnection conn) throws ConnectException {
        return FormatUtils.concatList(readLines(conn));
    }

    public static String readResponseRaw(URLConnection conn) throws ConnectException {
        return FormatUtils.joinListWithNewlines(readLines(conn));
    }

    private static List<String> readLines(URLConnection conn) throws ConnectException{
        try {
            // Decodes as UTF-8: the content encoding names a compression, not a charset.
            return IOUtils.readLines(conn.getInputStream(), "UTF-8");
        } catch (IOException e) {
            throw new ConnectException("I/O excetion during the reading of the server answer: " + e.getMessage());
        }
    }

    private static String cachedServerAddress;

    public static String getServerAddress() {
        // Read once and cached for the process. Later changes to the file are not seen.
        if (cachedServerAddress == null) {
            File file = new File(BackupHelper.getServerWebPath());
            if (file.exists()) {
                cachedServerAddress = BackupHelper.readFileText(file);
            } else {
                // Used when no server address file exists.
                cachedServerAddress = "www.backend.example";
            }
        }
        return cachedServerAddress;
    }

    public static Gson getGson() {
        // One Gson instance shared by every caller.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
