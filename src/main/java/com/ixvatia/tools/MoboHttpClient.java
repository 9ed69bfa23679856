/*
 * Sends form-encoded POST requests over HttpURLConnection and reads the whole reply as UTF-8 text.
 * The one shared instance holds no state.
 */
package com.ixvatia.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class MoboHttpClient {
    private static final MoboHttpClient INSTANCE = new MoboHttpClient();

    public static MoboHttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs the params form-encoded and returns the reply body as text.
     */
    public String executePostHttp(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs follow the map's iteration order, and a null value is sent empty: {"q": "a b",
        // "x": null} gives q=a+b&x=.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect, and ten seconds of waiting on data per read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // For a status of 400 or above, HttpURLConnection throws IOException here, so only a
            // successful reply reaches the caller as text.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on failure too, so the connection is always released.
            conn.disconnect();
        }
    }
}
