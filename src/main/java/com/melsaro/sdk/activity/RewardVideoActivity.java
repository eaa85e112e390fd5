/*
 * Plays a rewarded video ad described by an AdModel passed in the intent, and reports its
 * lifecycle to the static rewardListener. setupAd() sends onADShow, starts a load-timeout
 * countdown, binds the views, wires the click and touch handlers, and starts the player. The
 * countdown uses a Timer that posts tick messages to a handler. Progress callbacks stop that
 * timeout once playback advances, update the remaining-seconds text and the ring, and reveal the
 * touch overlay and the skip button. Completion grants the reward at most once and swaps the
 * player for an end card. The paused flag, set from the lifecycle and from the exit dialog,
 * freezes both the timeout ticks and the progress updates.
 */
package com.melsaro.sdk.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.rewardvideo.RewardVideoADListener;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.core.widget.MyCircleProgress;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.melsaro.sdk.thirdParty.animator.AnimationComposer;
import com.melsaro.sdk.thirdParty.animator.Techniques;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.thirdParty.jzvideo.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;
import com.melsaro.sdk.util.WeakCallbackHandler;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the layout and assign the views that bindViews() does not look up. The static
 * listeners and load time are shared by every instance. onDestroy() clears only
 * startListener.
 */
public abstract class RewardVideoActivity extends Activity {


    /**
     * Called on every onVideoStart, not just the first one. onDestroy sets it to null.
     */
    public static ADTouchEventListener startListener;
    /**
     * Passed unchanged to videoPlayer.playRewardAd; no other code here reads it.
     */
    public static long loadTime = 0;
    /**
     * Receives onADShow, onADExposure, onReward, onVideoComplete, onADClose and onNoAD. Every call
     * site checks it for null first, so a missing listener only skips the callbacks and the ad
     * still plays.
     */
    public static RewardVideoADListener rewardListener;

    MyVideoPlayer videoPlayer;
    RelativeLayout volumeLayout;
    RelativeLayout touchLayout;
    RelativeLayout bottomLayout;

    ImageView volumeView;
    MyCircleProgress progressRing;

    ImageView adIconView;
    ImageView closeView;
    ImageView closeLeftView;
    TextView titleText;
    TextView descText;
    Button actionButton;
    TextView countdownText;
    TextView sourceText;
    ImageView sourceLogoView;

    RelativeLayout endLayout;
    ImageView endIconView;
    TextView endTitleText;
    TextView endDescText;
    Button endActionButton;
    TextView endSourceText;
    ImageView endSourceLogoView;

    //超时时间
    private int waitSeconds = 15;
    /**
     * Seconds per tick. It serves both as the Timer period (countdownStep * 1000 ms) and as the
     * amount taken off waitSeconds per tick, which keeps the two in step. setupAd replaces the
     * default waitSeconds of 15 with the configured timeout.
     */
    private int countdownStep = 1;

    /**
     * Created lazily by startCountdown and set back to null by stopCountdown. A later start
     * therefore builds a new Timer, because a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Passed to clickHandler.handleTouch on every touch event and cleared in onDestroy.
     */
    protected HashMap<String, Integer> clickParams = new HashMap<>();
    AdModel adModel;
    boolean volumeEnabled;
    /**
     * Set by pausePlayback and resumePlayback. While it is true, timeout ticks do not count down
     * and progress events are ignored.
     */
    boolean paused = false;
    boolean started;
    /**
     * Makes sure onADExposure is sent at most once, even if playback starts again.
     */
    boolean exposed = false;
    /**
     * Makes sure onReward is sent at most once, even if showEndCard runs more than once.
     */
    boolean rewarded = false;
    /**
     * Taken from the preload setting when the activity is created. When it is false, onBackPressed
     * swallows the back key.
     */
    boolean backEnabled = GlobalConfig.getInstance().getPreLoadEnabled();
    /**
     * Limits the slide-in animation of the touch overlay to the first progress event past 2 s.
     */
    boolean firstSlide = true;

    private long remainSeconds;
    /**
     * Created in setupAd before bindViews attaches the touch listener that uses it.
     */
    AdController clickHandler;


    /**
     * Handles tick messages with what == 1. Example: a configured timeout of 5000 ms gives
     * waitSeconds 5; five unpaused ticks bring it to 0, and the ad then reports onNoAD and
     * finishes. Any exception is swallowed, and the method returns true so the message counts as
     * handled.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try{
                //计时
                if (msg.what == 1) {
                    // Paused ticks leave waitSeconds unchanged, so time spent paused does not
                    // count toward the timeout.
                    if (!paused) {
                        waitSeconds -= countdownStep;
                        Logger.trace("timeOut waitSec == " + waitSeconds);

                        //加载超时
                        if (waitSeconds <= 0) {
                            // The timer is stopped before finishing so that no further ticks
                            // arrive for a closing activity.
                            stopCountdown();
                            if (rewardListener != null)
                                rewardListener.onNoAD(ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR, "激励视频加载超时"));
                            finish();
                        }
                    } else {
                        Logger.debug("视频已暂停，倒计时同步暂停");
                    }
                }
            }catch (Throwable e) {

            }
            return true;
        }
    };
    /**
     * The TimerTask runs on the Timer's own thread and only posts a message. The countdown logic
     * runs in messageCallback, delivered through this handler.
     */
    private Handler messageHandler = new WeakCallbackHandler(messageCallback);


    /**
     * init and binding views
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // titleText, descText, adIconView, actionButton and touchLayout are used here but not
        // looked up, so they must already be assigned. Any exception aborts the rest of the
        // binding and is only printed.
        try {
            //普通状态
            endLayout = (RelativeLayout) findViewById(R.id.rl_rev_end);
            endTitleText = (TextView) findViewById(R.id.tv_rev_title);
            endDescText = (TextView) findViewById(R.id.tv_rev_detail);
            endIconView = (ImageView) findViewById(R.id.iv_rev_end_icon);
            endActionButton = (Button) findViewById(R.id.btn_rev_section);

            endSourceText = (TextView) findViewById(R.id.tv_rev_source);
            endSourceLogoView = findViewById(R.id.iv_rev_logo);

            closeView = (ImageView) findViewById(R.id.iv_arp_close);
            closeLeftView = (ImageView) findViewById(R.id.iv_arp_close_left);

            sourceLogoView = findViewById(R.id.iv_rsi_logo);
            sourceText = (TextView) findViewById(R.id.tv_rsi_source);

            // If adModel is null, texts and images keep their layout defaults, but the touch
            // listeners below are still attached.
            if (adModel != null) {
                String logo = adModel.logo;
                String sourceLogo = adModel.source_logo;
                String title = adModel.title;
                String desc = adModel.desc;
                String adsource = adModel.adsource;


                //文字信息
                if (StringUtil.isEmpty(title)) {
                    titleText.setVisibility(View.GONE);
                    endTitleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(title);
                    endTitleText.setText(title);
                }

                if (StringUtil.isEmpty(desc)) {
                    descText.setVisibility(View.GONE);
                    endDescText.setVisibility(View.GONE);
                } else {
                    descText.setText(desc);
                    endDescText.setText(desc);
                }

                // When adsource is empty, both source labels keep whatever text the layout gives
                // them.
                if (!StringUtil.isEmpty(adsource)) {
                    endSourceText.setText(adsource);
                    sourceText.setText(adsource);
                }

                // Each icon view gets its own Glide request. A failure is printed and does not
                // stop the binding.
                if (StringUtil.isEmpty(logo)) {
                    adIconView.setVisibility(View.GONE);
                    endIconView.setVisibility(View.GONE);
                } else {
                    try {
                        Glide.with(this).load(logo).into(adIconView);
                        Glide.with(this).load(logo).into(endIconView);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }


                // Both logo views are made visible up front, and each request's listener hides its
                // view if loading fails. Returning false lets Glide go on with its normal handling
                // of the result.
                if (!StringUtil.isEmpty(sourceLogo)) {
                    try {
                        endSourceLogoView.setVisibility(View.VISIBLE);
                        sourceLogoView.setVisibility(View.VISIBLE);
                        Glide.with(this).load(sourceLogo).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                                endSourceLogoView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                endSourceLogoView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(endSourceLogoView);
                        Glide.with(this).load(sourceLogo).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                                sourceLogoView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                sourceLogoView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(sourceLogoView);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                //行动按钮名称
                if (adModel.action == 2) {
                    actionButton.setText("下载");
                    endActionButton.setText("立即下载");
                } else {
                    actionButton.setText("详情");
                    endActionButton.setText("查看详情");
                }
            }


            //点击事件
            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    clickHandler.handleTouch(clickParams, motionEvent, adModel, v, rewardListener);
                    return true;
                }
            };

            //button
            actionButton.setOnTouchListener(touchListener);
            endActionButton.setOnTouchListener(touchListener);

            //background
            touchLayout.setOnTouchListener(touchListener);
            endLayout.setOnTouchListener(touchListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * start counting waiting time
     */
    private void startCountdown() {
        try {
            Logger.trace("startTimeOutCounting");
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1;
                        messageHandler.sendMessage(msg);
                    }
                };
            }
            timer.schedule(timerTask, 1000, countdownStep * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * after the video played complete, show the end card
     */
    private void showEndCard() {
        try {
            stopCountdown();

            // Guarded by rewarded, so a repeated completion cannot grant the reward twice.
            if (rewardListener != null && !rewarded) {
                rewardListener.onReward();
                rewarded = true;
            } else {
                Logger.debug("showEnd() listener = " + rewardListener + "  or hasRewarded");
            }


            // Only the right close button stays on the end card. The left one, which would open
            // the exit dialog, is hidden.
            closeView.setVisibility(View.VISIBLE);
            closeLeftView.setVisibility(View.GONE);
            touchLayout.setVisibility(View.GONE);

            bottomLayout.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);

            // The player is released before its thumbnail is shown, so the end card appears over a
            // still image rather than live video.
            videoPlayer.releasePlayer();

            videoPlayer.thumbImageView.setVisibility(View.VISIBLE);
            endLayout.setVisibility(View.VISIBLE);

            AnimationComposer
                    .create(Techniques.Pulse)
                    .setRepeatCount(ValueAnimator.INFINITE)
                    .setPivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .setDuration(1200L)
                    .playOn(endActionButton);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the icon to volumeEnabled: off icon when false, on icon when true.
     */
    private void updateVolumeIcon() {
        try {
            if (!volumeEnabled) {
                volumeView.setBackgroundResource(R.drawable.mery_ic_express_volume_off);
            } else {
                volumeView.setBackgroundResource(R.drawable.mery_ic_express_volume_on);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * resumes the video and lets the countdown run again
     */
    final void resumePlayback() {
        try {
            Jzvd.goOnPlayOnResume();
            paused = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * clears the saved progress, pauses the video and holds the countdown
     */
    final void pausePlayback() {
        try {
            Jzvd.clearSavedProgress(this, null);
            Jzvd.goOnPlayOnPause();
            paused = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels and nulls the timer and the task so that startCountdown builds fresh ones. When both
     * are already null, the call does nothing.
     */
    private void stopCountdown() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * reads the ad data, binds the views, starts the timeout countdown and plays the video
     */
    public void setupAd() {
        try {

            // onADShow goes out before any setup. If setup then fails, the catch below follows it
            // with onNoAD.
            if (rewardListener != null) {
                rewardListener.onADShow();
                Logger.info("listener == " + rewardListener.toString());
            }

            // The config value is in milliseconds and integer division drops the rest. For
            // example, 15000 gives 15, while anything under 1000 gives 0, and then no countdown
            // starts.
            waitSeconds = GlobalConfig.getInstance().getVideoTimeout() / 1000;
            if (waitSeconds > 0) {
                startCountdown();
            }
            //data
            adModel = (AdModel) getIntent().getSerializableExtra("data");
            // Sound is on by default unless the intent says otherwise.
            volumeEnabled = getIntent().getBooleanExtra("volumeEnable", true);

            clickHandler = new AdController(this);

            //init and binding views
            bindViews();

            //hide close buttons and overlays until playback starts
            closeView.setVisibility(View.GONE);
            // The overlays appear later: bottom and volume on video start, touch after 2 s of
            // progress, left close after preClose seconds.
            closeLeftView.setVisibility(View.GONE);
            touchLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);

            //init progress circle view
            setupProgressRing();
            updateVolumeIcon();
            //volumeView click event
            volumeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setMuted gets the old value before it is flipped. Example: with
                    // volumeEnabled true, the player is muted, the flag becomes false, and the
                    // icon shows off.
                    videoPlayer.setMuted(volumeEnabled);
                    volumeEnabled = !volumeEnabled;
                    updateVolumeIcon();
                }
            });
            //close button click event
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardListener != null) {
                        rewardListener.onADClose();
                    } else {
                        Logger.debug("closeView.setOnClickListener() listener = null");
                    }
                    finish();
                }
            });

            //close button click event
            closeLeftView.setOnClickListener(new ExitConfirmClickListener(this));

            //play ad
            videoPlayer.playRewardAd(this, loadTime, adModel, !volumeEnabled, new AdStateListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoLoaded() {

                }

                @Override
                public void onVideoReady(long duration) {
                    if (paused) {

                    }
                }

                // Exposure is reported only once, while startListener is called on every start.
                // The bottom bar and the volume control become visible here.
                @Override
                public void onVideoStart() {
                    //曝光
                    if (rewardListener != null && !exposed) {
                        rewardListener.onADExposure();
                        exposed = true;
                    }

                    if (startListener != null) {
                        startListener.call();
                    }
                    started = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                    volumeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVideoPause() {

                }

                // Video completion is reported here, and the end card is shown.
                @Override
                public void onVideoComplete() {
                    if (rewardListener != null) {
                        rewardListener.onVideoComplete();
                    } else {
                        Logger.debug("complete() listener = null");
                    }
                    // The listener sees onVideoComplete before showEndCard sends onReward.
                    showEndCard();
                }

                @Override
                public void onAdError(ADError adError) {
                    //激励视频错误时的回调
                    if (rewardListener != null) {
                        // Playback errors end the ad: onNoAD is sent when a listener is set, then
                        // the activity finishes.
                        rewardListener.onNoAD(adError);
                    }
                    finish();
                }
            });

            // Progress drives the visible countdown, the progress ring and the timing of the
            // overlays.
            videoPlayer.setVideoProgressListener(new VideoProgressListener() {
                @Override
                public void onProgress(final int percent, final long millis, final long duration) {
                    //update count down text
                    if (paused) {
                        Logger.debug("视频已暂停，倒计时同步暂停");
                        return;
                    } else {
                        // The first unpaused progress event stops the load timeout, since playback
                        // is then running. Later calls do nothing.
                        stopCountdown();
                    }


                    // Rounds up to whole seconds. Example: duration 30000 and millis 12500 give
                    // 17500 / 1000 + 1 = 18. With millis 29500 it shows 1, not 0.
                    remainSeconds = (duration - millis) / 1000 + 1;
                    Logger.trace("剩余时间 == " + remainSeconds);
                    // The value is negative only when millis passes duration by 2000 ms or more,
                    // and then the text is left as it was.
                    if (remainSeconds >= 0)
                        countdownText.setText("" + remainSeconds);

                    //show the touch view
                    if (millis > 2000) {
                        // After 2 s of playback the touch overlay shows on every event, but slides
                        // in only the first time.
                        touchLayout.setVisibility(View.VISIBLE);

                        if (firstSlide) {
                            AnimationComposer
                                    .create(Techniques.SlideInUp)
                                    .setDuration(800L)
                                    .playOn(touchLayout);
                            firstSlide = false;
                        }

                    }
                    //显示跳过按钮
                    if (millis > adModel.preClose * 1000) {
                        // Example: preClose 5 shows the skip button once millis exceeds 5000.
                        // Tapping it opens the exit confirm dialog.
                        closeLeftView.setVisibility(View.VISIBLE);
                    }
                    //progress
                    progressRing.setProgress(percent);
                }
            });

        } catch (Throwable e) {
            // Any failure during setup reports onNoAD when a listener is set and closes the
            // activity.
            e.printStackTrace();
            if (rewardListener != null) {
                rewardListener.onNoAD(ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR, "激励视频初始化异常"));
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When backEnabled is false, back presses are ignored, so the user can leave only
            // through the close buttons.
            if (backEnabled) {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * init ring
     */
    public void setupProgressRing() {
        try {
            progressRing.setBackGroundColor(ContextCompat.getColor(this, R.color.mery_dark_gray));
            progressRing.setRingBackgroundColor(ContextCompat.getColor(this, R.color.mery_light_gray));
            progressRing.setProgressColor(ContextCompat.getColor(this, R.color.mery_white));
            progressRing.setProgress(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground resumes the video and unfreezes the countdown.
        resumePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground pauses the video and freezes both the timeout and the progress
        // countdown.
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        // Clears startListener, releases the player, clears clickParams and stops the timer. Any
        // exception is printed.
        try {
            startListener = null;
            videoPlayer.releasePlayer();
            if (clickParams != null) {
                clickParams.clear();
            }
            stopCountdown();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // super.onDestroy is in finally so it runs even if releasing the player throws;
            // Android requires an activity to call it.
            super.onDestroy();
        }
    }
}
