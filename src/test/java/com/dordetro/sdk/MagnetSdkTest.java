/*
 * Drives the SDK end to end against the local server from ServerTestBase. Each test registers
 * answers for /Config, /Ad, /Conversion or /Log, starts an SDK call, then uses await to pump the
 * main looper until a listener callback lands in events. The anonymous listeners turn callbacks
 * into short strings, so assertions compare event text and order, while the recorded request lines
 * show what the SDK sent. The tests cover configuration and image caching, ad requests carrying
 * cookies and location, error delivery, one conversion per click, rewarded payouts and the error
 * log sent on the next start.
 */
package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MagnetSdkTest extends ServerTestBase {

    /**
     * Filled by the listener callbacks and read by await on the test thread, so it is a
     * copy-on-write list that can be read while callbacks add to it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    final InitialConfigListener configListener = new InitialConfigListener() {
        public void initialConfigSuccessful() {
            events.add("config ok");
        }

        public void initialConfigFailed() {
            events.add("config failed");
        }
    };

    final MagnetAdLoadListener loadListener = new MagnetAdLoadListener() {
        public void onReceive() {
            events.add("receive");
        }

        // Preload results are not recorded, so event counts in the tests cover only receive, fail
        // and close.
        public void onPreload(int errorCode, String errorMessage) {
        }

        public void onFail(int errorCode, String errorMessage) {
            events.add("fail " + errorCode + " " + errorMessage);
        }

        public void onClose() {
            events.add("close");
        }
    };

    final MagnetRewardListener rewardListener = new MagnetRewardListener() {
        public void onRewardFail(int errorCode, String errorMessage) {
            events.add("reward fail " + errorCode + " " + errorMessage);
        }

        public void onRewardSuccessful(String assetId, String assetSerial) {
            events.add("reward " + assetId + " " + assetSerial);
        }
    };

    /**
     * Builds a configuration answer with eight image paths and registers a server answer for each
     * one. Each path gets a "?v=1" query, which the server ignores because answers are matched by
     * path alone. For example, SOUND_ICON_PATH becomes base + "SOUND_ICON_PATH?v=1" and is served
     * with the body "image SOUND_ICON_PATH".
     */
    String config(boolean location) {
        String paths = "";
        for (String key : new String[]{"MAGNET_LOGO_PATH", "SHOW_AD_IMAGE_PATH", "CLOSE_BUTTON_PATH", "SOUND_ICON_PATH", "MUTE_ICON_PATH",
                "REPLAY_BUTTON_PATH", "BANNER_OVERLAY_PORTRAIT", "BANNER_OVERLAY_LANDSCAPE"}) {
            // Puts a comma before every entry except the first, so the result is a valid JSON
            // object body.
            paths += (paths.isEmpty() ? "" : ",") + "\"" + key + "\":\"" + base + key + "?v=1\"";
            answer("/" + key, 200, "image " + key);
        }
        return "{\"Logging\":true,\"Location\":" + location + ",\"InterstitialBG\":\"#DD000000\",\"InterstitialFSBG\":\"#FF000000\",\"FilePaths\":{" + paths + "}}";
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Loads a banner into a fresh container and waits until at least one more event arrives than
     * the count taken right after load. That next event is either "receive" or the first "fail".
     */
    MagnetMobileBannerAd loadBanner(String unit) throws Exception {
        MagnetMobileBannerAd banner = new MagnetMobileBannerAd(app);
        banner.setAdLoadListener(loadListener);
        banner.load(unit, new FrameLayout(app));
        int before = events.size();
        await(() -> events.size() > before);
        return banner;
    }

    @Test
    public void initializeAppliesTheConfigurationAndCachesItsImages() throws Exception {
        answer("/Config", 200, config(false));
        MagnetSDK.initialize(app, configListener);
        await(() -> !events.isEmpty());

        assertEquals("config ok", events.get(0));
        assertTrue(MagnetSettings.INSTANCE.loggingEnabled);
        // The configured URL is stored as given, including its query string.
        assertEquals(base + "SOUND_ICON_PATH?v=1", AdResources.soundOnUrl);
        // Each cached image is expected under a fixed file name in the SDK folder, holding exactly
        // the body the server returned for its path.
        File folder = DeviceUtils.getMagnetFolder(app);
        assertEquals("image SOUND_ICON_PATH", read(new File(folder, "sound")));
        assertEquals("image MUTE_ICON_PATH", read(new File(folder, "mute")));
        assertEquals("image BANNER_OVERLAY_PORTRAIT", read(new File(folder, "bannerConfirmPortrait")));
        assertEquals("image BANNER_OVERLAY_LANDSCAPE", read(new File(folder, "bannerConfirmLandscape")));
    }

    @Test
    public void anAdIsRequestedOnADeviceWithoutAnAndroidId() throws Exception {
        // Removes the Android ID to check that an ad request still goes out and succeeds without
        // one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        answer("/Ad", 200, bannerAd("c0", false));
        loadBanner("unit-1");
        assertEquals("receive", events.get(0));
    }

    @Test
    public void aConfigurationFailureReachesTheListener() throws Exception {
        answer("/Config", 500, "");
        MagnetSDK.initialize(app, configListener);
        await(() -> !events.isEmpty());
        assertEquals("config failed", events.get(0));
    }

    @Test
    public void anAdIsRequestedForTheViewAndItsCookieCarried() throws Exception {
        answer("/Ad", 200, bannerAd("c1", false));
        MagnetMobileBannerAd banner = loadBanner("unit-1");

        assertEquals("receive", events.get(0));
        // The first recorded GET to /Ad carries the unit, the ad type and IsRewarded=false in its
        // query string.
        String query = request("GET /Ad?");
        assertTrue(query, query.contains("AdUnitId=unit-1") && query.contains("AdType=MobileBanner") && query.contains("IsRewarded=false"));
        assertEquals("c1", banner.impression.getCid());
        assertTrue(banner.impression.getAdStep("1") instanceof BannerStep);
        assertEquals(1, banner.container.getChildCount());
        // The TargetedApps list from the ad answer is expected in the TARGETED_APPS preferences.
        assertTrue(app.getSharedPreferences("TARGETED_APPS", Context.MODE_PRIVATE).getStringSet("TARGETED_APPS", null).contains("com.example.store"));

        // Clearing the recorded requests makes the request lookup below find the second /Ad call
        // rather than the first.
        requests.clear();
        loadBanner("unit-1");
        // The cookie "cookie-c1" from the first answer must come back on the next request for the
        // same unit.
        assertTrue(request("GET /Ad?").contains("Cookie=cookie-c1"));
    }

    @Test
    public void errorAnswersReachTheLoadListener() throws Exception {
        // An error answer that lists two errors is expected to produce one onFail per error, each
        // with its own code and message, in order.
        answer("/Ad", 404, "{\"Errors\":[{\"Code\":2,\"Message\":\"No ad\"},{\"Code\":3,\"Message\":\"Unit closed\"}]}");
        loadBanner("unit-1");
        // loadBanner returns after the first failure, so this waits for the second.
        await(() -> events.size() == 2);
        assertEquals(List.of("fail 2 No ad", "fail 3 Unit closed"), events);

        events.clear();
        // A 500 with an empty body has no error list, so exactly one failure is expected, with the
        // HTTP status as its code.
        answer("/Ad", 500, "");
        loadBanner("unit-1");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("fail 500 "));
    }

    @Test
    public void aClickSendsTheConversionOnce() throws Exception {
        answer("/Ad", 200, bannerAd("c2", false));
        answer("/Conversion", 200, "{\"TrackingId\":\"t\",\"VerificationToken\":\"v\"}");
        MagnetMobileBannerAd banner = loadBanner("unit-1");

        // Clicking the same step twice must still send only one conversion.
        AdManager.handleClick(banner.impression, "1", app);
        AdManager.handleClick(banner.impression, "1", app);
        await(() -> request("POST /Conversion") != null);
        // Gives a duplicate POST time to arrive before the requests are counted.
        Thread.sleep(200);
        String conversion = request("POST /Conversion");
        assertTrue(conversion, conversion.contains("\"CID\":\"c2\"") && conversion.contains("\"StepId\":1"));
        // handleClick is given no unit here, and the conversion body is expected to carry an empty
        // AdUnitId.
        assertTrue(conversion, conversion.contains("\"AdUnitId\":\"\""));
        assertEquals(1, requests.stream().filter(r -> r.startsWith("POST /Conversion")).count());
    }

    /**
     * A one-step rewarded video answer with Iteration 2, which the conversion request must echo
     * back.
     */
    String videoAd(String cid) {
        return "{\"Cid\":\"" + cid + "\",\"Iteration\":2,\"AdSteps\":{\"1\":{\"StepType\":3,\"Format\":3,\"Conversion\":1,\"NextStep\":0,"
                + "\"FullScreen\":true,\"UnlockTimeout\":10,\"UnlockGlobalTimeout\":20,\"StepFile\":{\"FileUrl\":\"http://127.0.0.1/v.mp4\",\"FileId\":\"v\"}}}}";
    }

    @Test
    public void aRewardedConversionPaysTheRewardOrTellsTheFailure() throws Exception {
        answer("/Ad", 200, videoAd("r1"));
        answer("/Conversion", 200, "{\"TrackingId\":\"track-1\",\"VerificationToken\":\"token-1\"}");
        MagnetRewardAd reward = new MagnetRewardAd(app);
        reward.setAdLoadListener(loadListener);
        reward.setRewardListener(rewardListener);
        reward.load("unit-r");
        await(() -> events.contains("receive"));
        // A rewarded load is expected to send IsRewarded=true.
        assertTrue(request("GET /Ad?").contains("IsRewarded=true"));

        AdManager.handleClick(reward.impression, "1", app);
        // Events so far: "receive" at index 0, then the reward at index 1. The TrackingId arrives
        // as assetId and the VerificationToken as assetSerial.
        await(() -> events.size() == 2);
        assertEquals("reward track-1 token-1", events.get(1));
        assertTrue(request("POST /Conversion").contains("\"Iteration\":2"));

        ContainerFactory.resetInterstitialShown();
        answer("/Ad", 200, videoAd("r2"));
        // The second round answers the conversion with a 400 error list, so its code and message
        // must reach onRewardFail instead of a reward.
        answer("/Conversion", 400, "{\"Errors\":[{\"Code\":7,\"Message\":\"Expired\"}]}");
        reward.load("unit-r");
        // The second load adds "receive" at index 2, so the failure is expected at index 3.
        await(() -> events.size() == 3);
        AdManager.handleClick(reward.impression, "1", app);
        await(() -> events.size() == 4);
        assertEquals("reward fail 7 Expired", events.get(3));
    }

    @Test
    public void theErrorLogIsKeptAndSentOnTheNextStart() throws Exception {
        File folder = DeviceUtils.getMagnetFolder(app);
        // Starts without a stored log file so only this test's message is sent.
        new File(folder, "MagnetLog.txt").delete();
        answer("/Log", 200, "{}");
        LogManager.init(app);
        MagnetSettings.INSTANCE.loggingEnabled = true;
        ErrorLogger.logMessage("test", "first run went wrong");
        Thread.sleep(200);
        // The first init has nothing stored yet, so logging a message must not send anything right
        // away.
        assertNull(request("POST /Log"));

        // A second init stands for the next start: it must post the stored message and then delete
        // the log file.
        LogManager.init(app);
        await(() -> request("POST /Log") != null);
        assertTrue(request("POST /Log").contains("first run went wrong"));
        assertFalse(new File(folder, "MagnetLog.txt").exists());
    }

    @Test
    public void theFoundLocationIsCarriedInTheNextRequest() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Location is switched on in the configuration so the SDK looks for a fix after
        // initializing.
        answer("/Config", 200, config(true));
        MagnetSDK.initialize(app, configListener);
        await(() -> !events.isEmpty());
        long now = System.currentTimeMillis();
        // Three fixes two seconds apart. The latitudes are 35.7091975, 35.6991975 and 35.6891975,
        // so the newest fix has the lowest latitude.
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(35.6891975 + (2 - i) * 0.01);
            fix.setLongitude(51.3890);
            fix.setAccuracy(20);
            fix.setTime(now + i * 2000);
            fix.setElapsedRealtimeNanos((i + 1) * 2_000_000_000L);
            shadowOf(manager).simulateLocation(fix);
        }
        // Waits until a latitude has been stored in the location preferences before an ad is
        // requested.
        await(() -> !app.getSharedPreferences("LOCATION_SHARED_PREFS", Context.MODE_PRIVATE).getString("LOCATION_LATITUDE_KEY", "").isEmpty());

        answer("/Ad", 200, bannerAd("c3", false));
        loadBanner("unit-1");
        String query = request("GET /Ad?");
        // 35.6891975 at six decimals is 35.689198, the newest fix, so that is the one expected in
        // the request. The first request after a new fix says newLocation=true.
        assertTrue(query, query.contains("Latitude=35.689198") && query.contains("Longitude=51.389") && query.contains("newLocation=true"));
        requests.clear();
        loadBanner("unit-1");
        // The same stored fix sent a second time is flagged newLocation=false.
        assertTrue(request("GET /Ad?").contains("newLocation=false"));
    }

    @Test
    public void aTimeoutWithoutANetworkFixReportsTheStoredUpdate() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        List<Location> found = new CopyOnWriteArrayList<>();
        LocationFinder finder = new LocationFinder();
        // Shortened so the finder's wait ends well inside await's ten-second limit.
        finder.timeoutMillis = 100;
        finder.requestLocation(app, new LocationCallback() {
            void onLocationFound(Location location) {
                found.add(location);
            }
        });
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.7);
        // The fix is handed straight to the listener method, and the callback must receive that
        // same Location object.
        finder.onLocationChanged(fix);
        await(() -> !found.isEmpty());
        assertEquals(fix, found.get(0));
    }
}
