/*
 * Overlay of video controls with play, pause and fullscreen buttons, tied to a VideoView by
 * initMediaController. That method must run after the child buttons exist, because it looks them
 * up by id and then builds the fade animations. Touching the video calls showMediaController,
 * which fades the overlay in and schedules a fade-out. All scheduling goes through one main-thread
 * handler, so a new show request cancels any pending show or hide first. Fullscreen pauses
 * playback and opens a fullscreen video activity starting from the current position.
 */
package com.renvetia.nativox.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityFullScreenVideo;

public class NVMediaController extends FrameLayout {
    /**
     * Seconds the controls stay visible after a touch or a play before fading out.
     */
    private static int defaultHideDelay = 3;

    private VideoView videoView;
    private ImageButton play;
    private ImageButton pause;
    private Activity activity;

    private Animation fadeIn;
    private Animation fadeOut;

    /**
     * Bound to the main looper, so the show and hide tasks run on the UI thread, where animations
     * must start.
     */
    private Handler mediaControllerHandler = new Handler(Looper.getMainLooper());
    private Runnable mediaControllerShowTask = new Runnable() {
        @Override
        public void run() {
            startAnimation(fadeIn);
        }
    };
    private Runnable mediaControllerHideTask = new Runnable() {
        @Override
        public void run() {
            startAnimation(fadeOut);
        }
    };

    public NVMediaController(Context context) {
        super(context);
    }

    public NVMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NVMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initAnimations() {
        // The start alpha is read once here, so both animations begin from the view's alpha at
        // init time. setFillAfter keeps the final alpha after each animation ends.
        fadeIn = new AlphaAnimation(getAlpha(), 1f);
        fadeIn.setDuration(200);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible as the fade-in starts, since the overlay may be GONE at
                // that moment.
                setVisibility(View.VISIBLE);
            }
        });

        fadeOut = new AlphaAnimation(getAlpha(), 0f);
        fadeOut.setDuration(200);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After fading out, the view is set to GONE so it stops taking up space and
                // receiving touches.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public void initMediaController(Activity myActivity, VideoView video) {
        // The controls start hidden and appear only after a touch or a play.
        setVisibility(View.GONE);

        activity = myActivity;
        videoView = video;

        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                showMediaController(defaultHideDelay);
                // Returning true consumes the touch, so the VideoView's own touch handling does
                // not run.
                return true;
            }
        });

        play = (ImageButton) NVMediaController.this.findViewById(R.id.play);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView != null) {
                    videoView.start();
                    showMediaController(defaultHideDelay);
                }

                // The buttons swap even with no video attached, so only one of play or pause is
                // visible at a time.
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
            }
        });

        pause = (ImageButton) NVMediaController.this.findViewById(R.id.pause);
        pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView != null) {
                    videoView.pause();
                }

                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        });

        ImageButton fullScreen = (ImageButton) NVMediaController.this.findViewById(R.id.fullscreen);
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    // Pausing through the button also swaps the buttons. Calling
                    // showMediaController(0) leaves the controls shown with no hide task
                    // scheduled.
                    pause.callOnClick();
                    showMediaController(0);

                    Intent intent = new Intent(activity, ActivityFullScreenVideo.class);

                    if (videoView != null) {
                        // The position is in milliseconds; without a video the extra is left out.
                        intent.putExtra("currentPosition", videoView.getCurrentPosition());
                    }

                    activity.startActivity(intent);
                }
            }
        });

        // The animations are built last, so the alpha they start from is the one left after
        // setVisibility(GONE) above.
        initAnimations();
    }

    public void showMediaController(int delayInSeconds) {
        // Removing both tasks first cancels an earlier pending hide, so repeated touches keep the
        // controls up for a full delay after the last touch.
        mediaControllerHandler.removeCallbacks(mediaControllerShowTask);
        mediaControllerHandler.removeCallbacks(mediaControllerHideTask);

        setVisibility(View.VISIBLE);

        mediaControllerHandler.post(mediaControllerShowTask);
        // The delay is converted to milliseconds, so 3 becomes 3000 ms. A delay of 0 or less
        // schedules no hide.
        if (delayInSeconds > 0) { mediaControllerHandler.postDelayed(mediaControllerHideTask, delayInSeconds * 1000); }
    }
}
