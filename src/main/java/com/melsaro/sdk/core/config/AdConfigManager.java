/*
 * Lazily created process-wide singleton holding the media credentials, debug flag, OAID and
 * display options that AdConfig.Builder and MercuryAD write and other SDK code reads. Getters
 * return whatever was last set, and this class does no validation.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.SdkInfo;

/**
 * 配置管理工具类，负责管理初始化的相关配置信息
 */
@Keep
public class AdConfigManager {

    private static AdConfigManager instance;
    private boolean isDebug = false;
    /**
     * Null until setMediaId or setAppId runs; both write this same field, so the last call wins.
     */
    private String mediaId;
    /**
     * Shared in the same way by setMediaKey and setAppKey.
     */
    private String mediaKey;
    /**
     * Set only through setOaId; MercuryAD.getOAID(Context) falls back to a stored setting when
     * this is empty.
     */
    private String oaId;
    /**
     * Off by default; the builder's needPreLoadMaterial and MercuryAD.needPreLoadMaterial both
     * overwrite it.
     */
    private boolean needPreLoadMaterial = false;
    private boolean needWebCloseAfterJump = true;
    private boolean needWebCloseController = true;
    private LargeADCutType largeADCutType = LargeADCutType.DEFAULT;

    /**
     * Synchronized so that concurrent first calls share one instance; once created, the instance
     * is never replaced.
     */
    public static synchronized AdConfigManager getInstance() {
        if (null == instance) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    /**
     * 设置是否为调试模式
     *
     * @param isDebug 是否为调试模式
     */
    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * 设置mediaId
     *
     * @param mediaId 媒体Id
     */
    public void setMediaId(String mediaId) {

        this.mediaId = mediaId;
    }

    /**
     * setAppId
     *
     * @param appId 媒体Id
     */
    public void setAppId(String appId) {
        mediaId = appId;
    }

    /**
     * 设置mediaKey
     *
     * @param key 媒体Key
     */
    public void setMediaKey(String key) {
        mediaKey = key;
    }

    /**
     * setAppKey
     *
     * @param appKey 媒体Key
     */
    public void setAppKey(String appKey) {
        mediaKey = appKey;
    }

    /**
     * 获取是否为调试模式
     *
     * @return 是否为调试模式
     */
    public boolean getIsDebug() {
        return isDebug;
    }

    /**
     * 获取MediaId
     *
     * @return 媒体Id
     */
    public String getMediaId() {
        return mediaId;
    }

    /**
     * 获取MediaKey
     *
     * @return 媒体Key
     */
    public String getMediaKey() {
        return mediaKey;
    }

    /**
     * 获取OAID
     *
     * @return oaId
     */
    public String getOaId() {
        return oaId;
    }

    /**
     * 设置OAID
     *
     * @param oaid oaId
     */
    public void setOaId(String oaid) {
        this.oaId = oaid;
    }

    /**
     * 获取SDK版本号
     *
     * @return SDKVersion
     */
    public String getSDKVersion() {
        // Reads the SdkInfo constant, which is separate from the literal returned by
        // MercuryAD.getVersion().
        return SdkInfo.SDK_VERSION;
    }

    /**
     * 设置初始化完成后是否预加载资源
     *
     * @param needPreLoadMaterial 是否需要预加载物料
     */
    public void setNeedPreLoadMaterial(boolean needPreLoadMaterial) {
        this.needPreLoadMaterial = needPreLoadMaterial;
    }

    /**
     * 是否需要预加载物料
     *
     * @return 是否需要预加载物料 boolean
     */
    public boolean isNeedPreLoadMaterial() {
        return this.needPreLoadMaterial;
    }

    public boolean isNeedWebCloseAfterJump() {
        return needWebCloseAfterJump;
    }

    public void setNeedWebCloseAfterJump(boolean needWebCloseAfterJump) {
        this.needWebCloseAfterJump = needWebCloseAfterJump;
    }

    public boolean isNeedWebCloseController() {
        return needWebCloseController;
    }

    public void setNeedWebCloseController(boolean needWebCloseController) {
        this.needWebCloseController = needWebCloseController;
    }

    public LargeADCutType getLargeADCutType() {
        return largeADCutType;
    }

    public void setLargeADCutType(LargeADCutType largeADCutType) {
        // No null check; MercuryAD.setLargeADCutType passes its argument straight through.
        this.largeADCutType = largeADCutType;
    }
}
