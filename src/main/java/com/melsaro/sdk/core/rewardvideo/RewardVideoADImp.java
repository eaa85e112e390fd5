/*
 * Loads one reward video ad, pre-caches its video, and shows it in a full-screen activity that
 * matches the current orientation. The superclass calls onAdLoaded or onLoadFailed. onAdLoaded
 * tells the listener, then registers this object with a video cache and starts prefetching.
 * onCacheAvailable and the already-cached check both go through notifyVideoCached, which fires
 * onVideoCached once. showAd checks the destroyed, playing and shown flags in that order before
 * launching the activity. A lifecycle callback destroys the ad with its host activity and clears
 * playing when a reward activity closes.
 */
package com.melsaro.sdk.core.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.melsaro.sdk.activity.LandscapeRewardActivity;
import com.melsaro.sdk.activity.PortraitRewardActivity;
import com.melsaro.sdk.activity.RewardVideoActivity;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.NetworkAwareAdView;
import com.melsaro.sdk.core.config.ActivityDestroyListener;
import com.melsaro.sdk.core.config.ActivityLifeCallback;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.thirdParty.videocache.CacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;

import java.io.File;

public class RewardVideoADImp extends NetworkAwareAdView implements CacheListener {
    /**
     * Set by destroy. From then on, showAd refuses to show and reports an error.
     */
    private boolean isDestroyed;
    RewardVideoADListener listener;
    String logTag;
    /**
     * True from showAd until a reward activity is destroyed. It blocks a second showAd while
     * playback is running.
     */
    private boolean playing;
    /**
     * Stays null until a load succeeds. destroy unregisters from it only when both it and adModel
     * are set.
     */
    HttpProxyCacheServer videoCache;
    /**
     * Makes onVideoCached fire at most once per instance, even if the cache reports 100 percent
     * after the already-cached check has fired.
     */
    private boolean videoCached;
    private boolean volumeEnable;
    /**
     * Set by the reward activity's start callback. Once true, showAd rejects this ad for good.
     */
    private boolean shown;

    public RewardVideoADImp(Activity activity, String posId, RewardVideoADListener rewardVideoADListener) {
        super(activity, posId);
        this.volumeEnable = true;
        this.shown = false;
        this.logTag = "[RewardVideoAD] ";
        this.isDestroyed = false;
        this.videoCached = false;
        this.playing = false;
        this.listener = rewardVideoADListener;
        try {
            if (this.activityCallbacks == null) {

                // release the ad with its host activity; a closed reward activity ends playback
                this.activityCallbacks = new ActivityLifeCallback(new ActivityDestroyListener() {
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity == RewardVideoADImp.this.activity) {
                            RewardVideoADImp.this.destroy();
                        }
                        // The default Activity.toString starts with the class name, so this
                        // matches either reward activity. Clearing playing allows showAd to be
                        // called again, which the shown flag then blocks if playback had started.
                        if (activity.toString().contains(LandscapeRewardActivity.class.getName()) || activity.toString().contains(PortraitRewardActivity.class.getName())) {
                            RewardVideoADImp.this.playing = false;
                        }
                    }
                });
            }
            // Removing before adding keeps one registration of this callback. A null activity
            // throws, and the catch only prints it.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
            activity.getApplication().registerActivityLifecycleCallbacks(this.activityCallbacks);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void notifyVideoCached() {
        try {
            // The flag is set only after the listener returns. If the listener throws, a later
            // cache event can call it again.
            if (this.listener != null && !this.videoCached) {
                this.listener.onVideoCached();
                this.videoCached = true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void showAd() {
        StringBuilder sb;
        String str;
        try {
            // A true creative-type check ends showAd with no further callback from this method.
            if (this.viewHelper != null && this.viewHelper.checkCreativeType(this, this.adModel, 6, this.listener)) {
                return;
            }
            if (this.isDestroyed) {
                sb = new StringBuilder();
                sb.append(this.logTag);
                str = "当前广告已被销毁，无法展示。";
            } else if (this.playing) {
                Logger.warn(this.logTag + "当前广告正在展示中，无法重复展示");
                if (this.listener != null) {
                    this.listener.onNoAD(ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR, "广告正在展示中"));
                    return;
                }
                return;
            } else if (this.shown) {
                Logger.warn(this.logTag + "同一条广告不允许多次展示，请再次拉取后展示");
                if (this.listener != null) {
                    this.listener.onNoAD(ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR, "不允许多次展示"));
                    return;
                }
                return;
            } else {
                // Set before the launch, so a second call that arrives before the activity starts
                // is already rejected.
                this.playing = true;
                // Portrait orientation picks PortraitRewardActivity. Landscape, or any other
                // value, picks LandscapeRewardActivity.
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                Class activityClass = isPortrait ? PortraitRewardActivity.class : LandscapeRewardActivity.class;
                Intent intent = new Intent(this.activity, activityClass);
                // These are static fields, so any later showAd from any instance replaces the
                // listener, load time and start callback the activity will read.
                RewardVideoActivity.rewardListener = this.listener;
                RewardVideoActivity.loadTime = this.loadTime;
                RewardVideoActivity.startListener = new ADTouchEventListener() {
                    @Override
                    public void call() {
                        RewardVideoADImp.this.shown = true;
                    }
                };
                // The ad model goes to the activity as an extra, so AdModel has to be Parcelable
                // or Serializable for this to work.
                intent.putExtra("data", this.adModel);
                intent.putExtra("volumeEnable", this.volumeEnable);
                this.activity.startActivity(intent);
                return;
            }
            // Only the destroyed branch reaches here. The others return inside their branches.
            sb.append(str);
            String message = sb.toString();
            DeviceLayoutUtils.logMessage(this.activity, message);
            Logger.warn(message);
            if (this.listener != null) {
                this.listener.onNoAD(ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR, "广告已被销毁"));
            }
        } catch (Throwable th) {
            th.printStackTrace();
            AdController.notifyAdError(this.activity, ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR), this.listener);
        }
    }

    public long getExpireTimestamp() {
        // Always 0. The ad reports no expiry time.
        return 0L;
    }

    public boolean hasShown() {
        return this.shown;
    }

    @Override
    public void onAdLoaded(AdModel adModel) {
        try {
            if (this.viewHelper != null) {
                if (this.viewHelper.checkCreativeType(this, adModel, 6, this.listener)) {
                    return;
                }
            }
            if (this.listener != null) {
                // The listener hears about the load before the video is cached. onVideoCached
                // follows separately.
                this.listener.onADLoad();
            }
            this.videoCache = PreCacheUtil.getDownloadCache(this.activity);
            String videoUrl = adModel.vurl;
            // Registering before the isCached check means progress reported while the check runs
            // still reaches onCacheAvailable.
            this.videoCache.registerCacheListener(this, videoUrl);
            if (this.videoCache.isCached(videoUrl)) {
                Logger.debug(this.logTag + "originalUrl : " + videoUrl + "已经存在于缓存中");
                Logger.verbose(this.logTag + "isCached onVideoCached");
                notifyVideoCached();
            }
            // Prefetch runs even when the file is already cached.
            PreCacheUtil.prefetchUrl(this.videoCache, videoUrl);
        } catch (Throwable th) {
            th.printStackTrace();
            AdController.notifyAdError(this.activity, ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR), this.listener);
        }
    }

    @Override
    public void onLoadFailed(ADError error) {
        AdController.notifyAdError(this.activity, error, this.listener, false);
    }

    ActivityLifeCallback activityCallbacks;

    @Override
    public void destroy() {
        try {
            if (this.videoCache != null) {
                if (this.adModel != null) {
                    // Uses the URL of the current model. The listener was registered under that
                    // URL, provided the model has not changed since.
                    this.videoCache.unregisterCacheListener(this, this.adModel.vurl);
                }
            }
            if (this.activity != null) {
                this.activity.getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
            }
            if (this.activityCallbacks != null) {
                // Clearing the callback's listener makes later activity events, such as a reward
                // activity closing, stop reaching this object.
                this.activityCallbacks.listener = null;
            }
        } catch (Throwable th) {
            try {
                th.printStackTrace();
            } catch (Throwable th2) {
                super.destroy();
                this.isDestroyed = true;
                throw th2;
            }
        }
        super.destroy();
        // isDestroyed is set after the superclass cleanup, on both the normal and the error path.
        this.isDestroyed = true;
    }

    public void setDefaultVolumeEnable(boolean volumeEnable) {
        // Read only when showAd builds the intent. Changing it during playback has no effect.
        this.volumeEnable = volumeEnable;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Logger.debug(this.logTag + "onCacheAvailable :  cacheFile = " + cacheFile.getAbsolutePath()
                + " url = " + url + " percentsAvailable = " + percentsAvailable);
        // Only a full download counts. For example, reports of 40 and then 100 percent call
        // notifyVideoCached once, on the 100.
        if (percentsAvailable == 100) {
            Logger.debug(this.logTag + "视频缓存完毕");
            Logger.verbose(this.logTag + "onCacheAvailable onVideoCached");
            notifyVideoCached();
        }
    }
}
