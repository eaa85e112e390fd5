/*
 * Wraps one loaded AdModel so the app can read its fields, bind it to its own views and play it as
 * video, with exposure, clicks and errors reported to a NativeADEventListener. The constructor
 * registers the object for Application activity callbacks, so pausing or resuming the creating
 * activity pauses or resumes the video, and destroying that activity calls destroy(). bindAdToView
 * stores the container and attaches ClickTouchListeners, which read adContainer, adModel, adHelper
 * and clickParams straight from this object. Exposure is guarded by the exposed flag and needs a
 * visible container. It is triggered when the video becomes ready or through onPicADExposure.
 * preCacheVideo registers this object so onCacheAvailable can report completion.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.core.widget.MediaView;
import com.melsaro.sdk.core.widget.NativeAdContainer;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.listener.VideoCacheListener;
import com.melsaro.sdk.thirdParty.jzvideo.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.thirdParty.videocache.CacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class NativeADDataImpl implements NativeADData, Application.ActivityLifecycleCallbacks, CacheListener {

    AdModel adModel;//创意模型
    /**
     * May be null; every use checks it first.
     */
    NativeADEventListener eventListener;
    AdController adHelper;
    /**
     * Passed to AdController.handleTouchEvent on each touch by every ClickTouchListener of this
     * ad.
     */
    HashMap<String, Integer> clickParams = new HashMap<>();
    private MyVideoPlayer videoPlayer;
    private Application application;
    private Activity activity;
    /**
     * Set by bindAdToView before its visibility check. Click containment, exposure checks and
     * destroy() all read it.
     */
    NativeAdContainer adContainer;
    private boolean exposed = false;
    private NativeADImp nativeADImp;

    private String videoUrl;
    private HttpProxyCacheServer proxyCache;
    private VideoCacheListener cacheListener;
    private NativeADMediaListener mediaListener;
    /**
     * Makes onCacheAvailable report completion only once per object.
     */
    private boolean cacheDone = false;        //视频预缓存状态

    public NativeADDataImpl(Activity activity, @NonNull AdModel adModel, NativeADImp nativeADImp) {
        this.activity = activity;
        this.adModel = adModel;
        this.nativeADImp = nativeADImp;
        // A failure at any step is caught and logged, and the fields that come after it stay null.
        // The video methods check videoPlayer for null for this reason.
        try {
            application = activity.getApplication();
            adHelper = new AdController(activity);
            videoPlayer = new MyVideoPlayer(activity);
            // The Application holds this object as a callback until destroy() unregisters it.
            application.registerActivityLifecycleCallbacks(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * @return 广告数据是否缺失，缺失时以日志的形式提示
     */
    private boolean isAdMissing() {
        // When the model is missing, the getters log the problem and return defaults: "", 0, false
        // or null.
        if (adModel == null) {
            Logger.error("广告数据异常，未获取到广告信息");
            return true;
        }
        return false;
    }

    void notifyError(ADError error) {
        if (eventListener != null)
            eventListener.onADError(error);
        // The error always goes to AdController.notifyAdError, even when no event listener is set.
        AdController.notifyAdError(activity, error);
    }

    /**
     * view触摸监听
     */
    private View.OnTouchListener createTouchListener() {
        // Each call makes a new listener, and all of them point back to this object.
        return new ClickTouchListener(this);
    }

    /**
     * 判断ADView是否合法可见或者是否使用NativeAdContainer
     * @param view
     * @return
     */
    private boolean isViewVisible(View view) {
        ADError error = ADError.parseErr(ADError.AD_ILLEGAL_VIEW);
        // Only View.VISIBLE passes; INVISIBLE, GONE and null fail. Each failure also reports
        // AD_ILLEGAL_VIEW, so this is not a side-effect-free check.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            Logger.error("非法的布局：未使用包裹布局或包裹布局不可见。");
            notifyError(error);
            return false;
        }
        return true;
    }

    /**
     * @return 广告标题
     */
    @Override
    public String getTitle() {
        if (isAdMissing()) return "";
        return adModel.title;
    }

    /**
     * @return 广告描述内容
     */
    @Override
    public String getDesc() {
        if (isAdMissing()) return "";
        return adModel.desc;
    }

    /**
     * @return 广告来源
     */
    @Override
    public String getADSource() {
        if (isAdMissing()) return "";
        return adModel.adsource;
    }

    /**
     * @return 广告来源logo
     */
    @Override
    public String getADSourceLogo() {
        if (isAdMissing()) return "";
        return adModel.source_logo;
    }

    /**
     * @return icon地址
     */
    @Override
    public String getIconUrl() {
        if (isAdMissing()) return "";
        return adModel.logo;
    }

    /**
     * @return 获取广告图片
     */
    @Override
    public String getImgUrl() {
        if (isAdMissing()) return "";
        // Only the first image is returned; a null or empty list gives "".
        if (adModel.image == null || adModel.image.size() == 0) return "";
        return adModel.image.get(0);
    }

    /**
     * @return 获取视频预览图
     */
    @Override
    public String getVideoImage() {
        if (isAdMissing()) return "";
        return adModel.videoimage;
    }

    /**
     * @return 获取ADView模板类型
     */
    @Override
    public int getAdPatternType() {
        return AdController.mapCreativeType(adModel);
    }

    /**
     * @return 大图片List
     */
    @Override
    public List<String> getImgList() {
        if (isAdMissing()) return null;
        // Returns the model's own list, so changes made by the caller also change the model.
        return adModel.image;
    }

    /**
     * @return 是否为APP安装类型广告
     */
    @Override
    public boolean isAppAd() {
        if (isAdMissing()) return false;
       return adModel.action == 2;
    }

    /**
     * @return 是否为视频广告
     */
    @Override
    public boolean isVideo() {
        if (isAdMissing()) return false;
        int creative_type = adModel.creative_type;
        // Only creative types 9 and 23 count as video.
        return (creative_type == 9) || (creative_type == 23);
    }

    /**
     * @return 视频广告时长
     */
    @Override
    public long getVideoDuration() {
        // The check only logs here. Its result is ignored, and the duration comes from
        // AdController using the model and the player.
        isAdMissing();
        return AdController.getVideoDuration(adModel,videoPlayer);
    }

    /**
     * @return 图片广告物料宽
     */
    @Override
    public int getPictureWidth() {
        if (isAdMissing()) return 0;
        return adModel.adWidth;
    }

    /**
     * @return 图片广告物料高
     */
    @Override
    public int getPictureHeight() {
        if (isAdMissing()) return 0;
        return adModel.adHeight;
    }

    /**
     * @param eventListener {@link NativeADEventListener}
     */
    @Override
    public void setNativeAdEventListener(NativeADEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     *
     * @param context
     * @param adContainer 广告的容器
     * @param customViews 响应点击的视图
     */
    @Override
    public void bindAdToView(Context context, NativeAdContainer adContainer, List<View> customViews) {
        try {
            if (isAdMissing()) return;
            // Stored before the visibility check so that click containment and destroy() can still
            // use it if binding stops early.
            this.adContainer = adContainer;
            if (!isViewVisible(adContainer)) return;
            // A null or empty list attaches no listeners.
            if (customViews == null || customViews.size() <= 0) return;
            for (View childView : customViews) {
                // Only views that are visible at bind time get a listener; a view shown later gets
                // no click handling unless bound again.
                if (childView.getVisibility() == View.VISIBLE) {
                    childView.setOnTouchListener(createTouchListener());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param videoContainer 容器内不能添加其他view类型或者视图，否则将影响视频的处理
     * @param videoOption    {@link VideoOption}
     */
    @Override
    public void bindMediaView(final MediaView videoContainer, VideoOption videoOption, final NativeADMediaListener videoPlayListener) {
        try {
            if (isAdMissing()) return;
            this.mediaListener = videoPlayListener;
            // Adapts player state events to mediaListener, which is read at call time, so a later
            // bindMediaView replaces the receiver.
            final AdStateListener stateListener = new AdStateListener() {

                @Override
                public void onVideoInit() {
                    if (mediaListener != null)
                        mediaListener.onVideoInit();
                }

                @Override
                public void onVideoLoading() {
                    if (mediaListener != null)
                        mediaListener.onVideoLoading();
                }

                @Override
                public void onVideoLoaded() {
                    int videoTime = 0;
                    if(videoPlayer != null)
                        videoTime = (int) videoPlayer.getDuration();
                    if (mediaListener != null)
                        mediaListener.onVideoLoaded(videoTime);
                }

                @Override
                public void onVideoReady(long duration) {
                    if (mediaListener != null)
                        mediaListener.onVideoReady();
                    // If the container fails the visibility check, no exposure is reported and an
                    // AD_ILLEGAL_VIEW error goes out instead.
                    if (!isViewVisible(adContainer)) return;
                    if (!isViewVisible(adContainer)) return;
                    // exposed is set only when a listener exists, so a video that becomes ready
                    // without a listener leaves the exposure pending.
                    if (eventListener != null && !exposed) {
                        eventListener.onADExposed();
                        exposed = true;
                    }
                }

                @Override
                public void onVideoStart() {
                    if (mediaListener != null)
                        mediaListener.onVideoStart();
                }

                @Override
                public void onVideoPause() {
                    if (mediaListener != null)
                        mediaListener.onVideoPause();
                }

                @Override
                public void onVideoComplete() {
                    if (mediaListener != null)
                        mediaListener.onVideoCompleted();
                }

                @Override
                public void onAdError(ADError error) {
                    if (mediaListener != null)
                        mediaListener.onVideoError(error);
                }
            };
            // A null option falls back to the default from DeviceLayoutUtils.
            if (videoOption == null) videoOption = DeviceLayoutUtils.createDefaultVideoOption();
            //自动播放时是否静音
            final boolean autoPlayMuted = videoOption.isAutoPlayMuted();
            //视频播放策略
            int policy = videoOption.getPolicy();
            // Whether autoplay is allowed comes from AdController, using the option's policy and
            // the activity.
            final boolean autoPlayAllowed = adHelper.resolveCondition(activity, policy);
            videoPlayer.initProxyCache(activity);
            // When canLoadAd() is true, starting playback is posted with zero delay to a Handler
            // on the calling thread's Looper, so it runs after the current message. Otherwise
            // playback starts right away. new Handler() throws on a thread without a Looper, and
            // the outer catch absorbs that.
            if (nativeADImp.canLoadAd()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.playAdWithFlags(adHelper,nativeADImp,adModel,autoPlayMuted,autoPlayAllowed,stateListener,createTouchListener());
                    }
                }, 0);
            } else {
                videoPlayer.playAdWithFlags(adHelper,nativeADImp,adModel,autoPlayMuted,autoPlayAllowed,stateListener,createTouchListener());
            }
            // Posted so the container has been measured before its width is read.
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    int width = videoContainer.getMeasuredWidth();
                    // Height for a 16:9 box, rounded to nearest. For example, width 1080 gives
                    // 607.5 + 0.5 = 608.
                    int height = (int) (width * 9.0 / 16.0 + 0.5);

                    // Clears the container so the player is its only child.
                    if (videoContainer.getChildCount() > 0) {
                        videoContainer.removeAllViews();
                    }

                    videoContainer.addView(videoPlayer,width,height);
                    // && short-circuits: if the video container fails, the ad container is not
                    // checked, and only one error is reported.
                    videoPlayer.setNeedExpose(isViewVisible(videoContainer) && isViewVisible(adContainer));

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放视频player + 解除生命周期绑定
     */
    @Override
    public void destroy() {
        try {
            if (application != null) {
                // Unregistering first stops later activity callbacks from driving this object
                // while it is torn down.
                application.unregisterActivityLifecycleCallbacks(this);
            }
            if (videoPlayer != null) {
                videoPlayer.releasePlayer();
            }
            if (proxyCache != null){
                proxyCache.unregisterCacheListener(this);
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            // ext is the interface-wide static map that every ad data shares, so only the click url
            // this ad stored is removed.
            String clickUrl = adModel.getClickUrl();
            // Suppose ad A stored its URL and ad B was clicked afterwards. The map then holds B's
            // URL, so destroying A leaves it in place.
            if (ext != null && clickUrl != null && clickUrl.equals(ext.get("clickUrl"))) {
                ext.remove("clickUrl");
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 开始视频播放
     */
    @Override
    public void startVideo() {
        try {
            if (videoPlayer != null) {
                // Any state other than NORMAL or AUTO_COMPLETE means playback has already begun,
                // so it resumes. From a fresh or finished state, it starts again.
                if (videoPlayer.state != Jzvd.STATE_NORMAL && videoPlayer.state != Jzvd.STATE_AUTO_COMPLETE) {
                    videoPlayer.resumeVideo();
                    return;
                }
                videoPlayer.startVideo();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (videoPlayer != null) {
            // Stopping releases the player's videos rather than pausing them.
            videoPlayer.releaseVideos();
        }
    }

    /**
     * 视频预加载
     * @param cacheListener
     */
    @Override
    public void preCacheVideo(VideoCacheListener cacheListener){
        try {
            // The listener is stored before the model check, so onCacheAvailable can still call
            // it.
            this.cacheListener = cacheListener;
            if(isAdMissing()){
                Logger.error("广告数据异常，提前缓存失败");
                return;
            }
            // This object is registered with the cache for this ad's video URL only, and destroy()
            // unregisters it.
            proxyCache = PreCacheUtil.getDownloadCache(activity);
            videoUrl = adModel.vurl;
            proxyCache.registerCacheListener(this,videoUrl);
            boolean cached = proxyCache.isCached(videoUrl);
            // When the video is already cached, completion is reported right away and no prefetch
            // starts. cacheDone is not set on this path.
            if (cached) {
                Logger.info("缓存过得资源");
                Logger.debug("originalUrl : " + videoUrl);
                if (cacheListener != null) {
                    cacheListener.cacheCompleted();
                }
                return;
            }
            // Completion of this download arrives later through onCacheAvailable.
            PreCacheUtil.prefetchUrl(proxyCache,videoUrl);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoMute(boolean isMute) {
        if (videoPlayer != null)
            videoPlayer.setMuted(isMute);
    }

    @Override
    public int getVideoCurrentPosition() {
        if (videoPlayer != null) {
            // The player's position is cast to int; without a player the result is 0.
            return (int) videoPlayer.getCurrentPositionWhenPlaying();
        }
        return 0;
    }

    @Override
    public void onPicADExposure() {
        try {
            if(isAdMissing()) return;
            // Once exposed is true, further calls do nothing.
            if (!exposed) {
                // An invisible container leaves exposed false and reports AD_ILLEGAL_VIEW, so a
                // later call can try again.
                if (isViewVisible(adContainer)) {
                    adHelper.reportExposureAndCall(nativeADImp, adModel, new ADTouchEventListener() {
                        @Override
                        public void call() {
                            if (eventListener != null) {
                                eventListener.onADExposed();
                            }
                        }
                    });
                    // Set right after the report is requested, whether or not the callback has run
                    // yet.
                    exposed = true;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        // Only 100 percent counts, and cacheDone limits this to one report per object. The url
        // argument is not compared.
        if (percentsAvailable == 100 && !cacheDone) {
            cacheDone = true;
            Logger.notice("自渲染视频提前缓存完成");
            if (cacheListener != null) {
                cacheListener.cacheCompleted();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            Logger.debug("onActivityResumed :" + activity.getLocalClassName());
            // These callbacks arrive for every activity in the app; only the activity that created
            // this ad acts on them.
            if (activity == this.activity) {
                Jzvd.goOnPlayOnResume();
                resumeVideo();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            Logger.debug("onActivityPaused :" + activity.getLocalClassName());
            if (activity == this.activity) {
                Jzvd.clearSavedProgress(activity, null);
                Jzvd.goOnPlayOnPause();
                pauseVideo();
            }
        }catch (Throwable e){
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
        Logger.debug("onActivityDestroyed :" + activity.getLocalClassName() + "  reg act = " + this.activity.getLocalClassName());
        // Destroying the creating activity releases this ad through destroy().
        if (activity == this.activity) {
            destroy();
        }
    }

}
