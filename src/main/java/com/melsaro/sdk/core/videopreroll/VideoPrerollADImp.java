/*
 * Runs a sequence of preroll ads inside a host container. Loading goes through AdLoaderView, and
 * onAdListLoaded wraps each returned AdModel in a VideoPrerollADView; the caller then calls
 * show(), which renders the first view, sums every ad's length into one countdown, and starts a
 * Timer. Each Timer tick is posted to a Handler and reported to the listener as milliseconds left.
 * A lifecycle callback registered on the Application freezes the countdown while the host activity
 * is paused and tears everything down when that activity is destroyed.
 */
package com.melsaro.sdk.core.videopreroll;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.AdLoaderView;
import com.melsaro.sdk.core.config.ActivityLifeCallback;
import com.melsaro.sdk.core.model.AdListHolder;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.splash.SplashViewFactory;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.WeakCallbackHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPrerollADImp extends AdLoaderView {

    //广告列表
    List<VideoPrerollADView> adViews;

    //广告容器
    ViewGroup container;

    //广告监听器
    VideoPrerollADListener adListener;

    //跳过按钮文案格式
    String skipTextFormat = "跳过 %d";

    //跳过按钮
    TextView skipView;

    //倒记时器
    Timer timer;

    //倒计时任务
    TimerTask timerTask;

    //倒计时消息处理器
    Handler handler;

    //计时器间隔时间（秒）
    int tickInterval = 1;

    //在倒计时多少秒以后再展示跳过按钮或其他组件，默认为999
    int showSkipTime = 999;

    //倒计总时长
    int remainingTime = 0;

    //每个广告的展示时长（秒）
    int[] durations;

    //每个广告结束时的累计时长（秒）
    int[] positions;

    //播放进度回调
    VideoPrerollMediaListener mediaListener;

    /**
     * Shared root that every ad view draws into; show() attaches it to the container full-size,
     * and it also holds the skip view.
     */
    RelativeLayout rootLayout;

    //是否暂停
    boolean paused = false;

    //当前正在展示的广告位置
    int renderingPos = 0;

    //是否自动预加载广告素材（默认为true）
    boolean preCacheVideo = true;

    /**
     * 日志打印标记
     */
    String logTag = "[VideoPrerollAD] ";

    /**
     * Activity生命周期回调
     */
    ActivityLifeCallback lifecycleCallbacks;

    /**
     * 构造方法
     */
    protected VideoPrerollADImp(Activity activity, String placementID, ViewGroup adContainer, VideoPrerollADListener adListener) {
        super(activity, placementID);

        // handlerCallback is a field initializer, so it is already set here: Java runs field
        // initializers after super() returns and before the rest of the constructor body.
        handler = new WeakCallbackHandler(handlerCallback);

        this.adListener = adListener;
        this.container = adContainer;

        try{
            rootLayout = new RelativeLayout(activity);

            skipView = createSkipView(this.activity);
            //初始化先隐藏
            if(skipView!=null){
                skipView.setVisibility(View.GONE);
            }

            // Unregistering first means the same callback object is never registered twice with
            // the Application.
            if(lifecycleCallbacks==null){
                lifecycleCallbacks =
                        new ActivityLifeCallback(){
                            @Override
                            public void onActivityResumed(Activity activity) {
                                super.onActivityResumed(activity);
                                // Every activity in the app reports here, so only events from the
                                // host activity are acted on.
                                if(activity==VideoPrerollADImp.this.activity) {
                                    paused = false;
                                }
                            }
                            @Override
                            public void onActivityPaused(Activity activity) {
                                super.onActivityPaused(activity);
                                if(activity==VideoPrerollADImp.this.activity) {
                                    paused = true;
                                }
                            }
                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                super.onActivityDestroyed(activity);
                                if(activity==VideoPrerollADImp.this.activity) {
                                    // A destroyed host activity releases timers, views and this
                                    // callback without waiting for the ad to end.
                                    VideoPrerollADImp.this.destroy();
                                }
                            }
                        };
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }



    /**
     * 设置是否自动预加载视频广告
     */
    protected void setPreCacheVideoAd(boolean autoPreloadVideoAd) {
        this.preCacheVideo = autoPreloadVideoAd;
    }

    /**
     * handler消息处理
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Posted once per tickInterval by the TimerTask in show().
                    case 1:
                        // A paused tick is dropped without decrementing, so the countdown freezes
                        // while the Timer keeps firing.
                        if(!paused){
                            remainingTime = remainingTime - tickInterval;
                            // Example: remainingTime 20 with interval 1 becomes 19, so the
                            // listener receives 19000.
                            int remainingMs = remainingTime * 1000;
                            Logger.debug(logTag + "remainingTime == " + remainingMs+"; renderingPos = "+renderingPos);
                            if(adListener!=null){
                                adListener.onADTick(remainingMs);
                            }
                            // The next ad, the skip text and the close are driven by each
                            // VideoPrerollADViewImpl; this tick only reports the time left and
                            // stops at 0.
                            if (remainingTime <= 0) {
                                cancelTimers();
                            }
                        }else{
                            Logger.info("用户离开当前页，倒计时同步暂停");
                        }
                        break;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Every message is reported as handled, including unknown ones.
            return true;
        }
    };

    /**
     * 创建默认的跳过按钮
     */
    public static TextView createSkipView(Context activity) {
        try{
            TextView skipView = new TextView(activity);
            int paddingX = DeviceLayoutUtils.dpToPx(activity, 6.0f);
            int paddingY = DeviceLayoutUtils.dpToPx(activity, 3.0f);
            skipView.setPadding(paddingX, paddingY, paddingX, paddingY);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.GRAY);
            gradientDrawable.setCornerRadius(90);
            // Alpha is on a 0–255 scale, so 100 is roughly 40% opaque.
            gradientDrawable.setAlpha(100);/* 设置透明度 0-255 */
            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                skipView.setBackground(gradientDrawable);
            else
                skipView.setBackgroundDrawable(gradientDrawable);

            skipView.setTextColor(Color.WHITE);
            skipView.setTextSize(14);
            skipView.setGravity(Gravity.CENTER);

            return skipView;
        }catch(Throwable e){
            e.printStackTrace();
        }
        // Callers get null on any failure; the constructor checks for it before hiding the view.
        return null;
    }

    /**
     * 广告加载失败
     *
     * @param error 错误码
     */
    @Override
    protected void onLoadFailed(ADError error) {
        AdController.notifyAdError(activity,error, adListener, false);
    }

    /**
     * 广告列表加载完成
     *
     * @param adListHolder 广告列表
     */
    @Override
    protected void onAdListLoaded(AdListHolder adListHolder) {
        try {
            if (adListHolder != null && adListHolder.adModels != null && adListHolder.adModels.size() != 0) {
                adViews = new ArrayList<VideoPrerollADView>();
                for (AdModel ad : adListHolder.adModels) {
                    // A true result returns at once, dropping the views built so far and sending
                    // no onADLoaded or error from here.
                    if (viewHelper != null && viewHelper.checkCreativeType(this, ad, 3, null)) {
                        return;
                    }
                    VideoPrerollADView adView = new VideoPrerollADView(activity, ad,this, rootLayout,adListener);
                    adViews.add(adView);
                    canLoadAd();
                }
                if(adViews.size()==0){
                    AdController.notifyAdError(activity,ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR, "贴片广告列表为空"), adListener,false);
                    return;
                }
                //设置广告回调
                for (VideoPrerollADView adView:adViews) {
                    if(adView.isVideo()){
                        adView.setMediaListener(mediaListener);
                    }
                    adView.setPreCacheVideoAd(preCacheVideo);
                }
                if (adListener != null) {
                    adListener.onADLoaded(adViews);
                }
                // Only the first ad is prepared in advance.
                adViews.get(0).prepare();
            } else {
                Logger.warn("未获取到" + this.getClass().getSimpleName() + "广告信息，跳过展示。");
                AdController.notifyAdError(activity,ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR, "贴片广告为空"), adListener,false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AdController.notifyAdError(activity,ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR, throwable.getCause() != null ? throwable.getCause().toString() : "no cause"), adListener);
        }
    }

    /**
     * 展示广告
     */
    protected void show() {
        try {
            // Calling show() before a successful load, or after destroy, only logs a warning.
            if (adViews == null || adViews.size() == 0) {
                Logger.warn("未获取到广告信息，无法展示");
                return;
            }
            int adCount = adViews.size();
            Logger.debug(logTag + "共获取到" + adCount + "个前贴片广告");
            durations = new int[adCount];
            positions = new int[adCount];
            for (int i = 0; i < adCount; i++) {
                VideoPrerollADView adView = adViews.get(i);
                adView.setPos(i);
                // Only index 0 is rendered here; every view still gets its index for getPos().
                if(i==0){
                    adView.render();
                }
                int duration = adView.getDuration();
                // Non-video ads with no positive duration count as 5 seconds. Example: a 15 s
                // video then an image with duration 0 gives durations [15, 5].
                if (adView.isVideo() || duration > 0) {
                    durations[i] = duration;
                } else {
                    durations[i] = 5;
                }
                remainingTime += durations[i];
                // Cumulative end times, added to the current remainingTime (0 on a first call):
                // the example above gives remainingTime 20 and positions [15, 20].
                positions[i] = remainingTime;
            }
            // container must be non-null here; the countdown starts only after the root is
            // attached.
            container.addView(rootLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            //开始倒计时，每tickInterval秒发送一次消息
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so ticks go to handler as messages.
                    handler.sendEmptyMessage(1);
                }
            };
            // The first tick fires one full interval after show(), not immediately.
            timer.schedule(timerTask, tickInterval * 1000, tickInterval * 1000);
            if(skipView!=null){
                //加上初始广告长度
                skipView.setText(String.format(skipTextFormat, remainingTime));
                // A skip view that already has a parent, such as a custom one placed by the app,
                // is left where it is.
                if (skipView.getParent() != null) {
                    return;
                }
                rootLayout.addView(skipView, SplashViewFactory.createSkipParams(activity));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AdController.notifyAdError(activity,ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR), adListener);
        }
    }

    /**
     * 发送宣传已完毕的消息
     */
    protected void closeAd() {
        // The listener is told first because destroy() nulls adListener.
        if (this.adListener!=null) {
            this.adListener.onADClosed();
        }
        destroy();
    }

    /**
     * 管理生命周期、定时器、广告资源的释放
     */
    @Override
    protected void destroy() {
        // Timers stop first so no tick reaches the handler while views are being released.
        cancelTimers();
        try {
            if (adViews != null) {
                if (adViews.size() > 0) {
                    for (VideoPrerollADView item:adViews) {
                        item.destroy();
                    }
                }
                adViews.clear();
                adViews = null;
            }
            if (adListener != null) {
                adListener = null;
            }
            if (container != null) {
                // This removes every child of the caller's container, not only rootLayout.
                container.removeAllViews();
            }
            removeAllViews();
            if(activity!=null){
                // The activity null check makes unregistering safe whether destroy() comes from
                // closeAd, the wrapper or the lifecycle callback.
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The superclass cleanup runs even if the teardown above throws.
            super.destroy();
        }
    }

    /**
     * 取消计时器
     */
    private void cancelTimers() {
        try{
            if (timer != null) {
                // cancel() stops further runs and purge() drops cancelled tasks; nulling both
                // makes repeat calls do nothing.
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 设置显示跳过按钮时间
     */
    public void setShowSkipTime(int time) {
        this.showSkipTime = time;
    }


    /**
     * 设置跳过按钮
     *
     * @param skipView 自定义跳过view
     */
    public void setCusSkipView(TextView skipView) {
        this.skipView = skipView;
        // skipView must be non-null, because it is dereferenced here, and it has to be set before
        // show() to be added to rootLayout.
        this.skipView.setVisibility(View.GONE);
    }

    /**
     * 设置广告播放监听器
     * @param mediaListener 广告播放监听器
     */
    public void setMediaListener(VideoPrerollMediaListener mediaListener) {
        // Only stored; it reaches the ad views when the list loads, so it must be set before
        // loading finishes.
        this.mediaListener = mediaListener;
    }

}
