/*
 * Builds a full-screen video ad for an interstitial step. The video fills the layout, with a
 * countdown ring at bottom left and a sound toggle at bottom right. The video plays from the
 * cached file when it exists, and from the step's URL otherwise. Once the player is prepared,
 * playback starts and the display time is recorded. Inside the interstitial activity, the AdInfo
 * listener set by onLoaded then gets onStarted, and later onUnlock and onFinished as the timers
 * run out. onReady tears the view down by cancelling the countdown and dropping the listener.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import java.io.File;

final class VideoAdLayout extends RelativeLayout implements AdLifecycleListener {

    VideoPlayerView videoView;
    AdInfo listener;
    /**
     * Comes from the step's global unlock timeout; an unlock fires after this delay, counted from
     * construction, whatever the playback does.
     */
    long durationMillis;
    CircleProgressView progressView;
    boolean soundEnabled = true;
    CountDownTimer countdownTimer;
    MediaPlayer mediaPlayer;
    String fileId;
    /**
     * Delay after playback starts before the first onUnlock is sent in the interstitial activity.
     */
    long showDelayMillis;
    InterstitialStep adModel;
    Context context;

    VideoAdLayout(ImpressionDetail impressionDetail, String id, Context context) {
        super(context);
        this.context = context;
        // The step found by id must be an InterstitialStep, or this cast throws.
        adModel = (InterstitialStep) impressionDetail.getAdStep(id);
        // The global setting can only turn sound off here; the toggle can turn it back on later.
        if (!MagnetSDK.getSettings().soundEnabled) {
            soundEnabled = false;
        }
        fileId = adModel.getStepFile().FileId;
        showDelayMillis = adModel.getUnlockTimeout();
        durationMillis = adModel.getUnlockGlobalTimeout();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        removeAllViews();
        setLayoutParams(param);
        setGravity(Gravity.CENTER);
        videoView = new VideoPlayerView(context);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The ring and the toggle use ALIGN rules against the video, so it needs an id;
            // generateViewId exists only from API 17, so older devices use a fixed id.
            videoView.setId(View.generateViewId());
        } else {
            videoView.setId(255);
        }

        MediaController controller = new MediaController(context);
        controller.setVisibility(View.GONE);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        addView(videoView);
        progressView = new CircleProgressView(context);
        // A 40 dp square converted to pixels with the display density; the margins below are raw
        // pixels.
        LayoutParams progressParams = new LayoutParams((int) (40.0f * context.getResources().getDisplayMetrics().density), (int) (40.0f * context.getResources().getDisplayMetrics().density));
        progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
        progressParams.addRule(RelativeLayout.ALIGN_LEFT, videoView.getId());
        progressParams.setMargins(15, 0, 0, 5);
        progressView.textColor = Color.WHITE;
        progressView.setLayoutParams(progressParams);
        addView(progressView);
        addView(createSoundToggle(context));
        try {
            // The cached copy is named by the step file id inside the SDK folder; any failure here
            // is logged and leaves the view with no video.
            String videoPath = DeviceUtils.getMagnetFolder(context).toString() + File.separator + adModel.getStepFile().FileId;
            Uri videoUri;
            if (new File(videoPath).exists()) {
                videoUri = Uri.parse(videoPath);
            } else {
                videoUri = Uri.parse(adModel.getStepFile().FileUrl);
            }
            videoView.setVideoURI(videoUri);

        } catch (Exception e) {
            ErrorLogger.logInfo("Magnet SDK", "playVideo");
            ErrorLogger.logException(e);
        }

        videoView.requestFocus();
        videoView.setClickable(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Kept so the sound toggle can change the volume; before preparation the toggle
                // only updates soundEnabled.
                VideoAdLayout.this.mediaPlayer = mediaPlayer;
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                if (!soundEnabled) {
                    VideoAdLayout.this.mediaPlayer.setVolume(0.0f, 0.0f);
                }
                // Setting these sizes switches VideoPlayerView.onMeasure from default measuring to
                // aspect-fit scaling.
                videoView.videoWidth = videoWidth;
                videoView.videoHeight = videoHeight;
                try {
                    videoView.getHolder().setFixedSize(videoWidth, videoHeight); // adjusted in onMeasure
                    videoView.requestLayout();
                    videoView.invalidate();
                } catch (Exception e) {
                    ErrorLogger.logInfo("Magnet SDK", "setVideoSize");
                    ErrorLogger.logException(e);
                }
                videoView.start();
                adModel.setDisplayTime(System.currentTimeMillis() / 1000L);
                // Listener events are sent only when the layout is hosted by the interstitial
                // activity.
                if (isInterstitial()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                listener.onUnlock();
                            }
                        }
                    }, showDelayMillis);
                    if (listener != null) {
                        listener.onStarted();
                    }
                }

                // This local value is the media length and drives the countdown; it hides the
                // field of the same name, which drives the unlock posted from the constructor.
                final long durationMillis = mediaPlayer.getDuration();
                countdownTimer = new CountDownTimer(durationMillis, 50L) {

                    // Skipped once onReady has nulled progressView, so onFinished is not sent for
                    // a torn-down view.
                    public void onFinish() {
                        if (progressView != null) {
                            progressView.setText("0");
                            progressView.setProgress(0);
                            if (isInterstitial() && listener != null) {
                                listener.onFinished();
                            }
                        }
                    }

                    public void onTick(long milliseconds) {

                        if (progressView != null) {
                            // The cast applies before the division, so 15999 ms shows as 15.
                            int seconds = (int) milliseconds / 1000;
                            progressView.setText(String.valueOf(seconds));

                            // The ring shrinks from 360 degrees to 0. For a 30000 ms video that is
                            // 12 degrees per second, so 15000 ms left draws 180.
                            float degreesPerSecond = 360.0f / (durationMillis / 1000.0f);
                            progressView.setProgress((int) (milliseconds / 1000.0f * degreesPerSecond));
                        }

                    }
                };
                countdownTimer.start();
            }
        });

        // This second unlock is timed from construction rather than from playback start, so it
        // still fires if the video never prepares.
        if (isInterstitial()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onUnlock();
                    }
                }
            }, durationMillis);
        }
    }

    /**
     * Builds a two-state switcher: child 0 shows the "sound" image and child 1 the "mute" image,
     * both read from the SDK folder. An image whose file is missing is not added.
     */
    private ViewSwitcher createSoundToggle(Context context) {

        LayoutParams params = new LayoutParams((int) (35 * context.getResources().getDisplayMetrics().density), (int) (35 * context.getResources().getDisplayMetrics().density));
        params.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
        params.setMargins(0, 5, 20, 10);
        final ViewSwitcher toggle = new ViewSwitcher(context);
        File bitmapFile = null;
        try {
            bitmapFile = new File(DeviceUtils.getMagnetFolder(context).toString() + File.separator + "sound");
        } catch (Exception e) {

        }
        if (bitmapFile != null && bitmapFile.exists()) {
            ImageView image = new ImageView(context);
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
            image.setImageBitmap(bitmap);
            toggle.addView(image);
        }

        bitmapFile = null;
        try {
            bitmapFile = new File(DeviceUtils.getMagnetFolder(context).toString() + File.separator + "mute");
        } catch (Exception e) {

        }
        if (bitmapFile != null && bitmapFile.exists()) {
            ImageView image = new ImageView(context);
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
            image.setImageBitmap(bitmap);
            toggle.addView(image);
        }

        toggle.setVisibility(View.VISIBLE);
        if (soundEnabled) {
            toggle.setDisplayedChild(0);
        } else {
            toggle.setDisplayedChild(1);
        }

        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Child 0 means sound is on, so a tap mutes; otherwise the tap restores a volume
                // derived from the music stream level.
                if (toggle.getDisplayedChild() == 0) {
                    toggle.setDisplayedChild(1);
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                    soundEnabled = false;
                } else {
                    toggle.setDisplayedChild(0);
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Maps the music stream level onto a logarithmic player volume from 0 to 1,
                    // with 15 as the top level. Level 15 or above gives 1, level 10 gives 1 -
                    // ln5/ln15 ≈ 0.41, and level 0 gives 0.
                    int maxVolume = 15;
                    int diff = maxVolume - volume;
                    int minVolume = 0;
                    double log1 = minVolume;
                    if (diff > 0) {
                        log1 = Math.log(diff);
                    }
                    double log2 = Math.log(15);
                    double vol = 1 - (log1 / log2);
                    float vol2 = (float) vol;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(vol2, vol2);
                    }
                    soundEnabled = true;
                }

            }
        });

        toggle.setLayoutParams(params);
        return toggle;
    }

    final boolean isInterstitial() {
        // Works because the context's toString starts with the activity class name, as
        // Object.toString does in the form className@hash.
        String activityName = context.toString();
        return activityName.startsWith(MagnetInterstitialActivity.class.getCanonicalName());
    }

    /**
     * Cancels the countdown and clears references, so pending unlock runnables find no listener
     * and do nothing.
     */
    @Override
    public void onReady() {
        progressView = null;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
        videoView = null;
        listener = null;
    }

    @Override
    public void onLoaded(AdInfo adInfo) {
        listener = adInfo;
    }
}
