/*
 * Runs the example activity under Robolectric as a JUnit test started from main, which hands an
 * optional server address to ExampleActivity through a system property. The test loop idles the
 * main looper, builds each activity whose start the application or an already started activity
 * requested, and ends once the shadow web view has seen a client script with the master role and
 * heard holds every EXPECTED line, or after 30 seconds. PrintingWebView replaces WebView's shadow
 * to print scripts and set scriptLoaded from loaded pages.
 */
package com.dordetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the example app under Robolectric, doing what Android would: gives the device an
 * ANDROID_ID, runs the main looper, starts the activities the app or the libraries ask for, and
 * prints what else they ask of the host. Run: ExampleLauncher [server address]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleLauncher.PrintingWebView.class)
public class ExampleLauncher {
    /**
     * The six lines the run waits for; close and reward lines are not required.
     */
    static final String[] EXPECTED = {"configuration applied", "banner received", "MRect received", "native received",
            "rewarded interstitial received", "interstitial received"};
    /**
     * Volatile because it is set by whichever thread loads web view data and read by the test
     * loop.
     */
    static volatile boolean scriptLoaded;

    /**
     * The exit code is 0 when the test passed; a 30-second timeout alone ends host normally, so it
     * still counts as passed.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("example.server", args[0]);
        }
        Result result = JUnitCore.runClasses(ExampleLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[host] failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric's web view runs no script: this one prints what it is asked to run.
     */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            System.out.println("[host] web view asked to evaluate: " + script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The last "start(" call in the page is taken; start + 8 skips "<script>", so
            // "<script>start({...})</script>" prints "start({...})".
            int start = data.lastIndexOf("<script>start(");
            if (start >= 0) {
                // With |= the flag stays set once any page carried the master role; a later page
                // without it does not clear it.
                scriptLoaded |= data.contains("\"role\":\"master\"");
                System.out.println("[host] web view loaded the client script (" + data.length() + " characters) and "
                        + data.substring(start + 8, data.indexOf("</script>", start)));
            }
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Looks at the application first, then each started activity in order, returning the first
     * pending intent or null; each returned intent is consumed.
     */
    static Intent nextStarted(Application app, List<Activity> started) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        for (int i = 0; intent == null && i < started.size(); i++) {
            intent = shadowOf(started.get(i)).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Put before the activity is built, so any read during its startup already sees this
        // ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-android-id");
        List<Activity> started = new ArrayList<>();
        started.add(Robolectric.buildActivity(ExampleActivity.class).setup().get());
        long end = System.currentTimeMillis() + 30000;
        boolean done = false;
        while (!done) {
            // The condition is computed before this pass's idle, so one more pass of looper and
            // intents runs after it turns true.
            done = System.currentTimeMillis() > end || scriptLoaded && ExampleActivity.heard.containsAll(List.of(EXPECTED));
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every pending request; an activity built here is added to started, so any
            // start it requests is found by the same loop.
            for (Intent intent; (intent = nextStarted(app, started)) != null; ) {
                // An intent without a component is only printed and never resolved to an activity.
                if (intent.getComponent() != null) {
                    System.out.println("[host] starting activity " + intent.getComponent().getClassName());
                    // asSubclass throws when the named class is not an Activity, which fails the
                    // test.
                    started.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
                } else {
                    System.out.println("[host] intent for another app: " + intent);
                }
            }
            // The pause gives the background request threads time between looper passes.
            Thread.sleep(50);
        }
        System.out.println("[host] done");
    }
}
