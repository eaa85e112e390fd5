/*
 * Drives one splash ad from request to dismissal. fetchAndShowIn builds the layout and fetches at
 * once; fetchAdOnly only fetches, and showAd later builds the layout and renders. Together, loaded
 * and showAfterLoad decide whether rendering happens on arrival or on showAd. renderAd picks an
 * image, video or rich-media view by creative type, and whichever reports ready first calls
 * present, which fires the present callback, reports exposure, adds the skip button and starts the
 * countdown. Countdown end, skip, swipe-video end or error, and a forced close after a click all
 * lead to dismiss, which runs once.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.CutoutProvider;
import com.melsaro.sdk.DisplayCutoutHelper;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.NetworkAwareAdView;
import com.melsaro.sdk.core.config.ActivityLifeCallback;
import com.melsaro.sdk.core.config.DrawableLoadListener;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AbstractAdView;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.listener.AdListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;

import java.util.ArrayList;

/**
 * 开屏广告实现：拉取（fetchDelay 为超时），底图与 logo，图片/视频/富媒体创意，跳过与倒计时，点击与互动上报
 */
public class SplashADImp extends NetworkAwareAdView {

    SplashADListener listener;
    /** 开发者自定义的跳过按钮，为空时使用默认的跳过按钮 */
    TextView skipView;
    /**
     * Passed to loadAdAfterCheck as the request timeout, in milliseconds.
     */
    int fetchDelay;
    Drawable logoDrawable;
    Drawable holderDrawable;
    /**
     * When set, returning to the host activity after a click dismisses the splash.
     */
    boolean forceClose;
    /**
     * buildLayout extends into the cutout only when this is true; only then can the default skip
     * button be shifted below the cutout.
     */
    boolean showInNotch;
    String logTag = "[SplashAD] ";

    ActivityLifeCallback lifecycleCallback;
    ViewGroup adContainer;
    RelativeLayout splashLayout;
    RelativeLayout adLayout;
    TextView defaultSkipView;
    /** 刘海区域底部，默认跳过按钮避开此高度 */
    int cutoutBottom;
    AbstractAdView richMediaView;
    MyVideoPlayer videoPlayer;

    /** 广告返回后是否立即展示 */
    boolean showAfterLoad;
    /** 广告已返回且创意类型可展示 */
    boolean loaded;
    /**
     * presented and dismissed each guard a one-time transition; clicked feeds the forced-close
     * check on resume.
     */
    boolean presented;
    boolean dismissed;
    boolean clicked;
    /**
     * Milliseconds left. present sets it, and each countdown tick lowers it by 1000.
     */
    long remainingMs;
    /**
     * Bound to the main looper, so countdown ticks always run on the UI thread.
     */
    Handler countdownHandler = new Handler(Looper.getMainLooper());

    /**
     * 每秒回调一次剩余时间，结束时上报倒计时结束并关闭
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // For example, with 5 seconds the ticks report 5000, 4000, 3000, 2000 and 1000 ms. The
            // sixth run, five seconds after the first, sees 0, reports the countdown end and
            // dismisses.
            if (remainingMs <= 0) {
                if (viewHelper != null) viewHelper.reportCountdownEnd(adModel);
                dismiss();
                return;
            }
            if (listener != null) listener.onADTick(remainingMs);
            // The skip text reads remainingMs before the decrement, so the button shows the same
            // seconds as the tick just reported.
            updateSkipText();
            remainingMs -= 1000;
            countdownHandler.postDelayed(this, 1000);
        }
    };

    /** 点击回调，三种点击来源共用 */
    ADTouchEventListener clickCallback = new ADTouchEventListener() {
        @Override
        public void call() {
            // This flag is what lets forceClose dismiss the splash when the host activity resumes
            // after the click.
            clicked = true;
            if (listener != null) listener.onADClicked();
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (viewHelper != null) viewHelper.handleTouchEvent(params, event, adModel, v, clickCallback);
            // 点击已在抬起时处理，消费事件以免 OnClickListener 再触发一次
            return true;
        }
    };

    public SplashADImp(Activity activity, String posId, TextView skipView, int fetchDelay, SplashADListener listener) {
        super(activity, posId);
        this.skipView = skipView;
        this.fetchDelay = fetchDelay;
        this.listener = listener;
        // A failure here is only printed, and the ad is then left without its resume and destroy
        // hooks.
        try {
            lifecycleCallback = new ActivityLifeCallback() {
                @Override
                public void onActivityResumed(Activity resumedActivity) {
                    super.onActivityResumed(resumedActivity);
                    // 强制关闭：点击跳转后回到开屏页面时直接关闭
                    if (resumedActivity == SplashADImp.this.activity && forceClose && clicked) {
                        dismiss();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity destroyedActivity) {
                    super.onActivityDestroyed(destroyedActivity);
                    // Callbacks arrive for every activity of the app, so each handler first
                    // compares against the host activity. Destroying the host destroys this ad.
                    if (destroyedActivity == SplashADImp.this.activity) {
                        SplashADImp.this.destroy();
                    }
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setLogoImage(int resId) {
        setLogoImage(activity.getResources().getDrawable(resId));
    }

    public void setLogoImage(Drawable drawable) {
        // Only stored; buildLayout reads it, so it must be set before fetchAndShowIn or showAd for
        // the logo to appear.
        logoDrawable = drawable;
    }

    public void setSplashHolderImage(int resId) {
        setSplashHolderImage(activity.getResources().getDrawable(resId));
    }

    public void setSplashHolderImage(Drawable drawable) {
        // Only stored; buildLayout uses it as the background layer and the video branch passes it
        // to the player, so set it before building the layout.
        holderDrawable = drawable;
    }

    public void setForceClose(boolean forceClose) {
        this.forceClose = forceClose;
    }

    public void setShowInNotch(boolean showInNotch) {
        this.showInNotch = showInNotch;
    }

    public boolean isRichMedia() {
        // Creative types 101 through 104 inclusive count as rich media; for example, 103 does and
        // 2 does not.
        return adModel != null && adModel.creative_type >= 101 && adModel.creative_type <= 104;
    }

    /**
     * 拉取广告并展示
     */
    public void fetchAndShowIn(ViewGroup container) {
        adContainer = container;
        showAfterLoad = true;
        // The layout is built before the fetch, so the background and logo fill the container
        // while the request runs.
        buildLayout();
        fetch();
    }

    /**
     * 仅拉取广告
     */
    public void fetchAdOnly() {
        showAfterLoad = false;
        fetch();
    }

    /**
     * 展示已拉取的广告，广告未返回时在返回后展示
     */
    public void showAd(ViewGroup container) {
        adContainer = container;
        showAfterLoad = true;
        buildLayout();
        // If the ad has not arrived yet, nothing renders now. onAdLoaded then sees showAfterLoad
        // and renders on arrival.
        if (loaded) renderAd();
    }

    private void fetch() {
        // fetchDelay 为请求超时（限定在 3000~5000 ms），再过 1 s 仍未返回时回调无广告（204），之后返回的结果不再处理
        delayCheckEnabled = true;
        loadAdAfterCheck(fetchDelay);
    }

    @Override
    protected void onAdLoaded(AdModel model) {
        // A true result from checkCreativeType, or a missing viewHelper, ends here with loaded
        // still false, so a later showAd will not render.
        if (viewHelper == null || viewHelper.checkCreativeType(this, model, 1, listener)) {
            return;
        }
        loaded = true;
        // After fetchAdOnly, showAfterLoad is false, and rendering waits for showAd.
        if (showAfterLoad) renderAd();
    }

    @Override
    protected void onLoadFailed(ADError error) {
        AdController.notifyAdError(activity, error, listener, false);
    }

    /**
     * 底图、广告区域与底部 logo
     */
    private void buildLayout() {
        try {
            splashLayout = new RelativeLayout(activity);
            splashLayout.setBackgroundColor(GlobalConfig.getInstance().getSplashBackgroundColor());
            if (holderDrawable != null) {
                splashLayout.addView(SplashViewFactory.createBackgroundLayout(activity, holderDrawable), -1, -1);
            }
            adLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(-1, -1);
            if (logoDrawable != null) {
                int logoHeight = SplashViewFactory.getDrawableHeight(logoDrawable);
                // The forced logo height replaces the drawable's own height only when force-show
                // is on and that height is positive.
                if (GlobalConfig.getInstance().getForceShowLogo() && GlobalConfig.getInstance().splashForceLogoHeight > 0) {
                    logoHeight = GlobalConfig.getInstance().splashForceLogoHeight;
                }
                LinearLayout logoLayout = SplashViewFactory.createImageLayout(activity, logoDrawable, screenWidth, logoHeight);
                logoLayout.setId(View.generateViewId());
                splashLayout.addView(logoLayout, SplashViewFactory.createBottomParams(logoHeight));
                // The ad area sits above the logo strip; without a logo, it fills the whole splash
                // layout.
                adParams.addRule(RelativeLayout.ABOVE, logoLayout.getId());
            }
            splashLayout.addView(adLayout, adParams);
            // Any earlier children of the container are removed, so the splash replaces whatever
            // the host had placed there.
            adContainer.removeAllViews();
            adContainer.addView(splashLayout, -1, -1);
            applyNotch();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 在刘海区域展示时，默认跳过按钮移到刘海下方
     */
    private void applyNotch() {
        DisplayCutoutHelper cutoutHelper = DisplayCutoutHelper.getInstance();
        if (!showInNotch || !cutoutHelper.hasCutout(activity)) return;
        cutoutHelper.clearCutoutLayout(activity);
        cutoutHelper.queryCutoutRects(activity, new CutoutProvider.CutoutCallback() {
            @Override
            public void onResult(CutoutProvider.CutoutResult result) {
                if (!result.hasCutout) return;
                for (Rect rect : result.rects) {
                    // cutoutBottom keeps the lowest rect edge and only grows; for example, rects
                    // ending at 80 and 120 leave 120. present reads it when placing the default
                    // skip button.
                    cutoutBottom = Math.max(cutoutBottom, rect.bottom);
                }
            }
        });
    }

    /**
     * 按创意类型展示：1 图片，2 视频，101 立方体，102 画廊，103/104 滑动视频
     */
    private void renderAd() {
        try {
            int type = adModel.creative_type;
            // Only types 1 and 2 are tested here. Every other type reaches the rich-media branch,
            // where 101 and 102 are matched and anything else becomes a swipe view.
            if (type == 1) {
                final ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnTouchListener(touchListener);
                adLayout.addView(imageView, -1, -1);
                // Only the first image URL is used, passed through PreCacheUtil.getCachedUrl
                // first. The image's ready callback triggers present.
                Glide.with(activity).load(PreCacheUtil.getCachedUrl(activity, adModel.image.get(0)))
                        .listener(new DrawableLoadListener(activity, listener) {
                            @Override
                            public boolean onImageReady(Drawable drawable) {
                                present();
                                return false;
                            }
                        }).into(imageView);
            } else if (type == 2) {
                videoPlayer = new MyVideoPlayer(activity);
                videoPlayer.initProxyCache(activity);
                // 先设置再添加：播放器在 attach 时按可见性开始播放
                videoPlayer.playAdWithCover(viewHelper, this, adModel, holderDrawable, new VideoStateListener(), touchListener);
                adLayout.addView(videoPlayer, -1, -1);
            } else {
                richMediaView = type == 101 ? new SplashCubeView(activity)
                        : type == 102 ? new SplashGalleryView(activity) : new SplashSwipeView(activity);
                richMediaView.setRichMediaActionListener(new RichMediaListener());
                richMediaView.setADTouchListener(touchListener);
                // Swipe views also need the click callback, the video listener and an explicit
                // loadAd; cube and gallery views only take setAd.
                if (richMediaView instanceof SplashSwipeView) {
                    SplashSwipeView swipeView = (SplashSwipeView) richMediaView;
                    swipeView.setADTouchEventListener(clickCallback);
                    swipeView.setVideoPlayListener(new SwipeVideoListener());
                    swipeView.setAd(adModel);
                    swipeView.loadAd(viewHelper, this, adModel);
                } else {
                    richMediaView.setAd(adModel);
                }
                adLayout.addView(richMediaView, -1, -1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdController.notifyAdError(activity, e, listener);
        }
    }

    /**
     * 素材就绪：展示回调、曝光上报、广告标识、跳过按钮与倒计时，仅一次
     */
    private void present() {
        // Image ready, video ready and rich-media render success all call here. The flag lets only
        // the first one count, and nothing happens after destroy.
        if (presented || destroyed) return;
        presented = true;
        Logger.debug(logTag + "onADPresent");
        if (listener != null) listener.onADPresent();
        if (viewHelper != null) viewHelper.reportExposure(this, adModel, listener);
        attachToLayout(adLayout);

        View.OnClickListener skipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHelper != null) viewHelper.reportSkip(adModel);
                dismiss();
            }
        };
        // A caller-supplied skip view is only wired and made visible. The default one is created,
        // and its top margin is pushed down by cutoutBottom; for example, a margin of 30 with
        // cutoutBottom 120 becomes 150.
        if (skipView != null) {
            skipView.setOnClickListener(skipListener);
            skipView.setVisibility(View.VISIBLE);
        } else {
            defaultSkipView = SplashViewFactory.createSkipView(activity);
            defaultSkipView.setOnClickListener(skipListener);
            RelativeLayout.LayoutParams skipParams = SplashViewFactory.createSkipParams(activity);
            skipParams.topMargin += cutoutBottom;
            splashLayout.addView(defaultSkipView, skipParams);
        }

        int seconds = GlobalConfig.getInstance().splashCountDownDuration;
        // A non-positive configured duration falls back to 5 seconds; for example, 3 gives 3000 ms
        // and 0 gives 5000 ms.
        remainingMs = (seconds > 0 ? seconds : 5) * 1000L;
        // post rather than postDelayed runs the first tick at once, so the full count is shown
        // immediately.
        countdownHandler.post(countdownTask);
    }

    /**
     * 默认跳过按钮文案：富文本倒计时显示高亮的剩余秒数
     */
    private void updateSkipText() {
        // A caller-supplied skip view never has its text changed by the countdown.
        if (defaultSkipView == null) return;
        if (GlobalConfig.getInstance().richSplashCountDown) {
            String text = "跳过 " + (remainingMs / 1000);
            SpannableString span = new SpannableString(text);
            // The span starts at index 3, after the two-character label and the space, so only the
            // digits are colored; for example, 4000 ms gives "跳过 4" with just "4" in yellow.
            span.setSpan(new ForegroundColorSpan(Color.YELLOW), 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            defaultSkipView.setText(span);
        } else {
            defaultSkipView.setText("跳过");
        }
    }

    private void dismiss() {
        // Countdown end, skip, forced close and swipe-video end or error can each arrive; only the
        // first reaches the listener and stops the countdown.
        if (dismissed) return;
        dismissed = true;
        countdownHandler.removeCallbacks(countdownTask);
        Logger.debug(logTag + "onADDismissed");
        if (listener != null) listener.onADDismissed();
    }

    private void renderFailed() {
        // A render failure after present is ignored, so a playback error does not turn an already
        // shown ad into an error callback.
        if (!presented) AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR), listener);
    }

    private void reportTrackers(ArrayList<String> urls) {
        if (activity != null) AdHttpClient.reportUrls(urls, activity);
    }

    /**
     * 视频创意：开始播放并曝光（onVideoReady）时展示，播放出错时回调失败
     */
    class VideoStateListener implements AdStateListener {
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
        public void onVideoReady(long time) {
            // Ready is the only video state that acts here; start, pause and completion leave the
            // countdown running.
            present();
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onAdError(ADError adError) {
            renderFailed();
        }
    }

    /**
     * 富媒体的渲染、点击与互动
     */
    class RichMediaListener implements AdListener {
        @Override
        public void onRenderSuccess(Drawable drawable) {
            present();
        }

        @Override
        public void onRenderFail() {
            renderFailed();
        }

        @Override
        public void onAdClick(View view) {
            clickCallback.call();
            // The click flag and developer callback are handled first, and then the helper
            // processes the click itself.
            if (viewHelper != null) viewHelper.handleAdClick(params, adModel, view);
        }

        @Override
        public void onAdShow() {
            // 滑动视频由左滑开始播放
            if (adModel != null) reportTrackers(adModel.swipelefttk);
        }

        @Override
        public void onShake() {
            if (adModel == null) return;
            // A shake reports both the shake trackers and the general action trackers.
            reportTrackers(adModel.shakelefttk);
            reportTrackers(adModel.actiontk);
        }

        @Override
        public void onScrollLeft() {
            if (adModel != null) reportTrackers(adModel.swipelefttk);
        }

        @Override
        public void onScrollRight() {
            if (adModel != null) reportTrackers(adModel.swiperighttk);
        }
    }

    /**
     * 滑动视频开始后倒计时跟随视频进度，播放结束或出错时关闭
     */
    class SwipeVideoListener implements SplashSwipeView.VideoPlayListener {
        @Override
        public void onVideoPrepare() {
            // Once the swipe video is prepared, the fixed countdown stops. From then on, ticks
            // come from onVideoProgress, and the splash ends with the video rather than by the
            // timer.
            countdownHandler.removeCallbacks(countdownTask);
        }

        @Override
        public void onVideoComplete() {
            dismiss();
        }

        @Override
        public void onVideoError(ADError adError) {
            dismiss();
        }

        @Override
        public void onVideoProgress(int currentProgress, long duration, long position) {
            // The tick is the time left in the video; for example, duration 15000 and position
            // 4000 report 11000. Nothing is sent after dismissal.
            if (listener != null && !dismissed) listener.onADTick(duration - position);
        }
    }

    @Override
    public void destroy() {
        try {
            // The listener is cleared first, so every callback path here that checks it stays
            // silent during teardown.
            listener = null;
            countdownHandler.removeCallbacks(countdownTask);
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
            }
            if (lifecycleCallback != null) {
                lifecycleCallback.listener = null;
            }
            // The swipe view gets releaseVideo in addition to the release that every rich-media
            // view receives.
            if (richMediaView instanceof SplashSwipeView) {
                ((SplashSwipeView) richMediaView).releaseVideo();
            }
            if (richMediaView != null) {
                richMediaView.release();
            }
            if (videoPlayer != null) {
                videoPlayer.releasePlayer();
            }
            if (adContainer != null) {
                // Only the splash layout is removed, leaving any other children the host added to
                // the container.
                adContainer.removeView(splashLayout);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // super.destroy runs in finally, so the base class is torn down even if a release step
            // throws.
            super.destroy();
        }
    }
}
