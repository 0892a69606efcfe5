/*
 * Tests the script-driven ad client against a local server that serves a short script. start()
 * sends a user command that points the client at this server, initializes it, and waits until the
 * script has been downloaded once and the master view reports Loaded. Tests call bridge methods on
 * a view's registered script interface as the page would, then read the last JavaScript that
 * Robolectric recorded for each view to see what the client sent back. stop() disposes every
 * listed view and clears the static master instance, so the next test's initialize builds a new
 * master.
 */
package ir.talriza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dordetro.sdk.ServerTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdadClientTest {
    /**
     * Defines only the Master and Slave objects; the tests check that it is embedded in the master
     * page and cached in SharedPrefs.
     */
    static final String SCRIPT = "var Master = {}; var Slave = {};";

    HttpServer server;
    String clientUrl;
    /**
     * Counts script downloads; start expects one, and the redownload command in a later test makes
     * it two.
     */
    int downloads;
    Application app;
    AdadClient client = AdadClient.getInstance();
    final List<String> events = new CopyOnWriteArrayList<>();

    final InterstitialAdListener listener = new InterstitialAdListener() {
        public void onInterstitialAdDisplayed() {
            events.add("displayed");
        }

        public void onInterstitialClosed() {
            events.add("closed");
        }
    };

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/client.js", exchange -> {
            downloads++;
            byte[] bytes = SCRIPT.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        clientUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/client.js";
        // Sent before initialize so that the first script download already goes to this server.
        client.sendUserCommand(new JSONObject().put("DemoOverriddenClientUrl", clientUrl));
        client.initialize(app);
        await(() -> downloads == 1 && master().getClientState() == ClientState.Loaded);
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        for (AdView view : client.checkViews()) {
            view.dispose();
        }
        // Sets the static field to null so that the next initialize creates a new master instead
        // of reusing this one.
        Field instance = MasterAdView.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Returns the first MasterAdView that checkViews lists, or null if there is none.
     */
    MasterAdView master() {
        for (AdView view : client.checkViews()) {
            if (view instanceof MasterAdView) {
                return (MasterAdView) view;
            }
        }
        return null;
    }

    /**
     * The Java object the view registered as the "AdadBridge" JavaScript interface, through which
     * the page calls back into the client.
     */
    static ScriptBridge bridge(AdView view) {
        return (ScriptBridge) shadowOf(view).getJavascriptInterface("AdadBridge");
    }

    /**
     * Idles the looper first so that posted evaluations have run; returns null if nothing was
     * evaluated on that view.
     */
    static String evaluated(AdView view) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void startingLoadsTheDownloadedScriptIntoTheMaster() {
        String page = shadowOf(master()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains(SCRIPT));
        // The page must start the script in the master role with the master's own view id.
        assertTrue(page, page.contains("start({\"role\":\"master\",\"id\":\"" + master().getAdViewId() + "\"})"));
        assertEquals(SCRIPT, SharedPrefs.getString("clientScript", null));
    }

    @Test
    public void anInterstitialIsPreparedShownAndClosed() throws Exception {
        client.prepareInterstitial(listener);
        assertEquals("Master.prepareInterstitial()", evaluated(master()));
        // prepareInterstitial is expected to create the interstitial view with the given listener
        // and a page started in the interstitial role.
        InterstitialAdView view = MasterAdView.interstitial;
        assertEquals(listener, view.mListener);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("\"role\":\"interstitial\""));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        client.showInterstitial(host);
        assertEquals("Master.showInterstitial()", evaluated(master()));
        // The script's dismissInterstitial call is what starts AdadActivity. Robolectric only
        // records the intent, so the test builds the activity from it.
        bridge(master()).dismissInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdadActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdadActivity> activity = Robolectric.buildActivity(AdadActivity.class, intent).setup();
        // Building the activity is what fires "displayed" and puts the view in the Displayed
        // state.
        assertEquals(List.of("displayed"), events);
        assertEquals(ClientState.Displayed, view.getClientState());

        // Closing from the interstitial's bridge must finish the activity; "closed" is expected
        // only after the activity is destroyed.
        bridge(view).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        assertEquals(List.of("displayed", "closed"), events);
        // After closing, the static interstitial is cleared and the view is dropped from
        // checkViews.
        assertNull(MasterAdView.interstitial);
        assertFalse(client.checkViews().contains(view));

        // A second round checks that the back button closes the ad in the same way as the bridge
        // close.
        client.prepareInterstitial(listener);
        // Lets the posted prepare run before showInterstitial is called.
        shadowOf(Looper.getMainLooper()).idle();
        client.showInterstitial(host);
        bridge(master()).dismissInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(AdadActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity.get().onBackPressed();
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        assertEquals(List.of("displayed", "closed", "displayed", "closed"), events);
        assertNull(MasterAdView.interstitial);
    }

    @Test
    public void theScriptListsSlavesAndOrdersThem() throws Exception {
        // Each new InterstitialAdView is expected to register itself, so getSlaves lists both of
        // them but not the master.
        InterstitialAdView first = new InterstitialAdView(app);
        InterstitialAdView second = new InterstitialAdView(app);
        JSONObject slaves = new JSONObject(bridge(master()).getSlaves());
        assertEquals(2, slaves.getInt("count"));
        assertEquals(first.getAdViewId(), slaves.getJSONArray("slaves").getJSONObject(0).getLong("id"));
        assertEquals("interstitial", slaves.getJSONArray("slaves").getJSONObject(0).getString("adType"));

        // 99999 matches no view and is skipped. Only the second view receives the order, passed as
        // a JSON-quoted string, and the first gets nothing, so its last evaluation is null.
        bridge(master()).dispatchOrder("{\"slaves\":[" + second.getAdViewId() + ",99999]}", "{\"order\":\"load\"}");
        assertEquals("Slave.takeOrder(\"{\\\"order\\\":\\\"load\\\"}\")", evaluated(second));
        assertNull(evaluated(first));

        // Once the first view reports ready, the broadcast reaches it. The second view's last
        // evaluation is still the load order, so the broadcast did not reach that view.
        bridge(first).ready();
        shadowOf(Looper.getMainLooper()).idle();
        bridge(master()).broadcastOrder("all");
        assertEquals("Slave.takeOrder(\"all\")", evaluated(first));
        assertEquals("Slave.takeOrder(\"{\\\"order\\\":\\\"load\\\"}\")", evaluated(second));

        // A slave's reply is forwarded to the master as a quoted string argument.
        bridge(first).respondToSlave("{\"from\":1}");
        assertEquals("Master.respondToSlaveRequest(\"{\\\"from\\\":1}\")", evaluated(master()));
    }

    @Test
    public void userCommandsSetTheFlagTokenAndScriptOrReachTheMaster() throws Exception {
        ScriptBridge bridge = bridge(master());
        // The "56x" key sets the flag that isServerFlagSet reads, and "57x" sets the token that
        // getToken returns; neither is passed on to the master.
        client.sendUserCommand(new JSONObject().put("56x", false));
        assertFalse(bridge.isServerFlagSet());
        client.sendUserCommand(new JSONObject().put("57x", "token-1"));
        assertEquals("token-1", bridge.getToken());
        // The client URL set in start is still reported as the overridden URL.
        assertEquals(clientUrl, bridge.getOverriddenClientUrl());
        // Asks for a fresh script download, so the counter goes from one to two.
        client.sendUserCommand(new JSONObject().put("redownloadClient", true));
        await(() -> downloads == 2);
        // Keys the client does not handle itself reach Master.handleUserCommand as a raw JSON
        // object, not as a quoted string.
        client.sendUserCommand(new JSONObject().put("other", 5));
        assertEquals("Master.handleUserCommand({\"other\":5})", evaluated(master()));
        // Sets the flag back to true before the test ends.
        client.sendUserCommand(new JSONObject().put("56x", true));
    }

    @Test
    public void theScriptReadsDeviceManifestLocationAndDigestValues() throws Exception {
        ScriptBridge bridge = bridge(master());
        assertEquals("com.dordetro.sdk", bridge.getDeviceProperty("PACKAGE_NAME"));
        // AdadTestMode is expected in the test manifest's metadata, while AdadToken is absent, so
        // the fallback is returned for it.
        assertEquals("true", bridge.getManifestMetaData("AdadTestMode", "fallback"));
        assertEquals("fallback", bridge.getManifestMetaData("AdadToken", "fallback"));
        // With no metadata bundle at all, every lookup falls back.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("fallback", bridge.getManifestMetaData("AdadTestMode", "fallback"));

        Location fix = new Location("network");
        fix.setLongitude(51.389);
        fix.setLatitude(35.6892);
        // Feeds a fix through the listener into the shared provider. getLocation then formats it
        // as longitude_latitude with six decimals, for example 51.389 becomes 51.389000.
        new LocationUpdateListener(LocationProvider.getInstance()).onLocationChanged(fix);
        assertEquals("51.389000_35.689200", bridge.getLocation("content://none/location"));

        // The result is a 4-character salt followed by the 32-hex-digit MD5 of the input with that
        // salt appended, which the lines below recompute.
        String digest = bridge.md5Salted("{\"a\":1}");
        assertEquals(36, digest.length());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("{\"a\":1}" + digest.substring(0, 4)).getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so the recomputed digest is always 32 characters.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), digest.substring(4));
    }

    @Test
    public void consoleLinesAreLoggedAndTouchesSentToTheScript() {
        MasterAdView view = master();
        shadowOf(view).getWebChromeClient().onConsoleMessage(new ConsoleMessage("hello", "page", 3, ConsoleMessage.MessageLevel.LOG));
        // Console lines are expected under the "Adad" log tag, prefixed with the view id and the
        // line number.
        assertTrue(ShadowLog.getLogsForTag("Adad").stream().anyMatch(l -> l.msg.equals("AdView #" + view.getAdViewId() + ": line 3 [console] hello")));

        long now = SystemClock.uptimeMillis();
        // A touch down at (12, 34) must be passed to the page as a touch call with X 12 and Y 34.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        String touch = evaluated(view);
        assertTrue(touch, touch.startsWith("touch({") && touch.contains("\"X\":12") && touch.contains("\"Y\":34"));
    }

    @Test
    public void afterAPauseTheMasterIsStoppedOnResume() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        client.prepareInterstitial(listener);
        assertEquals("Master.prepareInterstitial()", evaluated(master()));
        // While the activity is paused, the last evaluation must stay
        // Master.prepareInterstitial(), both after a further prepare and after updateBannerStatus.
        activity.pause();
        client.prepareInterstitial(listener);
        assertEquals("Master.prepareInterstitial()", evaluated(master()));
        MasterAdView.updateBannerStatus();
        assertEquals("Master.prepareInterstitial()", evaluated(master()));
        // On resume after that pause, the master is told to stop.
        activity.resume();
        assertEquals("Master.stopMaster()", evaluated(master()));
    }
}
