// Stand-in for JiaoZiVideoPlayer's JzvdStd: Jzvd with a cover (thumbImageView), a loading spinner and the start
// button shown by state. isAllControllerClear keeps the start button and spinner hidden, hideThumbImageViewAlways
// the cover; a tap on the picture (onAutoVideoTouched) shows or hides the start button while playing.
package com.melsaro.sdk.thirdParty.jzvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class JzvdStd extends Jzvd {

    public ImageView thumbImageView;
    public ProgressBar loadingProgressBar;
    public boolean isClickShowController = true;
    public boolean hideThumbImageViewAlways = false;
    public boolean isAllControllerClear = false;
    boolean reward = false;

    public JzvdStd(Context context) {
        super(context);
        init(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Above the picture, below the start button.
        thumbImageView = new ImageView(context);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(GONE);
        addView(loadingProgressBar, 2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mpParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onAutoVideoTouched(v, event);
                return true;
            }
        });
    }

    // A reward video cannot be paused from its picture.
    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public void onAutoVideoTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && state == STATE_PLAYING && isClickShowController && !isAllControllerClear && !reward) {
            startButton.setVisibility(startButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    void showControls(int startButtonVisibility, int loadingVisibility, boolean showThumb) {
        startButton.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setVisibility(isAllControllerClear ? GONE : startButtonVisibility);
        loadingProgressBar.setVisibility(isAllControllerClear ? GONE : loadingVisibility);
        if (showThumb) {
            thumbImageView.setVisibility(hideThumbImageViewAlways ? GONE : VISIBLE);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        showControls(VISIBLE, GONE, true);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        showControls(GONE, VISIBLE, true);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        showControls(GONE, GONE, false);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        showControls(VISIBLE, GONE, false);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        showControls(VISIBLE, GONE, true);
    }

    // The cover (which may hold the last frame by now) comes back over the finished video.
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        showControls(VISIBLE, GONE, true);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            thumbImageView.setVisibility(GONE);
        }
    }
}
