/*
 * Static entry points for host apps. Each method writes a setting into the AdConfigManager or
 * GlobalConfig singleton, some after rejecting empty or null input with a log message. initSDK
 * stores the app ID and key and then runs a default AdConfig.Builder. Settings that build() reads,
 * such as useSourceOAID, must be set before initSDK to affect that call.
 */
package com.melsaro.sdk.core.config;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;

import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.SettingUtil;
import com.melsaro.sdk.util.StringUtil;

import java.util.HashMap;

/**
 * 外提方法类
 */
@Keep
public class MercuryAD {


    /**
     * 设置OAID
     *
     * @param oaid oaid
     */
    public static void setOAID(String oaid) {
        // Delegates to the two-argument overload with a null context.
        setOAID(null, oaid);
    }

    /**
     * 设置OAID
     *
     * @param context 上下文
     * @param oaid    oaid
     */
    public static void setOAID(Context context, String oaid) {
        DeviceLayoutUtils.saveOaid(context, oaid);
    }

    /**
     * 获取OAID
     *
     * @return oaid
     */
    public static String getOAID(Context context) {
        // Prefers the in-memory value in AdConfigManager and falls back to the stored meryOaid
        // setting only when that value is empty; the setting is read either way.
        String oaid = AdConfigManager.getInstance().getOaId();
        String storedOaid = SettingUtil.getSetting(context, "meryOaid");
        if (StringUtil.isEmpty(oaid))
            oaid = storedOaid;
        return oaid;
    }

    public static String getOAID() {
        // Returns only the in-memory value, without the stored fallback of the Context overload,
        // so it can be null before an OAID is set.
        return AdConfigManager.getInstance().getOaId();
    }

    /**
     * 是否为测试环境
     *
     * @return boolean
     */
    public static boolean isDebug() {
        return AdConfigManager.getInstance().getIsDebug();
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        // Hard-coded and independent of AdConfigManager.getSDKVersion().
        return "3.5.0";
    }

    /**
     * 设置大图广告的裁剪方式
     *
     * @param largeADCutType 裁剪枚举
     */
    public static void setLargeADCutType(LargeADCutType largeADCutType) {
        AdConfigManager.getInstance().setLargeADCutType(largeADCutType);
    }

    /**
     * 是否需要手动托管预加载功能
     *
     * @param openPreload 是否开启预加载
     */
    public static void needPreLoadMaterial(boolean openPreload) {
        // Only sets the flag; unlike the builder method, it does not change the preload delay.
        AdConfigManager.getInstance().setNeedPreLoadMaterial(openPreload);
    }

    /**
     * 设置开屏闪屏的背景色
     *
     * @param backgroundColor 背景色
     */
    public static void setSplashBackgroundColor(@ColorInt int backgroundColor) {
        GlobalConfig.getInstance().setSplashBackgroundColor(backgroundColor);
    }

    /**
     * 开屏闪屏是否需要强制显示LOGO
     *
     * @param forceShowLogo 是否强制显示LOGO
     */
    public static void setSplashForceShowLogo(boolean forceShowLogo) {
        GlobalConfig.getInstance().setForceShowLogo(forceShowLogo);
    }

    /**
     * 开屏闪屏强制显示时设置预期高度
     *
     * @param expectHeight 开屏预期显示高度（单位px）
     */
    public static void setSplashForceLogoHeight(int expectHeight) {
        // Stored in pixels as given, with no range check.
        GlobalConfig.getInstance().splashForceLogoHeight = expectHeight;
    }

    /**
     * 设置视频加载的超时时间
     *
     * @param timeoutLength 超时时间
     */
    public static void setVideoTimeOut(int timeoutLength) {
        GlobalConfig.getInstance().setVideoTimeout(timeoutLength);
    }

    /**
     * 设置权限检测要不要做本地优化，优先使用本地校验
     *
     * @param legacyFlag 是否设置本地校验
     * @deprecated 该设置已不再生效
     */
    @Deprecated
    public static void optimizationPermissionRequest(boolean legacyFlag) {
        // setLegacyFlag ignores its argument, so this call has no effect.
        GlobalConfig.getInstance().setLegacyFlag(legacyFlag);
    }

    /**
     * 设置权限检测要不要做本地优化，优先使用本地校验(可设置弹框背景色和字体颜色)
     *
     * @param legacyFlag      是否设置本地校验
     * @param backgroundColor 权限检测弹窗背景色
     * @param textColor       权限检测弹窗字体颜色
     * @deprecated 该设置已不再生效
     */
    @Deprecated
    public static void optimizationPermissionRequest(boolean legacyFlag, @ColorInt int backgroundColor, @ColorInt int textColor) {
        GlobalConfig.getInstance().setLegacyFlag(legacyFlag);
        // The colors are still stored on the deprecated GlobalConfig fields even though the flag
        // is ignored.
        GlobalConfig.getInstance().permissionBackgroundColor = backgroundColor;
        GlobalConfig.getInstance().permissionTextColor = textColor;
    }

    /**
     * 设置开屏闪屏缓存频控时占位页样式
     *
     * @param splashHolderMode SplashHolderMode
     */
    public static void setSplashHolderShowMode(SplashHolderMode splashHolderMode) {
        GlobalConfig.getInstance().splashHolderMode = splashHolderMode;
    }

    /**
     * 设置开屏闪屏广告的倒计时时间
     *
     * @param durationSeconds int 倒计时时间(秒)
     */
    public static void setSplashCountDownDuration(int durationSeconds) {
        // Values are clamped to 3 to 10 seconds. For example, 1 becomes 3 and 15 becomes 10.
        int minDuration = 3;
        int maxDuration = 10;
        int value = durationSeconds;
        if (value < minDuration) {
            Logger.hint("[" + "setSplashCountDownDuration" + "]" + " " + "最低倒计时时长限制为" + minDuration + "s");
            value = minDuration;
        } else if (value > maxDuration) {
            Logger.hint("[" + "setSplashCountDownDuration" + "]" + " " + "最大倒计时时长限制为" + maxDuration + "s");
            value = maxDuration;
        }
        // Stores the clamped value; before this method is called, the field holds -1.
        GlobalConfig.getInstance().splashCountDownDuration = value;
    }

    /**
     * 开屏闪屏广告 富文本倒计时
     *
     * @param richCountDownTime 是否需要富文本倒计时
     */
    public static void setRichSplashCountDown(boolean richCountDownTime) {
        GlobalConfig.getInstance().richSplashCountDown = richCountDownTime;
    }

    /**
     * 设置Log相关的tag标识
     *
     * @param debugTag String
     */
    public static void setDebugTag(String debugTag) {
        // Empty input is rejected with an error log, and the previous tag is kept.
        if (StringUtil.isEmpty(debugTag)) {
            Logger.error("debugTag 不可为空");
        } else {
            GlobalConfig.getInstance().debugTag = debugTag;
        }
    }

    /**
     * 是否需要权限检查
     *
     * @param permissionCheck boolean
     */
    public static void needPermissionCheck(boolean permissionCheck) {
        GlobalConfig.getInstance().permissionCheck = permissionCheck;
    }

    /**
     * 开启广告行为的监控跟踪
     *
     * @param enableTrackAd boolean
     */
    public static void enableTrackAD(boolean enableTrackAd) {
        GlobalConfig.getInstance().trackAd = enableTrackAd;
    }

    /**
     * 配置初始化的自定义参数
     *
     * @param customParasMap 自定义参数Map
     */
    public static void initCustom(HashMap<String, String> customParasMap) {
        GlobalConfig.getInstance().customParams = customParasMap;
    }

    /**
     * An empty app ID or key is logged and skipped rather than thrown. The builder then runs with
     * its defaults: an 8000 ms preload delay, with no debug or preload flag set here. Any
     * throwable is printed and swallowed, so this method itself throws nothing.
     */
    public static void initSDK(Context context, String appId, String appKey) {
        try {

            setAppId(appId);
            setAppKey(appKey);

            new AdConfig.Builder(context)
                    .build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setAppId(String mediaId) {
        // Same rule as setAppKey: empty input leaves the earlier media ID in place.
        if (StringUtil.isEmpty(mediaId)) {
            Logger.error("appId 不可为空");
        } else
            AdConfigManager.getInstance().setMediaId(mediaId);
    }

    public static void setAppKey(String mediaKey) {
        if (StringUtil.isEmpty(mediaKey)) {
            Logger.error("appKey 不可为空");
        } else
            AdConfigManager.getInstance().setMediaKey(mediaKey);
    }

    public static void setDebug(boolean isDebug) {
        AdConfigManager.getInstance().setIsDebug(isDebug);
    }

    /**
     * 是否可使用业务方的OAID
     *
     * @param useSourceOAID boolean
     */
    public static void useSourceOAID(boolean useSourceOAID) {
        // Affects only AdConfig.Builder.build() calls made after it; true sends the OAID lookup to
        // MyOAID.
        GlobalConfig.getInstance().useSourceOAID = useSourceOAID;
    }

    public static void setLogLevel(MercuryLogLevel mercuryLogLevel) {
        // A null level is ignored with a warning, and the current level is kept.
        if (null == mercuryLogLevel) {
            Logger.warn("logLevel is null , setLogLevel unEffect");
            return;
        }
        GlobalConfig.getInstance().logLevel = mercuryLogLevel;
    }

    /**
     * 设置 AG 国家代码
     *
     * @param countryCode countryCode
     */
    public static void setAGCountryCode(String countryCode) {
        // Empty codes are rejected, so agCountryCode stays null until a non-empty code is given.
        if (StringUtil.isEmpty(countryCode)) {
            Logger.error("countryCode为空，setAGCountryCode设置未生效");
        } else {
            GlobalConfig.getInstance().agCountryCode = countryCode;
        }
    }

    /**
     * 开启底层JNI的调用
     *
     * @param isEnable boolean
     */
    public static void enableJNICall(boolean isEnable) {
        GlobalConfig.getInstance().jniCallEnabled = isEnable;
    }
}
