/*
 * Extends VideoView so that a tap toggles playback and, once VideoAdLayout supplies the video
 * dimensions, the measured size fits the video's aspect ratio. The overridden start and pause keep
 * the playing flag in step, and onClick reads it.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

final class VideoPlayerView extends VideoView implements View.OnClickListener {

    VideoPlayerView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
    }

    boolean playing = false;
    int videoWidth;
    int videoHeight;
    private Context context;

    /**
     * playing is set in start and cleared in pause, so a tap after a pause plays on.
     */
    public final void onClick(View view) {
        Toast.makeText(context, "Video player clicked", Toast.LENGTH_SHORT).show();
        if (playing) {
            pause();
        } else {
            start();
        }

    }

    /**
     * Divides by the larger of the width and height ratios between the video and the current view,
     * so both sides fit. A 1920×1080 video in a 1080×1920 view gives ratios of 1.78 and 0.5625, so
     * about 1080×608. The previous layout size is used, not the measure specs.
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actualWidth = 0;
        int actualHeight = 0;
        if (videoWidth > 0 && videoHeight > 0) {

            float ratioHeight = (float) videoHeight / getHeight();
            float ratioWidth = (float) videoWidth / getWidth();
            if (ratioHeight > ratioWidth) {
                actualHeight = (int) Math.ceil(this.videoHeight / ratioHeight);
                actualWidth = (int) Math.ceil(this.videoWidth / ratioHeight);
            } else {
                actualHeight = (int) Math.ceil(this.videoHeight / ratioWidth);
                actualWidth = (int) Math.ceil(this.videoWidth / ratioWidth);
            }

            this.setMeasuredDimension(actualWidth, actualHeight);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final void start() {
        super.start();
        playing = true;
    }

    @Override
    public final void pause() {
        super.pause();
        playing = false;
    }
}
