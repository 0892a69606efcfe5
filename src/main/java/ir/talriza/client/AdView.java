/*
 * Runs the downloaded client script inside a WebView. Each view gets a unique id and registers
 * with AdadClient. It loads the script wrapped in an HTML page whose start call carries the role
 * and id. After that, the view moves through the ClientState values as the script and lifecycle
 * calls arrive. Script calls from Java are posted to the main thread and are skipped while the
 * view is paused. dispose removes the view from the client's registry.
 */
package ir.talriza.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A web view that runs the client script in a role (master, interstitial, ...). The script
 * reaches the Java side through the bridge, named "AdadBridge" in its pages.
 */
abstract class AdView extends WebView {
    /**
     * Shared by all views, so each view gets a distinct id starting at 1; AdadActivity finds its
     * interstitial by this id, and its default of -1 matches none.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    final long mAdViewId = nextId.getAndIncrement();
    /**
     * Bound to the main looper so script evaluation and the bridge's posted callbacks touch the
     * WebView on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    AdListener mListener;
    private ClientState clientState = ClientState.NotLoaded;
    private boolean ready = false;
    private boolean paused = false;

    public AdView(Context context) {
        super(context);
        setup();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new ConsoleChromeClient(this));
        addJavascriptInterface(new ScriptBridge(this), "AdadBridge");
        // Registered before loading, so a client download that finishes later also reloads this
        // view.
        AdadClient.getInstance().addView(this);
        // With no script yet, the view stays NotLoaded until AdadClient's download calls
        // loadClient again.
        loadClient();
    }

    abstract String getRole();

    long getAdViewId() {
        return mAdViewId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Loads the client script that AdadClient holds, if any, and starts it in this view's role.
     */
    void loadClient() {
        String script = AdadClient.getInstance().getClientScript();
        if (script == null) {
            return;
        }
        // The start call carries the role and this view's id, so one script can tell the views
        // apart.
        String start = "start(" + JsonUtil.pairsToJson(new Object[]{"role", getRole(), "id", mAdViewId}) + ");";
        // The client script comes in the first script tag and the start call in the second, so
        // start is defined by the time it runs.
        loadDataWithBaseURL(null, "<html><head><script>" + script + "</script><script>" + start + "</script></head><body></body></html>",
                "text/html", "utf-8", null);
        // A reload clears readiness, so the fresh script must call the bridge's ready again before
        // isReady turns true.
        ready = false;
        clientState = ClientState.Loaded;
    }

    void runScript(String script) {
        runScript(script, true);
    }

    /**
     * Evaluates the script on the main thread; with onlyIfActive a paused view skips it.
     */
    void runScript(final String script, boolean onlyIfActive) {
        // Passing false runs the script even while the view is paused.
        if (onlyIfActive && paused) {
            return;
        }
        // Posted even when already on the main thread, so the script runs after the current
        // message rather than inline.
        mHandler.post(new Runnable() {
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    void sendUserCommand(JSONObject userCommand) {
        runScript("Master.handleUserCommand(" + userCommand + ")");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch goes to the script before the WebView handles it; like other runScript calls,
        // it is dropped while paused.
        runScript("touch(" + JsonUtil.motionEventToJson(event) + ")");
        return super.onTouchEvent(event);
    }

    void pause() {
        paused = true;
        onPause();
    }

    void resume() {
        paused = false;
        onResume();
    }

    void stop(boolean dispose) {
        // Without dispose the view stays registered, so a later client download reloads it and
        // sets it back to Loaded.
        stopLoading();
        clientState = ClientState.Stopped;
        if (dispose) {
            dispose();
        }
    }

    /**
     * After destroy the view leaves the registry, so AdadClient's loops over checkViews no longer
     * reach it; onDisposed is the subclasses' hook.
     */
    void dispose() {
        destroy();
        clientState = ClientState.Disposed;
        AdadClient.getInstance().removeView(this);
        onDisposed();
    }

    protected void onDisposed() {
    }

    void onReady() {
        ready = true;
        clientState = ClientState.Ready;
    }

    void onDisplayed() {
        clientState = ClientState.Displayed;
    }

    boolean isReady() {
        return ready;
    }

    ClientState getClientState() {
        return clientState;
    }

    /**
     * The classes of the view's parents and its own, from the top, such as
     * "FrameLayout/InterstitialAdView".
     */
    String getUiPath() {
        // Each parent's class is prepended while walking up, giving the top-level parent first and
        // this view last.
        String path = getClass().getSimpleName();
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            path = parent.getClass().getSimpleName() + "/" + path;
        }
        return path;
    }
}
