/*
 * Sends one HTTP request per call through HttpURLConnection and returns the answer body as a
 * stream, which the read methods drain into a UTF-8 string and then close. get, open and post all
 * go through connect, which applies the develop-mode address rewrite, 20-second timeouts, the
 * caller's headers and an optional body. The caller owns the returned stream, and read closes it.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP and stream reading: get/post/open give the answer's body as a stream (also of an HTTP
 * error status of 400 or more; a status without a body throws IOException), read/readText/readString
 * turn a stream into text (UTF-8).
 */
public class AssetReader {
    /**
     * Shared by all callers; while it is set, connect logs each method and URL.
     */
    private static boolean debug;
    private static final int TIMEOUT_MS = 20000;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static InputStream open(String url, Map<String, String> headers) throws IOException {
        return get(url, headers);
    }

    public static InputStream get(String url, Map<String, String> headers) throws IOException {
        return connect("GET", url, null, null, headers);
    }

    public static InputStream post(String url, String body, Map<String, String> headers) throws IOException {
        return connect("POST", url, body, "application/json; charset=utf-8", headers);
    }

    /**
     * Package-visible so LocalConfigProvider can send a POST with its own content type and no
     * headers.
     */
    static InputStream connect(String method, String url, String body, String contentType, Map<String, String> headers) throws IOException {
        if (debug) {
            DebugLog.debugPrint("AssetReader", method + " " + url);
        }
        // In develop mode (a cloud_host set) every address goes to that host, see LocalConfigProvider.
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalConfigProvider.resolveUrl(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            // A Content-Type supplied in headers is kept; the method's default is set only when no
            // headers gave one.
            if (contentType != null && connection.getRequestProperty("Content-Type") == null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // The body has to be written before the status is requested, because getResponseCode
            // sends the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For example, a 404 with a JSON body is returned like a success, while a 404 without a
        // body falls through to the throw below.
        if (status >= 400 && connection.getErrorStream() != null) {
            return connection.getErrorStream(); // an error answer's body: its readers look at the error it names
        }
        // Any status outside 200 to 299 that reaches this check releases the connection and
        // throws.
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " " + url);
        }
        return connection.getInputStream();
    }

    /**
     * Null input gives null; otherwise the whole stream is read in 8 KB chunks and closed in every
     * case, even when reading throws.
     */
    public static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    public static String readText(InputStream in) throws IOException {
        return read(in);
    }

    public static String readString(InputStream in) throws IOException {
        return read(in);
    }

    /**
     * Close errors are ignored, so a finally block cannot replace the exception that is already
     * being thrown.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
