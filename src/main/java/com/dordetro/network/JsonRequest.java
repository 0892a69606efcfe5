/*
 * Sends one HTTP request per call on a new thread: get and post construct a JsonRequest and start
 * it, and run opens the connection, writes any Gson-serialized body and reads the answer. A 200
 * body is mapped with the shared Gson into the asked type; a non-200 status, or an exception while
 * connecting, writing, reading or mapping, goes to the error listener instead. Both listeners run
 * on that background thread, so callers post to the main thread themselves.
 */
package com.dordetro.network;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A GET, or a POST of a JSON body, sent on a background thread. A 200 answer is mapped with Gson
 * into the asked type for the response listener; anything else reaches the error listener.
 */
public final class JsonRequest<T> implements Runnable {

    /**
     * One Gson serves every request and fromJson; a Gson instance may be used from several threads
     * at once.
     */
    private static final Gson GSON = new Gson();

    private final String url;
    /**
     * Null means a GET; any non-null object is sent as a POST.
     */
    private final Object body;
    private final Class<T> type;
    private final ResponseListener<T> responseListener;
    private final ErrorListener errorListener;

    private JsonRequest(String url, Object body, Class<T> type, ResponseListener<T> responseListener, ErrorListener errorListener) {
        this.url = url;
        this.body = body;
        this.type = type;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    public static <T> void get(String url, Class<T> type, ResponseListener<T> responseListener, ErrorListener errorListener) {
        new Thread(new JsonRequest<T>(url, null, type, responseListener, errorListener)).start();
    }

    public static <T> void post(String url, Object body, Class<T> type, ResponseListener<T> responseListener, ErrorListener errorListener) {
        new Thread(new JsonRequest<T>(url, body, type, responseListener, errorListener)).start();
    }

    @Override
    public void run() {
        T result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream os = connection.getOutputStream();
                    os.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                    os.close();
                }
                int status = connection.getResponseCode();
                // Error answers expose their body only through getErrorStream, which may be null
                // when there is none, hence the null check.
                InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? null : readAll(in);
                if (status != HttpURLConnection.HTTP_OK) {
                    // The body text travels in the error so AdRequester.toErrors can parse the
                    // server's own errors; the finally still disconnects after this listener
                    // returns.
                    errorListener.onErrorResponse(new RequestError(status, text, null));
                    return;
                }
                // A 200 with an empty body maps to null, which then reaches the response listener.
                result = GSON.fromJson(text, type);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            errorListener.onErrorResponse(new RequestError(0, null, e));
            return;
        }
        // Called outside the try, so an exception from the response listener is not reported to
        // the error listener.
        responseListener.onResponse(result);
    }

    /**
     * Maps a JSON text with the same Gson the requests use; null when the text is not of that shape.
     */
    public static <T> T fromJson(String text, Class<T> type) {
        try {
            return GSON.fromJson(text, type);
        } catch (RuntimeException e) {
            // Gson's syntax and shape failures are runtime exceptions; a null text yields null
            // without throwing.
            return null;
        }
    }

    /**
     * Collects every byte before decoding as UTF-8, so a multi-byte character split across two
     * reads still decodes correctly; the stream is closed here.
     */
    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
