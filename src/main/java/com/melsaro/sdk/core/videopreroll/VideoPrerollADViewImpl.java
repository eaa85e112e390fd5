/*
 * Shows one creative of a preroll sequence: a video (creative_type 5) in a MyVideoPlayer or an
 * image (creative_type 6) loaded by Glide, in a container added to parentView. render() builds the
 * views and starts a one-second timeout timer, whose ticks reach messageCallback through handler;
 * the first exposure stops it, and image ads then start a five-second countdown timer. Video
 * progress and image ticks both feed updateCountdown, which drives the page's shared skip view.
 * Completion, skip, countdown end and failure all lead to playNextCreative, which destroys this
 * instance and either renders the next ad or closes the page after the last.
 */
package com.melsaro.sdk.core.videopreroll;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.thirdParty.jzvideo.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;
import com.melsaro.sdk.util.WeakCallbackHandler;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * AD视图管理类
 */

public class VideoPrerollADViewImpl implements Application.ActivityLifecycleCallbacks {

    private VideoPrerollADImp prerollPage; // 展示视频前贴片的页面
    private Activity activity;

    private ViewGroup parentView; // AD元素的容器View
    private VideoPrerollADView adView; // SDK暴露给publisher的广告view
    private AdModel adModel; // 广告元数据
    private VideoPrerollADListener adListener; // 事件回调接口
    private AdController adManager; // 广告数据管理类

    private RelativeLayout adContainerLayout; //广告容器

    /**
     * Shared across all touch events of this ad and handed to AdController.handleTouchEvent on
     * each one; destroy() clears it.
     */
    private HashMap<String, Integer> touchCounts = new HashMap<String, Integer>(); // 点击和触摸次数
    /**
     * Set by the first skipAd call and never cleared afterwards.
     */
    private boolean renderFailed = false; //渲染是否失败
    /**
     * Set by destroy(); once it is true, isActive() returns false, so notifyRenderFail posts
     * nothing.
     */
    private boolean destroyed = false; //页面有个引用，通知其停止发送

    /**
     * Timeout timer, started after a successful render and stopped by onAdShown or destroy().
     */
    private Timer videoTimer;
    private TimerTask videoTimerTask;

    /**
     * Image countdown timer, started only when Glide reports the image ready.
     */
    private Timer picTimer;
    private TimerTask picTimerTask;

    /**
     * Timeout budget in seconds. Ticks come at 1 s, 2 s, … after render, each subtracting
     * tickInterval, so the sixth tick, about six seconds in, reaches zero and skips the ad unless
     * an exposure stopped the timer first.
     */
    private int timeoutCounter = 6; //素材展示超时控制
    /**
     * Sets both timers' period (tickInterval * 1000 ms) and the amount each tick subtracts from
     * its counter.
     */
    private int tickInterval = 1; //1秒触发一次
    /**
     * Seconds an image stays up; never reset, since each instance shows a single ad. The constant
     * 5 in messageCallback's pastTime formula must match this starting value.
     */
    private int picCountdown = 5; //图片展示时长写死5s

    private MyVideoPlayer videoPlayer;
    private ImageView imageView;

    /**
     * Zero-based position of this ad in prerollPage.adViews. Log messages show it plus one.
     */
    protected int adIndex = 0; //当前视频贴片广告的下标

    /**
     * Obtained in the constructor; preloadVideo asks it whether the video URL is already cached
     * and prefetches through it.
     */
    private HttpProxyCacheServer proxyCache; //缓存代理
    /**
     * True only when both GlobalConfig's cache setting and AdConfigManager's debug flag are on; it
     * is read once at construction, and when true render() defers playback and image loading
     * through a zero-delay post.
     */
    private boolean debugEnabled = GlobalConfig.getInstance().getUseCache() && AdConfigManager.getInstance().getIsDebug();//是否debug
    /**
     * Read only by preloadVideo; setPreloadEnabled turns it off for this instance.
     */
    private boolean preloadEnabled = true; //是否提前获取视频
    String logTag = "[VideoPrerollADView] ";

    /**
     * Receives the video events forwarded from render()'s AdStateListener; destroy() nulls it, and
     * image ads never use it.
     */
    private VideoPrerollMediaListener mediaListener;

    /**
     * Does the work of both timers: code 1 is an image countdown tick and code 2 is a timeout
     * tick.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Any other message code is ignored. Returning true marks every
                // message as handled, and exceptions thrown by a tick are swallowed.
                switch (msg.what) {
                    case 1:
                        // Example: the first tick takes picCountdown from 5 to 4, so pastTime is
                        // (5 - 4) * 1000 = 1000 ms; the fifth tick reaches 0 with pastTime 5000
                        // ms.
                        picCountdown -= tickInterval;
                        long pastTime = (5 - picCountdown) * 1000; // 计算过去的时间
                        updateCountdown(picCountdown, pastTime);

                        Logger.info(logTag + "picDuration == " + picCountdown);
                        // At zero the countdown shows 0 once and the ad then advances, the same
                        // path a completed video takes.
                        if (picCountdown <= 0) {
                            playNextCreative();
                        }
                        break;
                    case 2://计时超时没素材展示
                        timeoutCounter -= tickInterval;
                        if (timeoutCounter <= 0) {
                            Logger.warn("视频前贴片页面渲染超时（6s），跳过展示");
                            skipAd();
                        }
                        break;
                }
            } catch (Throwable throwable) {
            }
            return true;
        }

    };

    /**
     * Timer tasks run on the Timer's own thread, so they only send a message here, and the
     * countdown and skip work runs in messageCallback through this handler.
     */
    private Handler handler = new WeakCallbackHandler(messageCallback);

    /**
     * The Activity is required because the lifecycle callbacks are registered on its Application.
     * A failure here is only printed, and any fields not yet assigned stay unset.
     */
    public VideoPrerollADViewImpl(@NonNull Activity context, AdModel adModel, VideoPrerollADImp prerollPage,
                                  VideoPrerollADView adView, RelativeLayout container, VideoPrerollADListener listener) {
        try {
            this.activity = context;
            this.prerollPage = prerollPage;
            this.adModel = adModel;
            this.adView = adView;
            this.parentView = container;
            this.adListener = listener;
            adManager = new AdController(context);
            // The registration lasts until destroy() unregisters it. Callbacks arrive for every
            // activity of the app, which is why each handler below compares against this.activity.
            context.getApplication().registerActivityLifecycleCallbacks(this);
            proxyCache = PreCacheUtil.getDownloadCache(this.activity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The first tick comes one second after scheduling and then one every tickInterval seconds,
     * each sending message code 1.
     */
    private void startPicTimer() {
        try {
            // The Timer and task are created only when absent; stopPicTimer nulls both, so a later
            // start builds new ones.
            if (picTimer == null) {
                picTimer = new Timer();
            }
            if (picTimerTask == null) {
                picTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                };
            }
            picTimer.schedule(picTimerTask, 1000, tickInterval * 1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 更新倒计时
     *
     * @param countdown 剩余时间
     * @param pastTime  已过去的时间
     */
    private void updateCountdown(long countdown, long pastTime) {
        // countdown is whole seconds left and pastTime is milliseconds elapsed; a negative
        // countdown leaves everything unchanged.
        if (countdown >= 0) {
            try {
                // 更新UI线程中的倒计时
                if (prerollPage != null) {
                    TextView countDownTv = prerollPage.skipView;
                    if (countDownTv != null) {
                        String text = String.format(prerollPage.skipTextFormat, countdown);
                        countDownTv.setText(text); // 更新UI
                    }
                    // 过去的时间达到可跳过时间后，显示跳过按钮
                    if (pastTime >= (prerollPage.showSkipTime) * 1000 && countDownTv != null) {
                        // 提升跳过按钮的层级并显示
                        countDownTv.bringToFront();
                        // Shown once pastTime reaches prerollPage.showSkipTime seconds. For
                        // example, with showSkipTime 3 the skip view appears from the first call
                        // where pastTime is at least 3000.
                        countDownTv.setVisibility(View.VISIBLE);
                    }
                    // 提前一秒准备下一个贴片
                    if (pastTime >= (prerollPage.showSkipTime - 1) * 1000 && prerollPage.adViews != null && prerollPage.adViews.size() > (adIndex + 1)) {
                        // From one second before the skip threshold (pastTime 2000 when
                        // showSkipTime is 3), the next ad's prepare() is called on this and every
                        // later call. Nothing is prepared for the last ad, where adIndex + 1
                        // equals the list size.
                        prerollPage.adViews.get(adIndex + 1).prepare();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    /**
     * Called from onVideoStart for video and from onResourceReady for images. The timeout timer is
     * stopped first, so a later timeout tick cannot skip an ad that is already showing.
     */
    private void onAdShown() {
        try {
            stopVideoTimer();
            // adListener is read when the callback runs, so a listener already cleared by
            // destroy() gets no exposure event.
            adManager.reportExposureAndCall(prerollPage, adModel, new ADTouchEventListener() {
                public void call() {
                    if (adListener != null) {
                        adListener.onADExposure(adView);
                    }
                }

            });
            int width = parentView.getWidth();
            // Sizes the container to 16:9 of the parent's width; for example, a width of 1080
            // gives (1080 / 1280) * 720 = 607.5, truncated to 607.
            int height = (int) ((width / 1280f) * 720.0);
            DeviceLayoutUtils.setRelativeSizeWithRule(adContainerLayout, width, height, RelativeLayout.CENTER_IN_PARENT);
            adManager.addAdLogo(adContainerLayout, adModel); // 添加adLogo
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Forwards each touch from the player or image together with the shared touchCounts;
     * onADClicked fires only when AdController invokes the callback.
     */
    private void handleTouch(View view, MotionEvent event) {
        try {
            adManager.handleTouchEvent(touchCounts, event, adModel, view, new ADTouchEventListener() {
                public void call() {
                    if (adListener != null) {
                        adListener.onADClicked(adView);
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Starts the timeout timer: the first tick comes after one second and then one every
     * tickInterval seconds, each sending message code 2.
     */
    private void startVideoTimer() {
        try {
            if (videoTimer == null) {
                videoTimer = new Timer();
            }
            if (videoTimerTask == null) {
                videoTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                };
            }
            videoTimer.schedule(videoTimerTask, 1000, tickInterval * 1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Cancels and nulls both the timer and the task, because a cancelled java.util.Timer cannot
     * schedule again; it does nothing when neither exists.
     */
    private void stopVideoTimer() {
        try {
            if (videoTimer != null) {
                videoTimer.cancel();
                videoTimer.purge();
                videoTimer = null;
            }
            if (videoTimerTask != null) {
                videoTimerTask.cancel();
                videoTimerTask = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same cancel-and-null steps as stopVideoTimer, applied to the image countdown.
     */
    private void stopPicTimer() {
        try {
            if (picTimer != null) {
                picTimer.cancel();
                picTimer.purge();
                picTimer = null;
            }
            if (picTimerTask != null) {
                picTimerTask.cancel();
                picTimerTask = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    //播放下一个贴片，最后一个则关闭广告
    private void playNextCreative() {
        Logger.trace(logTag + "当前共" + prerollPage.adViews.size() + "个贴片广告");
        // adIndex is zero-based. With three ads, the one at index 2 is last: 2 + 1 == 3, so the
        // page closes instead of rendering more.
        if ((adIndex + 1) == prerollPage.adViews.size()) {
            Logger.trace(logTag + "最后一个贴片结束，关闭广告");
            prerollPage.closeAd();
        } else {
            try {
                Logger.trace(logTag + "第" + (adIndex + 1) + "个贴片结束，渲染下一个");
                // This ad is destroyed before the next is rendered: destroy releases the current
                // player, hides the skip view and detaches this container.
                destroy(); //销毁当前广告
                // The next ad's render() starts its own timers and rebinds the shared skip view to
                // itself.
                prerollPage.adViews.get(adIndex + 1).render();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 跳过视频前贴片广告
     */
    private void skipAd() {
        try {
            // renderFailed makes the failure callback, the 301 error and the advance to the next
            // ad happen at most once. This ad is destroyed on every call: by playNextCreative, or by
            // the page's close after the last ad, on the first.
            if (!renderFailed) {
                renderFailed = true;
                notifyRenderFail();
                AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR));
                playNextCreative(); //销毁当前视频广告view，执行播放下一个广告的任务
            } else {
                destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    private void notifyRenderFail() {
        try {
            // Captured now so the destroy() that skipAd runs next, which nulls adListener, does not
            // drop the posted callback.
            final VideoPrerollADListener listener = adListener;
            if (isActive()) {
                parentView.post(new Runnable() {
                    public void run() {
                        // The runnable runs after skipAd has already called destroy(), so it does
                        // not check isActive() again.
                        if (listener != null) {
                            listener.onRenderFail(adView);
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * True only while the page exists and is not destroyed, parentView is set, and this ad has not
     * been destroyed; any exception counts as inactive.
     */
    private boolean isActive() {
        try {
            if (prerollPage == null) {
                return false;
            } else if (prerollPage.destroyed) {
                return false;
            } else if (parentView == null) {
                return false;
            } else if (destroyed) {
                return false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Package-private switch read only by preloadVideo; render() ignores it.
     */
    void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    /**
     * Events are delivered through this field as they happen, so a listener set after render()
     * misses the events already raised.
     */
    public void setMediaListener(VideoPrerollMediaListener listener) {
        this.mediaListener = listener;
    }


    /**
     * 提前下载广告的视频素材
     */
    public void preloadVideo() {
        // Returns early for image ads or when preloading is off; otherwise it prefetches
        // adModel.vurl only if proxyCache does not hold it yet. Anything thrown during the check
        // or the prefetch is only printed.
        try {
            // 只处理视频类型的广告
            if (adModel.creative_type != 5) {
                return;
            }
            // 如果预加载功能开启
            if (!preloadEnabled) {
                return;
            }
            // 获取当前广告的原始视频URL
            String originalUrl = adModel.vurl;
            // 检查视频是否已经在缓存中，如果没有缓存则提前下载
            if (!proxyCache.isCached(originalUrl)) {
                // 日志记录：准备下载广告视频素材
                Logger.info(logTag + "开始提前下载第" + (adIndex + 1) + "个贴片的素材");
                // 使用PreCacheUtil工具静默下载广告视频到缓存
                PreCacheUtil.prefetchUrl(proxyCache, originalUrl);
            } else {
                // 视频已缓存，输出缓存信息日志
                Logger.debug("originalUrl : " + originalUrl);
                Logger.info(logTag + "已缓存的资源");
            }
        } catch (Throwable throwable) {
            // 捕获并输出异常信息
            throwable.printStackTrace();
        }
    }

    /**
     * Builds this ad's views, attaches them, reports onRenderSuccess and starts the timeout timer;
     * exposure is reported later through the callbacks set up here.
     */
    public void render() {
        try {
            // When AdController.checkCreativeType returns true for this model, the ad is skipped
            // through skipAd before any view is built.
            if (adManager.checkCreativeType(this, adModel, 3, null)) {
                skipAd();
                return;
            }
            // 广告容器
            adContainerLayout = new RelativeLayout(activity);


            switch (adModel.creative_type) {
                case 5:
                    videoPlayer = new MyVideoPlayer(activity);

                    AdStateListener adStateListener = new AdStateListener() {
                        @Override
                        public void onVideoInit() {
                            Logger.trace(logTag + "onVideoInit");
                            if (mediaListener != null) {
                                mediaListener.onVideoInit(adView);
                            }
                        }

                        @Override
                        public void onVideoLoading() {
                            Logger.trace(logTag + "onVideoLoading");
                            if (mediaListener != null) {
                                mediaListener.onVideoLoading(adView);
                            }
                        }

                        @Override
                        public void onVideoLoaded() {
                            Logger.trace(logTag + "onVideoLoaded");
                        }

                        @Override
                        public void onVideoReady(long videoDuration) {
                            Logger.trace(logTag + "onVideoReady");

                            Logger.info(logTag + "videoDuration =" + videoDuration + "  adModel.duration" + adModel.duration);
                            if (mediaListener != null) {
                                mediaListener.onVideoReady(adView, videoDuration);
                            }
                        }

                        @Override
                        public void onVideoStart() {
                            Logger.trace(logTag + "onVideoStart");
                            // Video exposure is reported when playback starts, and this also stops
                            // the timeout timer.
                            VideoPrerollADViewImpl.this.onAdShown();
                            if (mediaListener != null) {
                                mediaListener.onVideoStart(adView);
                            }
                        }

                        @Override
                        public void onVideoPause() {
                            Logger.trace(logTag + "onVideoPause");
                            if (mediaListener != null) {
                                mediaListener.onVideoPause(adView);
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            Logger.trace(logTag + "onVideoComplete");
                            // mediaListener hears the completion before the advance destroys this ad.
                            if (mediaListener != null) {
                                mediaListener.onVideoComplete(adView);
                            }
                            // playNextCreative destroys this instance, which releases the player
                            // that raised this callback.
                            playNextCreative();

                        }

                        @Override
                        public void onAdError(ADError adError) {
                            Logger.trace(logTag + "onVideoError");

                            if (mediaListener != null) {
                                mediaListener.onVideoError(adView, adError);
                            }
                            // The error goes to mediaListener first; skipAd then raises
                            // onRenderFail and the render error, each at most once.
                            skipAd();
                        }
                    };


                    View.OnTouchListener touchListener = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            handleTouch(v, event);
                            // Returning false leaves the event to the view's own touch handling,
                            // so the touch is recorded without being consumed.
                            return false;
                        }
                    };

                    videoPlayer.initProxyCache(activity);

                    videoPlayer.setVideoProgressListener(new VideoProgressListener() {
                        @Override
                        public void onProgress(int index, long current, long total) {

                            // Converts the remaining milliseconds to whole seconds, adding 450 ms
                            // before rounding. For example, total 15000 and current 3200 give
                            // (11800 + 450) / 1000 = 12.25, which rounds to 12. The elapsed
                            // current value in milliseconds becomes pastTime.
                            long val = Math.round((total - current + 450) / (float) 1000);
                            Logger.debug("剩余时间 == " + val);
                            updateCountdown(val, current);

                        }
                    });

                    if (!debugEnabled) {
                        // 非 Debug 模式下，直接播放广告
                        videoPlayer.playAd(adManager, prerollPage, adModel, adStateListener, touchListener);
                        videoPlayer.startVideo();
                    } else {
                        // Debug 模式下，通过 Handler 投递后播放广告
                        Handler handler = new Handler();
                        // A new Handler on this thread with zero delay queues the start behind the
                        // current work, so in debug mode playback begins only after render() has
                        // attached the container and started the timeout timer.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                videoPlayer.playAd(adManager, prerollPage, adModel, adStateListener, touchListener);
                                videoPlayer.startVideo();
                            }
                        }, 0);
                    }

                    // The player is added to the container after playAd and startVideo have been
                    // called or queued, and before the container itself is attached to parentView.
                    adContainerLayout.addView(videoPlayer, DeviceLayoutUtils.createCenteredLayoutParams());

                    break;
                case 6:

                    //创建图片View
                    imageView = new ImageView(this.activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        // Caps the image at the screen size; with adjustViewBounds, the view keeps
                        // the drawable's aspect ratio within those caps.
                        imageView.setMaxWidth(DeviceLayoutUtils.getScreenSize(activity).x); //自适应 宽
                        imageView.setMaxHeight(DeviceLayoutUtils.getScreenSize(activity).y);//自适应 高
                        imageView.setAdjustViewBounds(true); //显示图片不会变形，显示不完整，minWidth,minHeight都无效

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    imageView.setClickable(true);
                    // Returning false from both methods lets Glide go on to update the target as
                    // it normally does.
                    RequestListener resourceListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                            // A failed load skips the ad, reporting the render failure once and
                            // moving to the next ad.
                            skipAd();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The five-second countdown starts only once the image is ready, and
                            // onAdShown then stops the timeout timer.
                            startPicTimer(); //开启倒计时
                            onAdShown();
                            return false;
                        }
                    };

                    // Uses the first entry of adModel.image; an empty list throws, and the outer
                    // catch reports that through notifyAdError before skipping.
                    final String imageUrl = PreCacheUtil.getCachedUrl(activity, adModel.image.get(0));//获取图片加载地址
                    if (!debugEnabled) {
                        // 非 Debug 模式下，直接播放广告
                        try {
                            Glide.with(activity)
                                    .load(imageUrl)
                                    .listener(resourceListener)
                                    .into(imageView);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Debug 模式下，通过 Handler 投递后加载图片
                        Handler handler = new Handler();
                        // Same zero-delay post as for video, so the load is queued until render()
                        // has finished.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Glide.with(activity)
                                        .load(imageUrl)
                                        .listener(resourceListener)
                                        .into(imageView);
                            }
                        }, 0);
                    }


                    //设置触摸
                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            handleTouch(v, event);
                            return false;
                        }
                    });

                    adContainerLayout.addView(imageView, DeviceLayoutUtils.createCenteredLayoutParams());

                    break;
            }


            // A view that already has a parent cannot be added to another one, so any previous
            // parent is removed first.
            if (adContainerLayout.getParent() != null) {
                ((ViewGroup) adContainerLayout.getParent()).removeView(adContainerLayout);
            }
            //视图添加到父容器
            parentView.addView(adContainerLayout);

            // adListener hears onRenderSuccess as soon as the views are attached, before any
            // exposure, and the timeout timer then starts counting from this point.
            if (adListener != null) {
                adListener.onRenderSuccess(adView);
            }

            //渲染成功开始计时器
            startVideoTimer();

            // 设置跳过 不同广告展示时，重新设置监听
            prerollPage.skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The skip view is shared by all ads, so each render replaces this listener.
                    // The skip is reported after the advance, and adModel is still set then
                    // because destroy() does not clear it.
                    playNextCreative();
                    adManager.reportSkip(adModel);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // Any render exception is reported through notifyAdError, before skipAd's destroy
            // clears the listener, and then skips this ad.
            AdController.notifyAdError(activity, e, adListener);
            skipAd();
        }
    }

    /**
     * Undoes what the constructor and render() set up. It is called from playNextCreative, from
     * skipAd's second call and from onActivityDestroyed for this ad's activity.
     */
    protected void destroy() {
        try {
            Logger.trace(logTag + "VideoPrerollADViewImp destroy");

            if (this.activity != null) {
                this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            // Both timers are cancelled first, so no further ticks are scheduled for this ad.
            stopVideoTimer();
            stopPicTimer();

            if (videoPlayer != null) {
                videoPlayer.releasePlayer();
            }
            // The listeners are dropped so that later callbacks reading these fields reach no one.
            // A callback that captured its listener earlier, like the one notifyRenderFail posts,
            // still fires.
            if (adListener != null) {
                adListener = null;
            }
            if (touchCounts != null) {
                touchCounts.clear();
            }
            if (mediaListener != null) {
                mediaListener = null;
            }

            // From here on, isActive() returns false.
            destroyed = true;

            //清除视图
            if (prerollPage != null && prerollPage.skipView != null) {
                // The skip view is shared by all ads, so it is hidden here. The next ad shows it
                // again only once its own showSkipTime has passed.
                prerollPage.skipView.setVisibility(View.GONE);
            }
            // Detaching the container removes the player or the image from the screen; the next ad
            // attaches its own container.
            if (adContainerLayout.getParent() != null) {
                ((ViewGroup) adContainerLayout.getParent()).removeView(adContainerLayout);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Only creative_type 5 counts as video here; every other type returns false.
     */
    public boolean isVideoAd() {
        return adModel.creative_type == 5;
    }

    /**
     * Returns the model's duration field, not the length the player reports in onVideoReady.
     */
    public int getDuration() {
        return adModel.duration;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Callbacks arrive for every activity in the app, and only this ad's activity resumes
     * playback.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        try {
            Logger.debug("onActivityResumed :" + activity.getLocalClassName());

            if (activity == VideoPrerollADViewImpl.this.activity) {
                Jzvd.goOnPlayOnResume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {

            Logger.debug("onActivityPaused :" + activity.getLocalClassName());
            // Acts only for this ad's activity, clearing saved progress before the pause call, in
            // the same way as onActivityResumed.
            if (activity == VideoPrerollADViewImpl.this.activity) {
                Jzvd.clearSavedProgress(activity, null);
                Jzvd.goOnPlayOnPause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            Logger.debug("onActivityDestroyed :" + activity.getLocalClassName() + "  reg act = " + VideoPrerollADViewImpl.this.activity.getLocalClassName());
            // When this ad's activity is destroyed, the ad tears itself down, and that also
            // unregisters these callbacks.
            if (activity == VideoPrerollADViewImpl.this.activity) {
                destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
