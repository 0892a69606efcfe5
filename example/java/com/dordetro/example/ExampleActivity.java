/*
 * Builds a vertical stack of three containers, points the ad SDK at the configured server and
 * initializes it, and only after a successful configuration loads a banner, an MRect, a native ad
 * and two interstitials. In parallel it initializes the web-view client, sends it two commands and
 * prepares and shows its interstitial. Every callback goes through print, which records the line
 * in the shared heard set that the host polls and echoes it to standard output. The plain
 * interstitial loads only once the rewarded one is received, so a failed rewarded load means the
 * plain one never loads.
 */
package com.dordetro.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dordetro.sdk.InitialConfigListener;
import com.dordetro.sdk.MagnetAdLoadListener;
import com.dordetro.sdk.MagnetInterstitialAd;
import com.dordetro.sdk.MagnetMRectAd;
import com.dordetro.sdk.MagnetMobileBannerAd;
import com.dordetro.sdk.MagnetNativeAd;
import com.dordetro.sdk.MagnetRewardAd;
import com.dordetro.sdk.MagnetRewardListener;
import com.dordetro.sdk.MagnetSDK;
import com.dordetro.sdk.NativeAdView;

import ir.talriza.client.AdadClient;
import ir.talriza.client.InterstitialAdListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An example app: loads each ad format from the server at the "example.server" address and starts
 * the web-view client with its script from there. Each callback prints one line.
 */
public class ExampleActivity extends Activity {

    /**
     * The callbacks heard so far, for the host to know when the example is done.
     */
    public static final Set<String> heard = ConcurrentHashMap.newKeySet();

    private final String server = System.getProperty("example.server", "http://127.0.0.1:18080/");
    /**
     * The containers are made in onCreate before initialize is called, so they exist by the time
     * loadAds runs from the configuration callback.
     */
    private FrameLayout bannerContainer;
    private FrameLayout mrectContainer;
    private FrameLayout nativeContainer;

    /**
     * The set keeps each distinct line once, so a repeated callback does not grow it; the
     * concurrent set lets callbacks on other threads add while the host loop reads.
     */
    static void print(String line) {
        heard.add(line);
        System.out.println("[example] " + line);
    }

    /**
     * Each callback prints the name with its event, adding the code and message for preload and
     * fail; "banner received" is the form the host waits for.
     */
    static MagnetAdLoadListener loadListener(final String name) {
        return new MagnetAdLoadListener() {
            public void onReceive() {
                print(name + " received");
            }

            public void onPreload(int errorCode, String errorMessage) {
                print(name + " preloaded: " + errorCode + " " + errorMessage);
            }

            public void onFail(int errorCode, String errorMessage) {
                print(name + " failed: " + errorCode + " " + errorMessage);
            }

            public void onClose() {
                print(name + " closed");
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        bannerContainer = new FrameLayout(this);
        mrectContainer = new FrameLayout(this);
        nativeContainer = new FrameLayout(this);
        layout.addView(bannerContainer);
        layout.addView(mrectContainer);
        layout.addView(nativeContainer);
        setContentView(layout);

        // Set before initialize so the configuration request already goes to the example server.
        MagnetSDK.getSettings().serverUrl = server + "api/";
        MagnetSDK.initialize(this, new InitialConfigListener() {
            public void initialConfigSuccessful() {
                print("configuration applied");
                // The success callback may arrive off the UI thread, and loadAds creates views, so
                // it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadAds();
                    }
                });
            }

            public void initialConfigFailed() {
                print("configuration failed");
            }
        });

        // The client starts without waiting for the SDK configuration; its two commands are sent
        // before the interstitial is prepared and shown.
        AdadClient client = AdadClient.getInstance();
        client.initialize(this);
        try {
            client.sendUserCommand(new JSONObject().put("DemoOverriddenClientUrl", server + "client.js"));
            client.sendUserCommand(new JSONObject().put("redownloadClient", true));
        } catch (JSONException e) {
            // A failure to build either command becomes an unchecked error that ends onCreate.
            throw new IllegalStateException(e);
        }
        client.prepareInterstitial(new InterstitialAdListener() {
            public void onInterstitialAdDisplayed() {
                print("client interstitial displayed");
            }

            public void onInterstitialClosed() {
                print("client interstitial closed");
            }
        });
        client.showInterstitial(this);
    }

    /**
     * The banner, MRect and native ads fill the containers made in onCreate; the interstitials
     * need none since they show on their own screen.
     */
    void loadAds() {
        MagnetMobileBannerAd banner = new MagnetMobileBannerAd(this);
        banner.setAdLoadListener(loadListener("banner"));
        banner.load("example-banner", bannerContainer);

        MagnetMRectAd mrect = new MagnetMRectAd(this);
        mrect.setAdLoadListener(loadListener("MRect"));
        mrect.load("example-mrect", mrectContainer);

        MagnetNativeAd nativeAd = new MagnetNativeAd(this);
        nativeAd.setAdLoadListener(loadListener("native"));
        nativeAd.load("example-native", nativeContainer, new NativeAdView(this));

        // One interstitial screen shows at a time: the rewarded one first, then the plain one loads.
        final MagnetInterstitialAd interstitial = new MagnetInterstitialAd(this);
        interstitial.setAdLoadListener(loadListener("interstitial"));
        MagnetRewardAd reward = new MagnetRewardAd(this);
        // Built inline so that onReceive can start the plain interstitial's load; onPreload prints
        // nothing, so no preload line from this ad reaches heard.
        reward.setAdLoadListener(new MagnetAdLoadListener() {
            public void onReceive() {
                print("rewarded interstitial received");
                interstitial.load("example-interstitial");
            }

            public void onPreload(int errorCode, String errorMessage) {
            }

            public void onFail(int errorCode, String errorMessage) {
                print("rewarded interstitial failed: " + errorCode + " " + errorMessage);
            }

            public void onClose() {
                print("rewarded interstitial closed");
            }
        });
        // The payout and failure lines printed here are not among the lines the host waits for.
        reward.setRewardListener(new MagnetRewardListener() {
            public void onRewardFail(int errorCode, String errorMessage) {
                print("reward failed: " + errorCode + " " + errorMessage);
            }

            public void onRewardSuccessful(String assetId, String assetSerial) {
                print("reward paid: " + assetId + " " + assetSerial);
            }
        });
        // Starts the chain that ends with the plain interstitial's load.
        reward.load("example-rewarded");
    }
}
