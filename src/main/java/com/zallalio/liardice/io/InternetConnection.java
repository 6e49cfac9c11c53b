package com.zallalio.liardice.io;

import android.content.Context;

import com.zallalio.liardice.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client for one servlet of the app's own server, whose base URL is the server_url string.
 * The timeout, in ms, is used for both connecting and reading; 0 means no timeout.
 */
public class InternetConnection {
    private String servletPath;
    private int timeout;
    private HttpURLConnection connection;

    public InternetConnection(String servletPath, int timeout) {
        this.servletPath = servletPath;
        this.timeout = timeout;
    }

    /**
     * POSTs data as a UTF-8 form body and returns the whole response body. An error status (400 or
     * more) throws IOException, as does any network failure.
     */
    public byte[] basicSendResponse(Context context, String data) throws IOException {
        connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + servletPath).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            return body.toByteArray();
        }
    }

    /**
     * Releases the connection, if basicSendResponse opened one.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
