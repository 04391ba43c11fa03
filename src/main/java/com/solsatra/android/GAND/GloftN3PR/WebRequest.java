/*
 * Runs one GET per send call on a fresh thread, and callers poll inProgress until it turns false.
 * The worker then publishes the status and the body, or the redirect target. A failed request
 * leaves responseCode 0 and response null.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous GET of base + path for DataCenterConfig. Redirects are not followed: on 302 the
 * response is the redirect URL.
 */
final class WebRequest implements Runnable {
    volatile boolean inProgress = false;
    String response;
    int responseCode;
    private String url;

    void send(String base, String path) {
        // Clears the previous result before the thread starts, so a poller never reads the last
        // request's answer as this one's.
        this.url = base + path;
        this.response = null;
        this.responseCode = 0;
        // Volatile, so the write of false in run is seen by the polling thread, and with it the
        // response fields written before it.
        this.inProgress = true;
        new Thread(this).start();
    }

    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            // From 400 up the body comes from the error stream, which may be null when there is no
            // body; hence the check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[1024];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    body.write(chunk, 0, n);
                }
                in.close();
            }
            String location = connection.getHeaderField("Location");
            this.responseCode = code;
            // Example: a 302 carrying a Location header returns that header's value instead of the
            // body. Any other code returns the body decoded as UTF-8.
            this.response = code == 302 && location != null ? location : body.toString("UTF-8");
        } catch (Exception e) {
            GlotUtils.logDebug("WebRequest " + this.url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared in finally, so pollers stop waiting even after an exception.
            this.inProgress = false;
        }
    }
}
