/*
 * Fetches a URL with HttpURLConnection and reads the whole response body into a UTF-8 string.
 * Every IOException, including one raised for an error status, ends in a printed stack trace and a
 * null return, so callers must check for null.
 */
package com.garvofen.shela;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes an HTTP request and gives back the response body, or null when the request fails.
 */
public class ServiceHandler {

    /**
     * method 1 (GET) asks with GET, any other value with POST.
     */
    public String makeServiceCall(String url, int method) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method == 1 ? "GET" : "POST");
            // getInputStream throws for a status of 400 or more, so a 404 lands in the catch below
            // and gives null.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
