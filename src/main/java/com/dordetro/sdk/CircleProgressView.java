/*
 * Draws a ring arc with text centered inside it; setText and setProgress store their value and
 * invalidate, so the next onDraw uses both. Stroke width and text size scale with the view's size.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The video's countdown ring: an arc of the given degrees with the seconds left in its middle.
 */
final class CircleProgressView extends View {

    int textColor = Color.WHITE;
    private String text = "";
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    CircleProgressView(Context context) {
        super(context);
    }

    final void setText(String value) {
        text = value;
        invalidate();
    }

    /**
     * Degrees, not percent: 360 draws a full ring, 90 a quarter.
     */
    final void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke so the ring stays inside the view: at 100 px wide the stroke is 10
        // and the arc spans 10 to 90.
        float stroke = getWidth() / 10f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(textColor);
        // -90 starts the arc at the top, sweeping clockwise by the progress.
        canvas.drawArc(bounds, -90, progress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Since ascent is negative, (height - ascent - descent) / 2 puts the text's middle at half
        // the view's height.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
