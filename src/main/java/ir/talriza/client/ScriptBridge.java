/*
 * Exposes Java methods to one view's script. ready, displayed, close and dismissInterstitial are
 * posted to the view's main-thread handler and return before they run. Every other method runs on
 * the bridge's calling thread and returns its value to the script synchronously. Those methods
 * delegate to MasterAdView, SystemInfo, LocationProvider or AdadClient.
 */
package ir.talriza.client;

import android.webkit.JavascriptInterface;

/**
 * What the client script calls on the Java side, as "AdadBridge.name(...)". The web view calls
 * these on its own thread, so what touches views is posted to the main thread.
 */
final class ScriptBridge {
    private final AdView view;

    ScriptBridge(AdView view) {
        this.view = view;
    }

    @JavascriptInterface
    public void ready() {
        // Posted, so the script continues before the state changes; isReady turns true only once
        // the post has run.
        view.mHandler.post(new Runnable() {
            public void run() {
                view.onReady();
            }
        });
    }

    @JavascriptInterface
    public void displayed() {
        view.mHandler.post(new Runnable() {
            public void run() {
                view.onDisplayed();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        // Interstitials close through their own close; any other view is disposed and drops out of
        // the client's registry.
        view.mHandler.post(new Runnable() {
            public void run() {
                if (view instanceof InterstitialAdView) {
                    ((InterstitialAdView) view).close();
                } else {
                    view.dispose();
                }
            }
        });
    }

    @JavascriptInterface
    public String getSlaves() {
        // Not posted: this runs on the bridge thread and hands the built JSON straight back to the
        // script.
        return MasterAdView.buildSlavesJson(MasterAdView.getSlaves());
    }

    /**
     * The order and master calls are not posted, so MasterAdView is entered on the bridge thread
     * for them.
     */
    @JavascriptInterface
    public void dispatchOrder(String slaveSelectionArgs, String order) {
        MasterAdView.dispatchOrder(slaveSelectionArgs, order);
    }

    @JavascriptInterface
    public void broadcastOrder(String order) {
        MasterAdView.broadcastOrder(order);
    }

    @JavascriptInterface
    public void respondToSlave(String message) {
        MasterAdView.respondToSlave(message);
    }

    @JavascriptInterface
    public void dismissInterstitial() {
        // Unlike the order calls, dismissal is posted to the main thread.
        view.mHandler.post(new Runnable() {
            public void run() {
                MasterAdView.dismissInterstitial();
            }
        });
    }

    @JavascriptInterface
    public void enableMaster() {
        MasterAdView.enableMaster();
    }

    @JavascriptInterface
    public void disableMaster() {
        MasterAdView.disableMaster();
    }

    @JavascriptInterface
    public boolean isBannerRunning() {
        return AdadClient.getInstance().isBannerRunning();
    }

    @JavascriptInterface
    public String getToken() {
        return MasterAdView.getToken();
    }

    @JavascriptInterface
    public boolean isServerFlagSet() {
        return MasterAdView.isServerFlagSet();
    }

    @JavascriptInterface
    public String getOverriddenClientUrl() {
        return MasterAdView.getOverriddenClientUrl();
    }

    @JavascriptInterface
    public String getDeviceProperty(String property) {
        return SystemInfo.getDeviceProperty(property);
    }

    @JavascriptInterface
    public String getManifestMetaData(String name, String defaultValue) {
        // The final argument is always true for calls from the script.
        return SystemInfo.getManifestMetaData(name, defaultValue, true);
    }

    @JavascriptInterface
    public String getProviderFlag(String uri) {
        return SystemInfo.getProviderFlag(uri);
    }

    @JavascriptInterface
    public boolean isNetworkAvailable() {
        return SystemInfo.isNetworkAvailable();
    }

    @JavascriptInterface
    public String md5Salted(String json) {
        return SystemInfo.md5Salted(json);
    }

    @JavascriptInterface
    public String getProviderValue(String address) {
        // The address comes from the script and is passed on unchanged.
        return LocationProvider.getInstance().getProviderValue(address);
    }

    @JavascriptInterface
    public String getLocation(String address) {
        return LocationProvider.getInstance().getLocationOrDefault(address);
    }

    @JavascriptInterface
    public void refreshLocation() {
        LocationProvider.getInstance().refresh();
    }
}
