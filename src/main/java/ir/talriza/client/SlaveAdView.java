/*
 * Abstract base for ad views that the master view controls; it adds only the three standard View
 * constructors, forwarded to AdView.
 */
package ir.talriza.client;

import android.content.Context;
import android.util.AttributeSet;

abstract class SlaveAdView extends AdView {

    public SlaveAdView(Context context) {
        super(context);
    }

    public SlaveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlaveAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
