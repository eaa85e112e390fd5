/*
 * A video ad player view built on JzvdStd. It picks a cover frame, a scaling mode and a playback
 * URL: a preloaded cache copy, then its own proxy cache, then the raw URL. It then turns player
 * callbacks into ad events for AdController and AdStateListener: start, quartiles, completion and
 * exposure. Every public play method ends in setupAd, which reads flags such as cutModeEnabled,
 * rewardOrVertical, cacheEnabled and loopEnabled, so callers set those first. When needLayoutTimer
 * is set, attaching to a window starts a Timer task that polls visibility and starts playback,
 * using the PlayStatus singleton to record which player (by hash) is showing and where its bottom
 * edge is.
 */
package com.melsaro.sdk.thirdParty.jzvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsaro.sdk.core.AdCallback;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.LargeADCutType;
import com.melsaro.sdk.core.config.SplashHolderMode;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.videocache.CacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;
import com.melsaro.sdk.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MyVideoPlayer extends JzvdStd implements CacheListener {
    String logPrefix = "[MyVideoPlayer] ";
    /**
     * Taken once at construction; PlayStatus stores this value to mark which player currently owns
     * playback.
     */
    int viewHash = hashCode();

    /**
     * A new Timer and task are made on every startLayoutTimer call; stopLayoutTimer cancels them
     * but leaves the references set.
     */
    private Timer layoutTimer;
    LayoutTimerTask layoutTimerTask;

    /**
     * Subtracted from the global bottom edge so that different players' positions are compared in
     * the same window coordinates.
     */
    int statusBarHeight = 0;
    /**
     * Set only by playRewardAd; it goes out with the impression on the path that has no
     * AdCallback.
     */
    long rewardLoadTime = 0;
    AdStateListener videoListener;
    VideoProgressListener progressListener;
    AdController adEventReporter;
    AdCallback adPlayListener;
    AdModel adModel;
    View.OnTouchListener adTouchListener;
    /**
     * Copied into JZDataSource.looping inside setupAd, so setLoop must run before setupAd; each
     * public play path does this.
     */
    private boolean loopEnabled = true;


    /**
     * Set only by playAdWithCoverAndFlag. It turns on LargeADCutType scaling, keeps the thumbnail
     * hidden during progress, and suppresses the first- and third-quarter reports.
     */
    private boolean cutModeEnabled = false;
    private boolean muted = false;
    private boolean needLayoutTimer = false;
    private boolean cacheEnabled = false;
    /**
     * Set by the reward and vertical paths. It lets setupAd show the cover image and lets
     * loadCachedFrame show a cached video frame in the thumbnail.
     */
    private boolean rewardOrVertical = false;

    /**
     * Super handles the touch first; the event then goes to adTouchListener unless adModel
     * explicitly forbids full-screen clicks. With a null adModel the touch is still forwarded.
     */
    @Override
    public void onAutoVideoTouched(View v, MotionEvent event) {
        try {
            super.onAutoVideoTouched(v, event);
            Logger.debug(logPrefix + "onAutoVideoTouched v = " + viewHash);
            if (adModel != null && !adModel.canFullScreenClick) {
                return;
            }

            if (adTouchListener != null) {
                adTouchListener.onTouch(v, event);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Computed in setupAd; while true, loadCachedFrame will not replace the cover with a video
     * frame.
     */
    private boolean hasCoverImage = false;

    /**
     * One-shot guards so each milestone is reported once per player; no method here clears them.
     */
    private boolean startReported = false;
    private boolean progress25Reported = false;
    private boolean progress50Reported = false;
    private boolean progress75Reported = false;
    private boolean completeReported = false;

    /**
     * True when the ad's declared duration, scaled by 1000, is at least the media duration.
     * Completion then comes from onStateAutoComplete; otherwise it comes from onProgress reaching
     * 100 of the shorter declared length.
     */
    private boolean notFinished = true;
    /**
     * Last media duration seen in onProgress; loadCachedFrame multiplies it by 1000 to choose the
     * frame position.
     */
    long duration = 0;
    /**
     * When false, onStatePlaying still sends onVideoLoaded but skips exposure or impression
     * reporting.
     */
    private boolean needExpose = true;

    public MyVideoPlayer(Context context) {
        super(context);
        AdConfigManager.getInstance().getIsDebug();
        GlobalConfig.getInstance().getPreLoadEnabled();
        initContext(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        AdConfigManager.getInstance().getIsDebug();
        GlobalConfig.getInstance().getPreLoadEnabled();
        initContext(context);
    }

    /**
     * Reads the status bar height once and keeps the context, which setupAd later uses to reach
     * the preload cache.
     */
    private void initContext(Context context) {
        try {
            statusBarHeight = DeviceLayoutUtils.getStatusBarHeight(context);
            this.context = context;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the listeners and model, then sets the thumbnail, display type and URL, and calls
     * setUp. Any exception is caught and printed, so a bad model leaves the player set up only
     * partly. The muted value takes effect only later, through applyVolume.
     */
    private void setupAd(AdController adController, AdCallback adCallback, AdModel adModel, boolean muted, boolean needLayoutTimer, Drawable adFrame, AdStateListener videoListener, View.OnTouchListener adTouchListener) {

        this.videoListener = videoListener;
        this.adPlayListener = adCallback;
        this.adEventReporter = adController;
        this.adModel = adModel;
        this.adTouchListener = adTouchListener;
        // applyVolume sets the volume to 0 when muted.
        this.muted = muted;
        this.needLayoutTimer = needLayoutTimer;

        try {
            isClickShowController = false;
            setVisibility(VISIBLE);

            try {
                // With no frame, the ad's video image is loaded. With a frame, splashHolderMode
                // decides between a background drawable and a Glide load; any other mode applies
                // nothing.
                if (adFrame == null) {
                    try {
                        Glide.with(getContext()).load(adModel.videoimage).into(super.thumbImageView);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                } else {
                    super.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (GlobalConfig.getInstance().splashHolderMode == SplashHolderMode.DEFAULT) {
                        // setBackground exists from API 16; older devices use the deprecated
                        // setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            super.thumbImageView.setBackground(adFrame);
                        } else {
                            super.thumbImageView.setBackgroundDrawable(adFrame);
                        }
                    } else if (GlobalConfig.getInstance().splashHolderMode == SplashHolderMode.GlIDE) {
                        try {
                            Glide.with(getContext()).load(adFrame).into(super.thumbImageView);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }


                }

                // Maps cut mode to display types: CUT_BOTTOM gives 2, CUT_TO_CENTER gives 2 plus
                // centre gravity, FILL_PARENT gives 1, and DEFAULT or no cut mode gives 0. Any
                // other cut type leaves the current value unchanged.
                if (cutModeEnabled) {
                    LargeADCutType cutType = AdConfigManager.getInstance().getLargeADCutType();
                    if (cutType != LargeADCutType.DEFAULT) {
                        if (cutType == LargeADCutType.CUT_BOTTOM) {
                            Jzvd.setVideoImageDisplayType(2);
                        } else if (cutType == LargeADCutType.CUT_TO_CENTER) {
                            setVideoGravity(Gravity.CENTER);
                            Jzvd.setVideoImageDisplayType(2);
                        } else if (cutType == LargeADCutType.FILL_PARENT) {
                            Jzvd.setVideoImageDisplayType(1);
                        }
                    } else {
                        Jzvd.setVideoImageDisplayType(0);
                    }
                } else {
                    Jzvd.setVideoImageDisplayType(0);
                }


            } catch (Throwable e) {
                e.printStackTrace();
            }

            String url = adModel.vurl;
            boolean cached = false;
            String newUrl = "";
            try {
                // If the preload cache lookup throws, cached stays false and newUrl stays empty,
                // so the fallback below is used.
                HttpProxyCacheServer proxyCache = PreCacheUtil.getPreloadCache(context);
                Logger.info(logPrefix + " originalUrl = " + url);
                cached = proxyCache.isCached(url);


                newUrl = proxyCache.getProxyUrl(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Prefer the pre-cached url, then the proxy cache, else the original url
            if (!cached || StringUtil.isEmpty(newUrl)) {
                // Only true after initProxyCache, which sets both fields. Registering as a
                // listener makes onCacheAvailable fire for this URL. For example, a reward ad
                // missing from the preload cache plays through the proxy URL; if getProxyUrl
                // throws, it falls back to the original URL.
                if (this.proxyCache != null && cacheEnabled) {
                    try {
                        newUrl = this.proxyCache.getProxyUrl(url);
                        this.proxyCache.registerCacheListener(this, url);
                        Logger.debug(logPrefix + "Use proxy url " + newUrl + " instead of original url ");
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logger.debug(logPrefix + "getProxyUrl Exception, Use original url ");
                        newUrl = url;
                    }
                } else {
                    Logger.debug(logPrefix + "Use original url ");
                    newUrl = url;
                }

            } else {
                Logger.debug(logPrefix + "Use preCache url " + newUrl + " instead of original url ");
            }
            url = newUrl;

            // The data source is built from the final URL, and looping is copied here. Changing
            // setLoop after this point does not affect this source.
            JZDataSource dataSource = new JZDataSource(url, "");
            dataSource.looping = loopEnabled;
            setUp(dataSource, 0);


            // An empty list, or a first entry that is null or an empty string, means no cover. A
            // null image list throws into the outer catch after setUp has already run. For reward
            // or vertical ads, the cover replaces the thumbnail loaded earlier.
            hasCoverImage = !adModel.image.isEmpty() && adModel.image.get(0) != null && !"".equals(adModel.image.get(0));
            if (rewardOrVertical && hasCoverImage) {
                Glide.with(getContext()).load(adModel.image.get(0)).into(super.thumbImageView);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The first check runs after 100 ms and then every 800 ms on the Timer's background thread,
     * not the UI thread.
     */
    private void startLayoutTimer() {
        try {

            layoutTimer = new Timer();

            layoutTimerTask = new LayoutTimerTask();
            Logger.debug(logPrefix + "startLayoutTimer");
            layoutTimer.schedule(layoutTimerTask, 100, 800);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for reward or vertical ads that have no cover and use this player's proxy cache,
     * once the file is fully cached. It extracts a frame from the cached file's path and shows it
     * in the thumbnail. It is called when the cache reaches 100% and on progress past 85%.
     */
    private void loadCachedFrame() {
        try {
            if (proxyCache != null && cacheEnabled && !hasCoverImage && rewardOrVertical) {
                String originUrl = adModel.vurl;
                boolean cached = proxyCache.isCached(originUrl);
                if (cached) {
                    lastFrame = PreCacheUtil.getVideoFrame(Uri.parse(proxyCache.getProxyUrl(originUrl)).getPath(), true, duration * 1000);
                    Glide.with(getContext()).load(lastFrame).into(super.thumbImageView);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Muting also gives up audio focus. If mediaInterface is not ready yet, the exception is
     * caught, and the stored flag is applied again at rendering start in onInfo.
     */
    private void applyVolume() {
        try {
            if (muted) {
                mediaInterface.setVolume(0, 0);
                mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            } else {
                mediaInterface.setVolume(1, 1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sound on, no layout timer, no looping.
     */
    public void playAd(AdController adController, AdCallback adCallback, AdModel adModel, AdStateListener videoListener, View.OnTouchListener adTouchListener) {
        playAdWithLoop(adController, adCallback, adModel, false, false, false, videoListener, adTouchListener);
    }

    /**
     * Same arguments and behaviour as playAdWithFlags.
     */
    public void playAdWithMuteFlags(AdController adController, AdCallback adCallback, AdModel adModel, boolean muted, boolean needLayoutTimer, AdStateListener videoListener, View.OnTouchListener adTouchListener) {
        playAdWithLoop(adController, adCallback, adModel, muted, needLayoutTimer, false, videoListener, adTouchListener);
    }

    /**
     * Cut-mode path with a cover frame and the layout timer enabled.
     */
    public void playAdWithCover(AdController adController, AdCallback adCallback, AdModel adModel, Drawable adFrame, AdStateListener videoListener, View.OnTouchListener adTouchListener) {
        playAdWithCoverAndFlag(adController, adCallback, adModel, adFrame, videoListener, adTouchListener, true);
    }

    /**
     * Reuses the listener and touch listener stored by an earlier call; no frame and no layout
     * timer.
     */
    public void playAdWithCurrentListeners(AdController adController, AdCallback adCallback, AdModel adModel) {
        playAdWithCoverAndFlag(adController, adCallback, adModel, null, this.videoListener, this.adTouchListener, false);
    }

    /**
     * Prepares cut mode before setupAd reads it. It clears controllers, centres the video
     * horizontally, turns off looping and saved progress, and hides the thumbnail with a
     * transparent background. The parent takes the splash background colour. cutModeEnabled stays
     * true for later calls on this player.
     */
    public void playAdWithCoverAndFlag(AdController adController, AdCallback adCallback, AdModel adModel, Drawable adFrame, AdStateListener videoListener, View.OnTouchListener adTouchListener, boolean needLayoutTimer) {
        try {
            isAllControllerClear = true;
            setVideoGravity(Gravity.CENTER_HORIZONTAL);
            cutModeEnabled = true;
            setLoop(false);
            setSaveProgress(false);
            if (super.thumbImageView != null) {
                super.thumbImageView.setBackgroundColor(Color.TRANSPARENT);
                super.thumbImageView.setVisibility(GONE);
            }
            if (mpParent != null)
                mpParent.setBackgroundColor(GlobalConfig.getInstance().getSplashBackgroundColor());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // muted is always false here, so these ads play with sound.
        setupAd(adController, adCallback, adModel, false, needLayoutTimer, adFrame, videoListener, adTouchListener);
    }

    /**
     * Sets up the reward state, including the own proxy cache, which also sets cacheEnabled. It
     * then plays through a new AdController with no AdCallback, so onStatePlaying takes the
     * impression path. The layout timer is on and looping is off.
     */
    public void playRewardAd(Activity activityContext, long loadTime, AdModel adModel, boolean isMuted, AdStateListener videoListener) {
        try {
            isAllControllerClear = true;
            rewardOrVertical = true;
            hideThumbImageViewAlways = true;
            rewardLoadTime = loadTime;
            if (super.thumbImageView != null) {
                super.thumbImageView.setVisibility(GONE);
            }
            initProxyCache(activityContext);
            setReward(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        playAdWithLoop(new AdController(activityContext), null, adModel, isMuted, true, false, videoListener, null);
    }

    public void playAdWithFlags(AdController adController, AdCallback adCallback, AdModel adModel, boolean muted, boolean needLayoutTimer, AdStateListener videoListener, View.OnTouchListener adTouchListener) {
        playAdWithLoop(adController, adCallback, adModel, muted, needLayoutTimer, false, videoListener, adTouchListener);
    }

    /**
     * Wrap-content height with the layout timer on. No proxy cache is initialised here, so cached
     * frames appear only if initProxyCache or setCacheEnabled was called before.
     */
    public void playVerticalAd(AdController adController, AdCallback adCallback, AdModel adModel, boolean muted, AdStateListener videoListener, View.OnTouchListener adTouchListener) {
        rewardOrVertical = true;
        setVideoHeightLP(ViewGroup.LayoutParams.WRAP_CONTENT);
        playAdWithLoop(adController, adCallback, adModel, muted, true, false, videoListener, adTouchListener);
    }

    public void playAdWithLoop(AdController adController, AdCallback adCallback, AdModel adModel, boolean muted, boolean needLayoutTimer, boolean isLoop, AdStateListener videoListener, View.OnTouchListener adTouchListener) {
        setLoop(isLoop);
        setupAd(adController, adCallback, adModel, muted, needLayoutTimer, null, videoListener, adTouchListener);
    }

    public void setVideoProgressListener(VideoProgressListener videoProgressListener) {
        this.progressListener = videoProgressListener;
    }

    public void setVideoListener(AdStateListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setADOnTouchListener(View.OnTouchListener listener) {
        this.adTouchListener = listener;
    }

    /**
     * Acts on Jzvd.CURRENT_JZVD, which may be a different player from this one; a null current
     * player is caught.
     */
    public void relayoutTexture() {
        try {
            Jzvd.CURRENT_JZVD.textureView.requestLayout();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel stops future runs and purge removes the cancelled tasks from the queue. Both objects
     * are kept until the next startLayoutTimer replaces them.
     */
    public void stopLayoutTimer() {
        if (layoutTimer != null) {
            layoutTimer.cancel();
            layoutTimer.purge();
        }
        if (layoutTimerTask != null) {
            layoutTimerTask.cancel();
        }
    }

    // Starts playback once this player is fully visible and no other player is showing
    public class LayoutTimerTask extends TimerTask {

        /**
         * Runs on the timer thread every tick. It decides whether this player is the first fully
         * visible one, then claims PlayStatus and posts startVideo.
         */
        @Override
        public void run() {
            try {

                // A hidden player is skipped for this tick and checked again on the next one.
                if (getVisibility() != VISIBLE) {
                    Logger.warn("视频播放器组件 未显示状态");
                    return;
                }
                Rect globalRect = new Rect();
                Rect rect = new Rect();
                Point point = new Point();
                MyVideoPlayer.this.getGlobalVisibleRect(globalRect, point);
                MyVideoPlayer.this.getLocalVisibleRect(rect);

                int videoHeight = getHeight();
                Logger.info(logPrefix + "videoHeight == " + videoHeight);
                int visibleHeight = rect.bottom - rect.top;

                // Fully visible means the top edge is not clipped and the visible height is within
                // 10% of the view height. For example, a 600 px view with 560 px visible passes
                // (540 < 560 < 660), but one with 500 px visible does not.
                boolean totalVisibleXY = rect.top == 0 && videoHeight * 0.9 < visibleHeight && visibleHeight < videoHeight * 1.1;
                int currentShowingVideoTrueBottom = globalRect.bottom - statusBarHeight;
                int lastShowingVideoTrueBottom = PlayStatus.getInstance().getShowingVideoTrueBottom();
                Logger.info(logPrefix + "PlayStatus.getInstance().getShowingVideoTrueBottom() ==" + PlayStatus.getInstance().getShowingVideoTrueBottom());

                boolean isFirstTotalShow = false;
                // The owning player only updates the recorded bottom while it is fully visible.
                // Once it is partly hidden, the bottom is reset to 0, which lets another fully
                // visible player take over.
                if (viewHash == PlayStatus.getInstance().getShowingVideoHash()) {
                    if (totalVisibleXY) {
                        PlayStatus.getInstance().setShowingVideoTrueBottom(currentShowingVideoTrueBottom);
                        return;
                    } else {
                        PlayStatus.getInstance().setShowingVideoTrueBottom(0);
                    }
                } else {
                    // Another player takes over when no bottom is recorded, or when the recorded
                    // bottom lies below its own. For example, with a recorded bottom of 1200 and
                    // this player at 800, 1200 > 800, so the higher player on screen wins.
                    if (totalVisibleXY) {
                        if (lastShowingVideoTrueBottom == 0) {
                            isFirstTotalShow = true;
                            PlayStatus.getInstance().setShowing(false);
                        }

                        if (lastShowingVideoTrueBottom > currentShowingVideoTrueBottom) {
                            isFirstTotalShow = true;
                            PlayStatus.getInstance().setShowing(false);
                        }

                    }
                }
                Logger.debug(logPrefix + "isFirstTotalShow = " + isFirstTotalShow + " PlayStatus.getInstance().isShowing() = " + PlayStatus.getInstance().isShowing() + viewHash + " \n LayoutTimerTask  globalRect = " + globalRect.toString() + " getLocalVisibleRect = " + rect.toString());

                if (!isFirstTotalShow) {
                    return;
                }
                if (PlayStatus.getInstance().isShowing()) {
                    return;
                }
                // startVideo is posted because view calls must run on the UI thread. Showing and
                // the hash are set at once, so other players' ticks see the claim before playback
                // begins.
                if (PlayStatus.getInstance().getShowingVideoHash() != viewHash) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startVideo();
                        }
                    });
                    PlayStatus.getInstance().setShowing(true);
                    PlayStatus.getInstance().setShowingVideoHash(viewHash);
                } else {
                    Logger.debug(logPrefix + "当前播放视频正在播放");
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guards onCacheAvailable so the completion listener and frame load happen only once per
     * player.
     */
    private boolean cacheCompleted = false;

    public void setLoop(boolean isLoop) {
        this.loopEnabled = isLoop;
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * Shared through GlobalConfig, so all players using initProxyCache reuse one cache server.
     */
    HttpProxyCacheServer proxyCache;
    ADTouchEventListener cacheCompleteListener;
    /**
     * Makes sure resultDuration is logged only on the first progress callback.
     */
    boolean firstProgress = true;
    Context context;
    Bitmap lastFrame;

    /**
     * cacheEnabled is set before the server is obtained, so a failed build leaves it true with
     * proxyCache null. Every use checks both fields. The server is built with the application
     * context and the video cache directory.
     */
    public void initProxyCache(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            setCacheEnabled(true);
            proxyCache = GlobalConfig.getInstance().getProxyCache();


            if (proxyCache == null) {
                proxyCache = new HttpProxyCacheServer.Builder(appContext)
                        .cacheDirectory(DeviceLayoutUtils.getVideoCacheDir(appContext))
                        .build();
                GlobalConfig.getInstance().setProxyCache(proxyCache);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setCacheCompleteListener(ADTouchEventListener listener) {
        this.cacheCompleteListener = listener;
    }

    /**
     * Clears all PlayStatus fields, even if another player owns them. It stops the timer and
     * unregisters the cache listener before releasing playback through releaseVideos.
     */
    public void releasePlayer() {
        try {
            stopLayoutTimer();

            PlayStatus.getInstance().setShowing(false);
            PlayStatus.getInstance().setShowingVideoHash(0);
            PlayStatus.getInstance().setShowingVideoTrueBottom(0);
            if (proxyCache != null && adModel != null) {
                proxyCache.unregisterCacheListener(MyVideoPlayer.this, adModel.vurl);
            }
            releaseVideos();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setNeedExpose(boolean needExpose) {
        this.needExpose = needExpose;
    }

    /**
     * Partial percentages are only logged. At 100%, the listener is called and the cached frame is
     * loaded, once per player.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Logger.info("onCacheAvailable :  cacheFile = " + cacheFile.getAbsolutePath() + " url = " + url + " percentsAvailable = " + percentsAvailable);
        if (percentsAvailable == 100) {
            if (!cacheCompleted) {
                cacheCompleted = true;
                Logger.debug("视频缓存完毕");
                if (cacheCompleteListener != null) {
                    cacheCompleteListener.call();
                }
                loadCachedFrame();
            }
        }
    }

    /**
     * Stores the flag and applies it at once. Before playback starts, the change takes effect at
     * rendering start instead.
     */
    public void setMuted(boolean state) {
        this.muted = state;
        applyVolume();
    }

    /**
     * Pauses by clicking the start button, only while playing; in any other state it does nothing.
     */
    public void pauseVideo() {
        if (state == STATE_PLAYING) {
            startButton.performClick();
        }
    }

    /**
     * Resumes the same way, only from the paused state.
     */
    public void resumeVideo() {
        if (state == STATE_PAUSE) {
            startButton.performClick();
        }
    }

    public void releaseVideos() {
        try {
            Jzvd.releaseAllVideos();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * A player that owned playback before detaching resumes. The layout timer restarts only if the
     * last setupAd asked for it.
     */
    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
            Logger.debug(logPrefix + hashCode() + " onAttachedToWindow");

            if (viewHash == PlayStatus.getInstance().getShowingVideoHash()) {
                resumeVideo();
            }
            if (this.needLayoutTimer) {
                startLayoutTimer();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * When the owner detaches, it pauses and clears PlayStatus so another player's timer can claim
     * playback. The timer is stopped either way.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            Logger.debug(logPrefix + hashCode() + " onDetachedFromWindow");

            if (viewHash == PlayStatus.getInstance().getShowingVideoHash()) {
                pauseVideo();
                PlayStatus.getInstance().setShowing(false);
                PlayStatus.getInstance().setShowingVideoHash(0);
                PlayStatus.getInstance().setShowingVideoTrueBottom(0);
            }

            stopLayoutTimer();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the base start are caught and printed, so the timer task's posted call
     * cannot crash the UI thread.
     */
    @Override
    public void startVideo() {

        try {
            super.startVideo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.debug(logPrefix + "startVideo");

    }


    /**
     * Volume is applied at rendering start because mediaInterface is ready by then. onVideoStart
     * fires on every rendering start, but the start report is sent only once.
     */
    @Override
    public void onInfo(int what, int extra) {
        try {
            super.onInfo(what, extra);

            Logger.debug(logPrefix + "onInfo: what ==" + what + "extra ==" + extra);
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {

                applyVolume();
                if (videoListener != null) {
                    videoListener.onVideoStart();
                }
                if (adEventReporter != null && !startReported) {
                    adEventReporter.reportVideoStart(adModel);
                    startReported = true;
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the media duration and works out the reported progress against the shorter of the
     * media length and the ad's declared length (scaled by 1000). It then sends milestones,
     * completion and the cached-frame load.
     */
    @Override
    public void onProgress(int progress, long position, long duration) {

        try {
            super.onProgress(progress, position, duration);
            if (cutModeEnabled) {
                hideThumbImageViewAlways = true;
            }
            this.duration = duration;

            Logger.verbose(logPrefix + "onProgress: progress = " + progress + "  position = " + position + "  duration =" + duration);
            long resultDuration;
            // With a declared duration of 15 and a media duration of 30000, notFinished becomes
            // false and resultDuration is 15000. With a declared 30 and media 15000,
            // resultDuration stays 15000 and completion waits for auto-complete.
            if (adModel != null && adModel.duration > 0) {
                notFinished = adModel.duration * 1000 >= duration;
                if (notFinished) {
                    resultDuration = duration;
                } else {
                    resultDuration = adModel.duration * 1000;
                }
            } else {
                resultDuration = duration;
            }

            if (firstProgress) {
                Logger.debug(logPrefix + "resultDuration = " + resultDuration);
                firstProgress = false;
            }


            double percent = position * 100.0 / resultDuration;
            // Rounds to the nearest whole percent. For example, position 7600 of 15000 is 50.67%,
            // which rounds to 51, so the half report goes out. Because the checks use strictly
            // greater than, 25% itself does not yet send the first quarter.
            int reportProgress = (int) (percent + 0.5f);

            Logger.verbose(logPrefix + "reportProgress == " + reportProgress);

            if (progressListener != null) {
                progressListener.onProgress(reportProgress, position, resultDuration);
            }

            // Nothing is reported without an AdController. The half report is sent in every mode;
            // the quarter flags are set in cut mode but their reports are skipped.
            if (adEventReporter != null) {
                if (reportProgress > 25) {
                    if (!progress25Reported) {
                        if (!cutModeEnabled) {
                            adEventReporter.reportVideoFirstQuarter(adModel);
                        }
                        progress25Reported = true;
                    }
                }

                if (reportProgress > 50) {
                    if (!progress50Reported) {
                        adEventReporter.reportVideoHalf(adModel);
                        progress50Reported = true;
                    }
                }

                if (reportProgress > 75) {
                    if (!progress75Reported) {
                        if (!cutModeEnabled) {
                            adEventReporter.reportVideoThreeQuarter(adModel);
                        }
                        progress75Reported = true;
                    }
                }
                // Completion is reported here only in the shortened case. For example, position
                // 15000 of a 15000 limit gives 100.
                if (reportProgress >= 100) {
                    if (!notFinished) {
                        if (videoListener != null) {
                            videoListener.onVideoComplete();
                        }
                        if (adEventReporter != null && !completeReported) {
                            adEventReporter.reportVideoComplete(adModel);
                            completeReported = true;
                        }
                    }
                }
            }


            // Past 85%, it tries to place a cached frame in the thumbnail before playback ends.
            if (reportProgress > 85) {
                loadCachedFrame();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener hears about initialisation before the base class handles the normal state.
     */
    @Override
    public void onStateNormal() {
        if (videoListener != null) {
            videoListener.onVideoInit();
        }
        super.onStateNormal();

        Logger.debug(logPrefix + "onStateNormal");
    }

    /**
     * The loading bar is hidden after the base class has handled the state, so this player shows
     * no spinner.
     */
    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        Logger.debug(logPrefix + "onStatePreparing");

        try {
            if (videoListener != null) {

                videoListener.onVideoLoading();
            }


            loadingProgressBar.setVisibility(GONE);
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }


    /**
     * onVideoLoaded is sent each time playback enters the playing state. The callback that
     * forwards onVideoReady with the duration is handed to the reporter. With an AdCallback,
     * exposure is reported; without one, an impression is reported.
     */
    @Override
    public void onStatePlaying() {

        try {
            super.onStatePlaying();

            if (videoListener != null) {
                videoListener.onVideoLoaded();
            }
            Logger.debug(logPrefix + "onStatePlaying" + " + getDuration() = " + getDuration());
            ADTouchEventListener tickTask = new ADTouchEventListener() {
                @Override
                public void call() {
                    if (videoListener != null) {
                        videoListener.onVideoReady(getDuration());
                    }
                }
            };
            if (!needExpose) {
                Logger.warn(logPrefix + "检测到播放器根布局异常，根布局不存在或者隐藏状态");
                return;
            }
            if (adEventReporter != null) {

                if (adPlayListener != null) {

                    adEventReporter.reportExposureAndCall(adPlayListener, adModel, tickTask);
                } else {

                    // This path has no AdCallback, which is the case for reward ads, so the
                    // load time passed to playRewardAd goes with the impression.
                    adEventReporter.reportImpressionAndCall(rewardLoadTime, adModel, tickTask);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onStatePause() {
        super.onStatePause();

        Logger.debug(logPrefix + "onStatePause");
        if (videoListener != null) {
            videoListener.onVideoPause();
        }
    }

    /**
     * Each playback error reaches the listener as AD_MATERIAL_RENDER_ERROR.
     */
    @Override
    public void onStateError() {
        super.onStateError();
        Logger.debug(logPrefix + "onStateError");
        Logger.debug(logPrefix + "视频播放出错，请检查相关参数设置或稍后再试。");
        try {
            if (videoListener != null) {
                videoListener.onAdError(ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR, "视频播放出错"));
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports completion only when the media ended within the declared ad length. The shortened
     * case is handled in onProgress, and completeReported stops a double report.
     */
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();


        Logger.debug(logPrefix + "onStateAutoComplete");
        try {

            if (notFinished) {
                if (videoListener != null) {
                    videoListener.onVideoComplete();
                }
                if (adEventReporter != null && !completeReported) {
                    adEventReporter.reportVideoComplete(adModel);
                    completeReported = true;
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs, then defers to the base class.
     */
    @Override
    public void onAutoCompletion() {
        Logger.debug(logPrefix + "onAutoCompletion");
        super.onAutoCompletion();
    }

    /**
     * Only logs after the base class handles the error; the listener is told later in
     * onStateError.
     */
    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        Logger.debug(logPrefix + "onError what ==" + what + "extra ==" + extra);

    }

}
