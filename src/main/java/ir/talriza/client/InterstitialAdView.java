/*
 * A full-screen ad view that is shown by launching AdadActivity with its id in the intent, and
 * that reports display and close events to an InterstitialAdListener. close() finishes the bound
 * activity when setActivity has supplied one, else disposes the view directly; disposal also
 * clears MasterAdView's static interstitial reference.
 */
package ir.talriza.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

final class InterstitialAdView extends SlaveAdView {
    private AdadActivity activity = null;

    /**
     * Class constructor using a context.
     *
     * @param context The context to create this object in.
     */
    public InterstitialAdView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Launches a new AdadActivity for this AdView.
     *
     * @param context The context to launch the AdadActivity from.
     */
    public void launchActivity(Context context) {
        Intent i = new Intent(context, AdadActivity.class);
        i.putExtra("adId", mAdViewId);
        // NEW_TASK lets the launch work from a non-activity context such as the application
        // context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("activityRule", 0);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            AdadLog.logWithLevel(LogLevel.Error, "AdadActivity has not been declared in " +
                    "AndroidManifest.xml, Refer to Adad documentation for more information");
        }
    }

    public void setActivity(AdadActivity activity) {
        this.activity = activity;
    }

    @Override
    String getRole() {
        return "interstitial";
    }

    @Override
    void onDisplayed() {
        super.onDisplayed();
        // The cast assumes the listener set on this view is an InterstitialAdListener; any other
        // type throws ClassCastException.
        if (mListener != null)
            ((InterstitialAdListener)mListener).onInterstitialAdDisplayed();
    }

    public void close() {
        if (activity != null)
            activity.continueFinish();
        else
            dispose();
    }

    void onClosed() {
        if (mListener != null)
            ((InterstitialAdListener)mListener).onInterstitialClosed();
    }

    @Override
    protected void onDisposed() {
        super.onDisposed();
        MasterAdView.clearInterstitial();
    }
}
