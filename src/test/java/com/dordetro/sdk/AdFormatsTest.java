/*
 * Drives each ad format under Robolectric against stubbed server replies, checking what is
 * rendered, what clicks do, which conversions are posted and which links open. Both listeners
 * append short strings to one event list. load stubs the ad and conversion replies, calls the
 * matching load method and waits for any new event. awaitConversions counts the recorded POST
 * /Conversion requests, and clickLayer picks the top child of the rendered frame.
 */
package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest extends ServerTestBase {

    /**
     * Listener calls and the test's waits may come from different threads; a copy-on-write list
     * lets both add and read without a lock.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    final MagnetAdLoadListener loadListener = new MagnetAdLoadListener() {
        public void onReceive() {
            events.add("receive");
        }

        // Preload is not recorded, so it never counts as the event load waits for.
        public void onPreload(int errorCode, String errorMessage) {
        }

        public void onFail(int errorCode, String errorMessage) {
            events.add("fail " + errorCode);
        }

        public void onClose() {
            events.add("close");
        }
    };

    final MagnetRewardListener rewardListener = new MagnetRewardListener() {
        public void onRewardFail(int errorCode, String errorMessage) {
            events.add("reward fail " + errorCode);
        }

        public void onRewardSuccessful(String assetId, String assetSerial) {
            events.add("reward " + assetId);
        }
    };

    FrameLayout load(StandardAdView view, String ad) throws Exception {
        // Each load re-stubs /Ad with the given ad; the conversion reply's TrackingId "track" is
        // what the reward listener later reports as "reward track".
        answer("/Ad", 200, ad);
        answer("/Conversion", 200, "{\"TrackingId\":\"track\",\"VerificationToken\":\"token\"}");
        view.setAdLoadListener(loadListener);
        view.setRewardListener(rewardListener);
        FrameLayout container = new FrameLayout(app);
        // Any other StandardAdView falls into the last branch and fails the cast to
        // MagnetRewardAd.
        if (view instanceof MagnetMobileBannerAd) {
            ((MagnetMobileBannerAd) view).load("unit", container);
        } else if (view instanceof MagnetMRectAd) {
            ((MagnetMRectAd) view).load("unit", container);
        } else if (view instanceof MagnetNativeAd) {
            ((MagnetNativeAd) view).load("unit", container, new NativeAdView(app));
        } else if (view instanceof MagnetInterstitialAd) {
            ((MagnetInterstitialAd) view).load("unit");
        } else {
            ((MagnetRewardAd) view).load("unit");
        }
        // The size is taken before waiting, so a second load in one test waits for its own receive
        // or fail event.
        int before = events.size();
        await(() -> events.size() > before);
        return container;
    }

    void awaitConversions(int count) throws Exception {
        // Requests accumulate within a test, so the second MRect load waits for a count of 2, not
        // 1.
        await(() -> requests.stream().filter(r -> r.startsWith("POST /Conversion")).count() == count);
    }

    static View clickLayer(FrameLayout container) {
        // Expects the container's first child to be the rendered frame with the click layer added
        // last, on top.
        ViewGroup frame = (ViewGroup) container.getChildAt(0);
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void aBannerAsksForConfirmationThenConvertsAndOpensItsLinkStep() throws Exception {
        AdResources.portraitConfirmUrl = "http://127.0.0.1/confirm.png?v=1";
        FrameLayout container = load(new MagnetMobileBannerAd(app), bannerAd("b1", true));
        assertEquals("receive", events.get(0));
        ViewGroup frame = (ViewGroup) container.getChildAt(0);
        // Portrait is the default, so child 0 shows the portrait file; the landscape test expects
        // the other one.
        assertEquals("http://127.0.0.1/p.png", shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());

        // The first click only adds a BannerWebView at index 1 and posts no conversion yet.
        clickLayer(container).performClick();
        assertTrue(frame.getChildAt(1) instanceof BannerWebView);
        assertNull(request("POST /Conversion"));

        // The second click converts and starts an ACTION_VIEW intent for the link step.
        clickLayer(container).performClick();
        awaitConversions(1);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/offer", link.getDataString());
    }

    @Test
    public void aLandscapeBannerShowsItsLandscapeFile() throws Exception {
        // Switches the configuration to landscape before the banner loads and picks its file.
        RuntimeEnvironment.setQualifiers("+land");
        FrameLayout container = load(new MagnetMobileBannerAd(app), bannerAd("b2", false));
        ViewGroup frame = (ViewGroup) container.getChildAt(0);
        assertEquals("http://127.0.0.1/l.png", shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
        clickLayer(container).performClick();
        awaitConversions(1);
    }

    static String mrectAd(String cid) {
        // Step 1 is an MRect whose click both converts and moves on (Conversion and NextStep 1);
        // step 2 is a store-page step with a package name, a target link and an alternate address.
        return "{\"Cid\":\"" + cid + "\",\"AdSteps\":{\"1\":{\"StepType\":2,\"Format\":2,\"Conversion\":1,\"NextStep\":1,"
                + "\"StepFile\":{\"FileUrl\":\"http://127.0.0.1/m.html\",\"Size\":{\"Width\":300,\"Height\":250}}},"
                + "\"2\":{\"StepType\":5,\"Format\":0,\"Conversion\":0,\"NextStep\":0,\"AppStorePackageName\":\"com.example.game\","
                + "\"TargetLink\":\"market://details?id=com.example.game\",\"AlternateUrl\":\"https://store.example/game\"}}}";
    }

    @Test
    public void anMRectClickOpensTheStoreLinkOrItsAlternate() throws Exception {
        FrameLayout container = load(new MagnetMRectAd(app), mrectAd("m1"));
        assertEquals("http://127.0.0.1/m.html", shadowOf((WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getLastLoadedUrl());
        clickLayer(container).performClick();
        awaitConversions(1);
        // The package is not installed yet, so the alternate address opens.
        assertEquals("https://store.example/game", shadowOf(app).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        // Once the package is installed, the next ad's click opens the target link instead, and
        // the conversion count reaches 2.
        shadowOf(app.getPackageManager()).installPackage(installed);
        container = load(new MagnetMRectAd(app), mrectAd("m2"));
        clickLayer(container).performClick();
        awaitConversions(2);
        assertEquals("market://details?id=com.example.game", shadowOf(app).getNextStartedActivity().getDataString());
    }

    static String interstitialAd(String cid, int format) {
        // UnlockTimeout is 3000 and the test idles exactly that long before expecting a third
        // child; format 1 gives an image screen, and format 3 gives the video layout in the reward
        // test.
        return "{\"Cid\":\"" + cid + "\",\"AdSteps\":{\"1\":{\"StepType\":3,\"Format\":" + format + ",\"Conversion\":1,\"NextStep\":0,"
                + "\"FullScreen\":false,\"Orientation\":2,\"UnlockTimeout\":3000,\"UnlockGlobalTimeout\":5000,"
                + "\"StepFile\":{\"FileUrl\":\"http://127.0.0.1/i.png\",\"FileId\":\"i\"}}}}";
    }

    @Test
    public void anInterstitialOpensItsScreenUnlocksTakesAClickAndCloses() throws Exception {
        load(new MagnetInterstitialAd(app), interstitialAd("i1", 1));
        // The first load starts MagnetInterstitialActivity and marks an interstitial as shown.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MagnetInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(ContainerFactory.isInterstitialShown());
        load(new MagnetInterstitialAd(app), interstitialAd("i2", 1));
        // While one is shown, a second load starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Built from the captured intent so the activity shows the first ad.
        ActivityController<MagnetInterstitialActivity> controller = Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup();
        MagnetInterstitialActivity activity = controller.get();
        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        ViewGroup screen = (ViewGroup) root.getChildAt(0);
        assertEquals("http://127.0.0.1/i.png", shadowOf((WebView) screen.getChildAt(0)).getLastLoadedUrl());
        // Before unlocking, the screen has only the file view and the click layer.
        assertEquals(2, screen.getChildCount());

        // Advancing the main looper by the unlock timeout adds the close button as child 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Button close = (Button) screen.getChildAt(2);
        screen.getChildAt(1).performClick();
        awaitConversions(1);

        close.performClick();
        assertTrue(activity.isFinishing());
        // Destroying the activity clears the shown flag and makes "close" the last event.
        controller.pause().stop().destroy();
        assertFalse(ContainerFactory.isInterstitialShown());
        assertEquals("close", events.get(events.size() - 1));
    }

    @Test
    public void aRewardedVideoPaysAtItsEndAndAFailedLoadTellsTheRewardListener() throws Exception {
        load(new MagnetRewardAd(app), interstitialAd("v1", 3));
        Intent intent = shadowOf(app).getNextStartedActivity();
        MagnetInterstitialActivity activity = Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup().get();
        VideoAdLayout layout = (VideoAdLayout) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(layout.isInterstitial());

        // A 2000 ms media entry lets the video end within the 2100 ms idled below, which posts the
        // conversion and pays the reward with TrackingId "track".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        player.prepare();
        // The prepared callback is invoked directly with a player prepared on that media.
        shadowOf(layout.videoView).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        await(() -> events.contains("reward track"));
        awaitConversions(1);
        // Clicking the video toggles it between paused and playing.
        layout.videoView.performClick();
        assertFalse(layout.videoView.isPlaying());
        layout.videoView.performClick();
        assertTrue(layout.videoView.isPlaying());

        // This test never destroys its activity, so the flag the first ad set is cleared by hand.
        ContainerFactory.resetInterstitialShown();
        // A 404 with error code 9 reaches MagnetRewardAd.handleError, which tells the load
        // listener ("fail 9") and posts the error to the reward listener ("reward fail 9").
        answer("/Ad", 404, "{\"Errors\":[{\"Code\":9,\"Message\":\"No video\"}]}");
        MagnetRewardAd failing = new MagnetRewardAd(app);
        failing.setRewardListener(rewardListener);
        failing.setAdLoadListener(loadListener);
        failing.load("unit");
        await(() -> events.contains("reward fail 9"));
        assertTrue(events.contains("fail 9"));
    }

    static String nativeAd(String cid, boolean clickLayer) {
        // ClickLayer is inserted as a bare JSON boolean; the assets are text fields plus icon and
        // image file addresses.
        return "{\"Cid\":\"" + cid + "\",\"AdSteps\":{\"1\":{\"StepType\":6,\"Format\":1,\"Conversion\":1,\"NextStep\":0,\"ClickLayer\":" + clickLayer + ","
                + "\"Headline\":\"Head\",\"Description\":\"Desc\",\"CallToAction\":\"Get\","
                + "\"Icon\":{\"FileUrl\":\"http://127.0.0.1/icon.png\"},\"Image\":{\"FileUrl\":\"http://127.0.0.1/image.png\"}}}}";
    }

    @Test
    public void aNativeAdFillsTheAppsViewAndTakesClicksOnlyWithAClickLayer() throws Exception {
        FrameLayout container = load(new MagnetNativeAd(app), nativeAd("n1", true));
        // The NativeAdView passed to load becomes the container's first child, filled from the
        // step.
        NativeAdView view = (NativeAdView) container.getChildAt(0);
        assertEquals("Head", view.headline.getText().toString());
        assertEquals("Desc", view.description.getText().toString());
        assertEquals("Get", view.callToAction.getText().toString());
        assertEquals("http://127.0.0.1/icon.png", shadowOf(view.icon).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/image.png", shadowOf(view.image).getLastLoadedUrl());
        // With a click layer the container itself takes the click and converts.
        container.performClick();
        awaitConversions(1);

        container = load(new MagnetNativeAd(app), nativeAd("n2", false));
        assertNotNull(container.getChildAt(0));
        // Without one, the view is still placed but the container has no click listener.
        assertFalse(container.hasOnClickListeners());
    }
}
