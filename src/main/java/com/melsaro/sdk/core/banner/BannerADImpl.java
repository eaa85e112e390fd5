/*
 * Loads one banner ad for a placement and renders its first image into the owning BannerAD view.
 * loadAndShow and loadOnly set showAfterLoad before calling loadAd. When the base class reports
 * success through onAdLoaded, the banner renders at once only if that flag is set; otherwise the
 * app calls showAd later. Activity lifecycle callbacks track whether the host page is in the
 * foreground, so requestAd skips requests while it is paused, and the ad is destroyed with its
 * activity. With a refresh interval set, requestAd schedules the next load after that many
 * seconds.
 */
package com.melsaro.sdk.core.banner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.NetworkAwareAdView;
import com.melsaro.sdk.core.config.ActivityLifeCallback;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;
import com.melsaro.sdk.thirdParty.glide.Glide;

public class BannerADImpl extends NetworkAwareAdView {

    /**
     * Registered on the Application in the constructor and unregistered in destroy. It reacts only
     * to events for this ad's own activity.
     */
    ActivityLifeCallback lifecycleCallback;
    RelativeLayout adContainer;
    BannerADListener listener;
    BannerAD bannerView;
    String logTag = "[BannerAD] ";
    /**
     * Seconds between refreshes. Only values above 0 turn refresh on.
     */
    private int refreshInterval;
    /**
     * 页面是否展示中
     */
    private boolean isActivityShowing;
    /**
     * 是否需要在预加载后展示广告
     */
    boolean showAfterLoad;
    /**
     * 是否已经展现过
     */
    boolean hasShown;
    /**
     * 是否正在展现中
     */
    private boolean isShowing;

    public BannerADImpl(final Activity activity, final String posId,
                           BannerAD bannerView, BannerADListener listener) {
        super(activity, posId);
        refreshInterval = 0;
        isShowing = false;
        isActivityShowing = true;
        showAfterLoad = false;
        hasShown = false;
        this.bannerView = bannerView;
        this.listener = listener;
        try {
            if (lifecycleCallback == null) {
                lifecycleCallback = new ActivityLifeCallback() {
                    @Override
                    public void onActivityResumed(Activity resumedActivity) {
                        super.onActivityResumed(resumedActivity);
                        if (resumedActivity == BannerADImpl.this.activity) {
                            isActivityShowing = true;
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity pausedActivity) {
                        super.onActivityPaused(pausedActivity);
                        if (pausedActivity == BannerADImpl.this.activity) {
                            isActivityShowing = false;
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity createdActivity, Bundle savedInstanceState) {
                        super.onActivityCreated(createdActivity, savedInstanceState);
                        if (createdActivity == BannerADImpl.this.activity) {
                            isActivityShowing = true;
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity destroyedActivity) {
                        super.onActivityDestroyed(destroyedActivity);
                        if (destroyedActivity == BannerADImpl.this.activity) {
                            // Destroying with the host activity drops the listener, clears the
                            // view and unregisters this callback.
                            BannerADImpl.this.destroy();
                        }
                    }
                };
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallback);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 广告刷新（定时）
     */
    private void scheduleRefresh() {
        try {
            Logger.debug(logTag + "定时刷新生效，刷新时间间隔为：" + refreshInterval + "秒");
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. Each call posts exactly one delayed load.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While the page is paused the load still goes through loadAd, but requestAd
                    // skips the request. requestAd still schedules the next refresh, so the timer
                    // keeps running in the background.
                    if (!isActivityShowing) {
                        Logger.debug(logTag + "定时刷新中，因为广告页面未在展示中，等待恢复页面再请求广告");
                        loadAd();
                    } else {
                        // Each foreground refresh replaces viewHelper with a fresh AdController.
                        viewHelper = new AdController(activity);
                        loadAd();
                    }
                }
            }, refreshInterval * 1000);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void renderBanner() {
        try {
            // When checkCreativeType with type 4 returns true, the creative is handled there and
            // no image banner is built here.
            if (viewHelper != null && viewHelper.checkCreativeType(this,
                    adModel, 4, listener)) {
                return;
            }
            if (bannerView != null) {
                // Clearing first makes a refresh replace the previous banner instead of stacking
                // under it.
                bannerView.removeAllViews();
            }
            adContainer = new RelativeLayout(activity);
            final ImageView imageView = new ImageView(activity);
            imageView.setMaxWidth(screenWidth);
            // This sets no practical height cap. With adjustViewBounds, the height follows the
            // image's aspect ratio within screenWidth.
            imageView.setMaxHeight(999999);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            canLoadAd();
            if (adModel.image == null || adModel.image.size() == 0) {
                Logger.error("未获取到Banner广告的图片信息，无法展示图片。");
            }
            final BannerImageListener imageListener = new BannerImageListener(BannerADImpl.this, activity, listener, imageView);
            // Only the first image entry is used, passed through PreCacheUtil.getCachedUrl before
            // Glide loads it.
            final String imageUrl = PreCacheUtil.getCachedUrl(activity, adModel.image.get(0));
            // When canLoadAd is true, the Glide load is posted with zero delay, so it runs after
            // the current message. Otherwise it runs inline.
            if (canLoadAd()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(activity).load(imageUrl).listener(imageListener).into(imageView);
                    }
                }, 0);
            } else {
                try {
                    Glide.with(activity).load(imageUrl).listener(imageListener).into(imageView);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adContainer.addView(imageView, lpp);
            // Clickable makes the container take ACTION_DOWN, so the later events of the gesture
            // also reach the touch listener. The listener returns false and leaves that default
            // handling in place.
            adContainer.setClickable(true);
            adContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (viewHelper != null) {
                        viewHelper.handleTouch(params, event, adModel, v, listener);
                    }
                    return false;
                }
            });
            // The container is added here unsized. BannerImageListener.onImageReady sets its size
            // and attaches it once the image arrives.
            if (bannerView != null) {
                bannerView.addView(adContainer);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // An error is reported only when viewHelper exists. The view is cleared either way so
            // no half-built banner remains.
            if (viewHelper != null) {
                AdController.notifyAdError(activity, t, listener);
            }
            if (bannerView != null) {
                bannerView.removeAllViews();
            }
        }
    }

    @Override
    protected void requestAd(int timeout) {
        try {
            Logger.debug(logTag + "isActivityShowing = " + isActivityShowing);
            // A backgrounded page makes no request.
            if (isActivityShowing) {
                super.requestAd(timeout);
            } else {
                Logger.debug(logTag + "页面后台运行中，不再请求广告");
            }
            // The refresh chain continues even when the request was skipped, but only for ads
            // being shown. After loadOnly there is no automatic refresh until showAd sets
            // showAfterLoad.
            if (refreshInterval > 0 && !destroyed) {
                if (showAfterLoad) {
                    scheduleRefresh();
                } else {
                    Logger.debug(logTag + "loadOnly");
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onAdLoaded(AdModel model) {
        // A newly loaded ad has not been shown yet, so showAD may render it.
        isShowing = false;
        hasShown = false;
        if (listener != null) {
            listener.onADReceived();
        }
        // After loadAndShow, or once showAd has run, the banner renders immediately. After
        // loadOnly the app must call showAd.
        if (showAfterLoad) {
            renderBanner();
        }
    }

    @Override
    protected void onLoadFailed(ADError error) {
        // Failures reach the listener only when a viewHelper exists.
        if (viewHelper != null) {
            AdController.notifyAdError(activity, error, listener, false);
        }
    }

    void loadAndShow() {
        // Set before loadAd so that requestAd and onAdLoaded see the flag.
        showAfterLoad = true;
        loadAd();
    }

    void loadOnly() {
        showAfterLoad = false;
        loadAd();
    }

    void showAd() {
        try {
            // Three guards report through onNoAD and return: destroyed, currently showing, or
            // already shown.
            if (destroyed) {
                DeviceLayoutUtils.logMessage(activity, "当前广告已被销毁，无法展示。");
                Logger.error("当前广告已被销毁，无法展示。");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(
                            ADError.AD_MATERIAL_LOAD_ERROR, "广告已被销毁"));
                }
                return;
            }
            // isShowing is set below and cleared only by onAdLoaded, so a second showAd before a
            // new load stops here.
            if (isShowing) {
                Logger.error("当前广告正在展示中，无法重复展示");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR,
                            "广告正在展示中"));
                }
                return;
            }
            // hasShown is set once the image is displayed and cleared by the next successful load.
            if (hasShown) {
                Logger.error("同一条广告不允许多次展示，请再次拉取后展示");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR, "不允许多次展示"));
                }
                return;
            }
            isShowing = true;
            renderBanner();
            // Setting this after rendering makes later refresh loads render on their own.
            showAfterLoad = true;
            // This starts the refresh timer. Later requests keep rescheduling it through
            // requestAd.
            if (refreshInterval > 0) {
                scheduleRefresh();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            if (listener != null) {
                listener = null;
            }
            if (bannerView != null) {
                bannerView.removeAllViews();
            }
            // Unregistering stops later lifecycle events from reaching this ad.
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
            }
            if (lifecycleCallback != null) {
                lifecycleCallback.listener = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // In finally, so the base class destroy runs even if a cleanup step throws.
            super.destroy();
        }
    }

    // BannerImageListener is not an AdCallback subclass, so it reads these protected members here.
    AdController getViewHelper() {
        return viewHelper;
    }

    AdModel getAdModel() {
        return adModel;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Called by BannerImageListener after it has sized the container.
     */
    void attachContainer() {
        attachToLayout(adContainer);
    }

    public void setRefresh(int interval) {
        // For example, 10 becomes 30, 200 becomes 120 and 60 stays 60. Zero or negative values
        // pass through unchanged and leave refresh off.
        if (interval < 30 && interval > 0) {
            refreshInterval = 30;
        } else if (interval > 120) {
            refreshInterval = 120;
        } else {
            refreshInterval = interval;
        }
    }
}
