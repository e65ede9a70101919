package jp.valdefen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.valdefen.config.Config;
import jp.valdefen.config.Session;

public class HTTP {

    /**
     * Returns the body on HTTP 200, or null on any failure.
     */
    public static String get(String url, String cookies) {
        return requestOrNull(url, null, cookies);
    }

    /**
     * Posts the values form-urlencoded in UTF-8. Returns the body on HTTP 200, or null on any
     * failure.
     */
    public static String post(String url, Map<String, String> values, String cookies) {
        return requestOrNull(url, values, cookies);
    }

    /**
     * Shared by get and post: any failure, a malformed URL included, becomes null after its stack
     * trace is printed.
     */
    private static String requestOrNull(String url, Map<String, String> values, String cookies) {
        try {
            return request(url, values, cookies);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET when values is null, otherwise a form POST of the values; the Cookie header is sent when
     * cookies is not null. Returns the body on HTTP 200 and throws on anything else.
     */
    public static String request(String url, Map<String, String> values, String cookies) throws IOException {
        // The connection is released in the finally block whether the request succeeds or throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (cookies != null) {
                conn.setRequestProperty("Cookie", cookies);
            }
            // setRequestMethod and setDoOutput must come before getOutputStream, which starts the
            // request.
            if (values != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(encode(values).getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, including 201 or 204, throws here, so get and post return null
            // for it.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Pairs follow the map's iteration order; a null value gives "key=". Example: {"q": "a b"}
     * gives "q=a+b"; an empty map gives an empty body.
     */
    private static String encode(Map<String, String> values) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    /**
     * The session cookie "name=sid", or null while there is no session id.
     */
    public static String createCookies(Config config) {
        Session session = config.getSession();
        String sid = session.getSid();
        if (sid == null) {
            return null;
        }
        return session.getName() + "=" + sid;
    }
}
