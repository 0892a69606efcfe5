/*
 * Holds the shared client state as a singleton. initialize stores the application context,
 * restores the cached client script and ensures the master view. It then starts a fresh script
 * download and ties every registered view's pause and resume to the app's activities. When a
 * download succeeds, the script is saved, swapped in on the main thread and loaded into every
 * view. The view registry is lock-guarded and read through copies. The public prepare, show and
 * command calls forward to MasterAdView.
 */
package ir.talriza.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The client's start and the instance every view asks for the context. It downloads the client
 * script, keeps the live views, and pauses and resumes them with the app's activities.
 */
public final class AdadClient {
    static final String DEFAULT_CLIENT_URL = "https://static.adserver.example/adad/client.js";
    private static final AdadClient instance = new AdadClient();

    private Context context;
    private final ArrayList<AdView> views = new ArrayList<>();
    private String clientScript;
    private boolean bannerRunning;

    public static AdadClient getInstance() {
        return instance;
    }

    public void initialize(Context appContext) {
        // Must be set first: SharedPrefs reads this context, and getString below would fail on a
        // null context.
        context = appContext.getApplicationContext();
        SystemInfo.init(context);
        // The copy saved by the last successful download lets views start before the network
        // replies; it is null on first run.
        clientScript = SharedPrefs.getString("clientScript", null);
        LocationProvider.getInstance();
        MasterAdView.ensureMaster();
        downloadClient();
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                // Every registered view follows whichever activity resumes or pauses, not only the
                // activity showing it.
                for (AdView view : checkViews()) {
                    view.resume();
                }
            }

            public void onActivityPaused(Activity activity) {
                for (AdView view : checkViews()) {
                    view.pause();
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Context getContext() {
        return context;
    }

    String getClientScript() {
        return clientScript;
    }

    /**
     * Fetches the client script, from the overridden address when one is set, keeps it and
     * reloads the views with it.
     */
    void downloadClient() {
        // An overridden address takes precedence over the default one.
        final String address = MasterAdView.getOverriddenClientUrl() != null ? MasterAdView.getOverriddenClientUrl() : DEFAULT_CLIENT_URL;
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    try {
                        // On a non-200 reply the current script, cached or null, stays in use.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            AdadLog.error("Client download failed: " + connection.getResponseCode());
                            return;
                        }
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        // The body is decoded as UTF-8 after the whole response has been read into
                        // memory.
                        final String script = out.toString("UTF-8");
                        // Saved before the main-thread swap, so the next initialize starts with
                        // this script even if the swap never runs.
                        SharedPrefs.putString("clientScript", script);
                        // The swap and reload run on the main thread because loadClient calls
                        // WebView methods.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                clientScript = script;
                                // Each reload resets the view to Loaded and not ready.
                                for (AdView view : checkViews()) {
                                    view.loadClient();
                                }
                            }
                        });
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any exception is logged; this method makes no retry.
                    AdadLog.error("Client download failed: " + e);
                }
            }
        }).start();
    }

    void addView(AdView view) {
        // All access to the list goes through this lock, from constructors, dispose and the loops
        // above.
        synchronized (views) {
            views.add(view);
        }
    }

    void removeView(AdView view) {
        synchronized (views) {
            views.remove(view);
        }
    }

    /**
     * Returns a copy, so a view disposed during a loop over it does not disturb that loop.
     */
    ArrayList<AdView> checkViews() {
        synchronized (views) {
            return new ArrayList<>(views);
        }
    }

    /**
     * The master is told at once so it can act on the new banner state.
     */
    void setBannerRunning(boolean running) {
        bannerRunning = running;
        MasterAdView.updateBannerStatus();
    }

    boolean isBannerRunning() {
        return bannerRunning;
    }

    public void prepareInterstitial(InterstitialAdListener listener) {
        MasterAdView.prepareInterstitial(listener);
    }

    public void showInterstitial(Context context) {
        MasterAdView.showInterstitial(context);
    }

    public void sendUserCommand(JSONObject userCommand) {
        MasterAdView.handleUserCommand(userCommand);
    }
}
