package app.telemetry;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fires a GET at a URL and ignores the reply.
 */
final class PingSender {
    private PingSender() {
    }

    static void send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w("PingSender", "Ping " + url + " answered " + status);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("PingSender", "Ping " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
