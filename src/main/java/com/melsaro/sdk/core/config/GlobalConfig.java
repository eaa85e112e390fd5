/*
 * Lazily created singleton holding runtime ad settings: the two video proxy caches that
 * AdConfig.Builder.build() creates, splash and video options, the OAID source choice, and logging
 * and tracking flags. Most options are public fields written directly by MercuryAD and read
 * elsewhere, while a few private ones go through getters and setters. Nothing here validates
 * values; clamping and empty checks happen in MercuryAD.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.ColorInt;

import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;

import java.util.HashMap;

/**
 * 配置管理工具类，负责管理广告播放过程中的各种配置参数
 */
public class GlobalConfig {

    private static GlobalConfig instance;
    /**
     * Null until build() creates it; build() creates one only while this is still null.
     */
    private HttpProxyCacheServer proxyCache;
    /**
     * A separate server over the pre-cache directory, created the same way.
     */
    private HttpProxyCacheServer preloadCache;
    private DownloadAdModel downloadAdModel;
    private String cacheKey;
    private String placementId;
    private String sourceUrl;
    private boolean preLoadEnabled = false;
    private boolean autoPreload = true;
    private boolean useCache = false;
    @ColorInt
    private int splashBackgroundColor = 0;
    private boolean forceShowLogo = false;
    /**
     * Stays at -1 until setVideoTimeout is called; MercuryAD.setVideoTimeOut passes values through
     * unchecked.
     */
    private int videoTimeout = -1;

    @Deprecated
    @ColorInt
    public int permissionBackgroundColor;
    @Deprecated
    @ColorInt
    public int permissionTextColor;
    public SplashHolderMode splashHolderMode = SplashHolderMode.DEFAULT;
    /**
     * Stays at -1 until MercuryAD.setSplashForceLogoHeight sets an expected height in pixels.
     */
    public int splashForceLogoHeight = -1;

    public HashMap<String, String> customParams = null;
    /**
     * MercuryAD.setDebugTag refuses empty tags, which leaves this default in place.
     */
    public String debugTag = "Mercury";

    public static synchronized GlobalConfig getInstance() {
        if (null == instance) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    /**
     * 获取视频缓存管理类
     *
     * @return 缓存管理类
     */
    public HttpProxyCacheServer getProxyCache() {
        return proxyCache;
    }

    public void setProxyCache(HttpProxyCacheServer proxyCache) {
        this.proxyCache = proxyCache;
    }

    public DownloadAdModel getDownloadAdModel() {
        return downloadAdModel;
    }

    public void setDownloadAdModel(DownloadAdModel downloadAdModel) {
        this.downloadAdModel = downloadAdModel;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * preLoadEnabled and autoPreload have no setters, so only code inside this class can change
     * their defaults.
     */
    public boolean getPreLoadEnabled() {
        return preLoadEnabled;
    }
    public boolean getAutoPreload() {
        return autoPreload;
    }

    /**
     * 获取预缓存使用的缓存管理类
     *
     * @return 缓存管理类
     */

    public HttpProxyCacheServer getPreloadCache() {
        return preloadCache;
    }

    public void setPreloadCache(HttpProxyCacheServer preloadCache) {
        this.preloadCache = preloadCache;
    }

    public boolean getUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @ColorInt
    public int getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    public void setSplashBackgroundColor(@ColorInt int splashBackgroundColor) {
        this.splashBackgroundColor = splashBackgroundColor;
    }

    public boolean getForceShowLogo() {
        return forceShowLogo;
    }

    public void setForceShowLogo(boolean forceShowLogo) {
        this.forceShowLogo = forceShowLogo;
    }

    public int getVideoTimeout() {
        return videoTimeout;
    }

    public void setVideoTimeout(int videoTimeout) {
        this.videoTimeout = videoTimeout;
    }

    /**
     * 已不再生效，传入的值被忽略
     */
    public void setLegacyFlag(boolean permissionRequestLegacy) {
    }

    public boolean splashAdEnabled = true;
    public boolean fullScreenEnabled = true;
    public int splashTimeoutMs = 2500;
    public boolean fastLoadEnabled = false;
    public boolean richSplashCountDown = true;
    public boolean skipOnClick = false;
    /**
     * Stays at -1 until MercuryAD.setSplashCountDownDuration stores a value clamped to 3 to 10
     * seconds.
     */
    public int splashCountDownDuration = -1;
    public boolean permissionCheck = true;

    /**
     * 是否开启广告行为跟踪
     */
    public boolean trackAd = true;
    /**
     * Read by AdConfig.Builder.build(): true selects MyOAID and skips OaidSourceHelper.
     */
    public boolean useSourceOAID = true;
    /**
     * MercuryAD.setLogLevel ignores null, so this stays non-null when it is set only through that
     * method.
     */
    public MercuryLogLevel logLevel = MercuryLogLevel.DEFAULT;
    public String agCountryCode;
    public boolean jniCallEnabled = true;
}
