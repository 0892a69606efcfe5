/*
 * Starts an HTTP server on a free local port before each test, points the SDK's serverUrl at it,
 * and answers every path from the answers map. Each request is recorded as method, URI and body,
 * in the order they arrive. Tests call answer to set replies, an SDK method to act, await to pump
 * the main looper until an effect appears, and request to read what was sent. After each test the
 * server stops and the SDK's logging flag and interstitial-shown state are reset, so static state
 * does not carry into the next test.
 */
package com.dordetro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A test server on 127.0.0.1 that answers each path with the status and body put in answers,
 * and keeps what it was asked ("GET /Ad?..." and "POST /Conversion {...}").
 */
public abstract class ServerTestBase {
    protected HttpServer server;
    /**
     * Ends with a slash, so paths such as "SOUND_ICON_PATH" are appended without one.
     */
    protected String base;
    /**
     * Maps a URI path to a pair of status text and body; a later answer for the same path replaces
     * the earlier one.
     */
    protected final Map<String, String[]> answers = new ConcurrentHashMap<>();
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed Android ID for every test; a test can override it before acting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-android-id");
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            // Paths with no registered answer get a 404 with an empty body.
            String[] answer = answers.getOrDefault(path, new String[]{"404", ""});
            byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no response body; 0 would mean chunked
            // transfer instead.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length == 0 ? -1 : bytes.length);
            // Closing the response stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // From here on, every SDK request goes to this test server.
        MagnetSDK.getSettings().serverUrl = base;
    }

    @After
    public void stopServer() {
        server.stop(0);
        MagnetSettings.INSTANCE.loggingEnabled = false;
        // Clears the interstitial-shown state so the next test can show an ad again.
        ContainerFactory.resetInterstitialShown();
    }

    protected void answer(String path, int status, String body) {
        answers.put(path, new String[]{String.valueOf(status), body});
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to Robolectric's main looper, where SDK callbacks are
            // delivered; the sleep gives server and worker threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the earliest recorded request starting with prefix, or null if none has arrived yet.
     */
    protected String request(String prefix) {
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Builds an ad answer with a cookie derived from cid and a two-step flow: step 1 is a banner
     * with both orientation images whose click confirmation is set by the confirmation argument,
     * and step 2 is a link step. For example, cid "c1" yields the cookie "cookie-c1".
     */
    protected static String bannerAd(String cid, boolean confirmation) {
        return "{\"Cid\":\"" + cid + "\",\"Cookie\":\"cookie-" + cid + "\",\"TargetedApps\":[\"com.example.store\"],\"AdSteps\":{"
                + "\"1\":{\"StepType\":1,\"Format\":1,\"Conversion\":1,\"NextStep\":1,\"BannerClickConfirmation\":" + confirmation + ","
                + "\"Portrait\":{\"FileUrl\":\"http://127.0.0.1/p.png\",\"Size\":{\"Width\":320,\"Height\":50}},"
                + "\"Landscape\":{\"FileUrl\":\"http://127.0.0.1/l.png\",\"Size\":{\"Width\":480,\"Height\":50}}},"
                + "\"2\":{\"StepType\":4,\"Format\":0,\"Conversion\":0,\"NextStep\":0,\"TargetLink\":\"https://shop.example/offer\"}}}";
    }
}
