/*
 * Base ad container that measures the hosting Activity's window once, at construction, and holds
 * the per-placement state its subclasses fill in: the loaded model, the last error, the load time
 * and a network checker. The constructor takes the status bar off the usable height unless the
 * window has FLAG_FULLSCREEN, then creates the checker and asks for the phone-state permission.
 * Subclasses report failures through onLoadFailed and use canLoadAd to choose between a
 * network-checked load and a direct one. destroy clears the state and sets destroyed, which the
 * request paths check before they start work.
 */
package com.melsaro.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melsaro.sdk.AdNetworkChecker;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.BrowserType;
import com.melsaro.sdk.core.config.DownAPPConfirmPolicy;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PermissionUtil;

import java.util.HashMap;

/**
 * 广告视图容器的基类
 */
abstract public class AdCallback extends FrameLayout {
    /**广告位ID*/
    protected String placementId;
    /**广告展示所在的Activity*/
    protected Activity activity;
    /**Activity的ApplicationContext*/
    protected Context appContext;
    /**加载广告返回的数据模型*/
    protected AdModel adModel;
    /**加载广告时的错误信息模型*/
    protected ADError error;
    /**加载广告返回的时间*/
    protected long loadTime = 0;
    /** 参数设置Map */
    protected HashMap<String, Integer> params = new HashMap<String, Integer>();
    /**是否为调试模式*/
    public boolean isDebug = AdConfigManager.getInstance().getIsDebug();
    /**activity 状态栏高度*/
    protected int statusBarHeight;
    /**activity 实际高度=手机屏幕实际高度-statusBarHeight*/
    protected int realScreenHeight;
    /**广告容器的高度=屏幕高度-statusBarHeight*/
    protected int screenHeight;
    /**广告容器的宽度 */
    protected int screenWidth;
    /**监听网络变化的助手*/
    protected AdNetworkChecker networkChecker;
    
    /** 是否全屏 */
    protected boolean fullScreen;
    /** 广告交互模型辅助类 */
    protected AdController viewHelper;
    /** 是否已经销毁 */
    public boolean destroyed = false;
    
    /**
     * Every step runs inside one try block, so if any call throws, the fields after it keep their
     * defaults (null or 0) and the view is still built; attachToLayout and destroy check
     * viewHelper and networkChecker for null.
     */
    protected AdCallback(Activity activity, String placementId, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        this.placementId = placementId;
        this.activity = activity;
        try {
            appContext = activity.getApplicationContext();
            viewHelper = new AdController(this.activity);
            statusBarHeight = DeviceLayoutUtils.getActivityStatusBarHeight(activity);
            // Bitmask test: true only when the FLAG_FULLSCREEN bit is set in the window flags,
            // whatever other flags are also set.
            fullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // A fullscreen window has no visible status bar, so nothing is subtracted. Example:
            // status bar 72, display height 1920, not fullscreen gives screenHeight 1848;
            // fullscreen gives 1920.
            int sbh = fullScreen ? 0 :statusBarHeight;
    
            // displaySize gets the app-usable display size; realDisplaySize gets the physical size, filled
            // only on API 17 and above.
            Point displaySize = new Point();
            Point realDisplaySize = new Point();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(displaySize);
            
            // Below API 17, realScreenHeight stays 0 and realDisplaySize stays (0,0).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realDisplaySize);
                // With a navigation bar, the app-usable height (which already leaves out that bar)
                // is used; without one, the physical height is used. Example: not fullscreen,
                // status bar 72, usable 1920, physical 2040, no navigation bar gives 1968.
                realScreenHeight = DeviceLayoutUtils.hasNavigationBar(this.activity) ? displaySize.y - sbh : realDisplaySize.y - sbh;
            }

            screenHeight = displaySize.y - sbh;
            screenWidth = displaySize.x;
            Logger.debug("statusBarHeight = " + statusBarHeight + "    realScreenHeight = " + realScreenHeight
                    + "  screenHeight = " + screenHeight + "  screenWidth = " + screenWidth
                    + "  realScreenWidth = " + realDisplaySize.x);

            networkChecker = new AdNetworkChecker(this.activity);
            // The phone-state permission is requested each time a container is created; the
            // outcome is not checked here.
            PermissionUtil.requestPhoneStatePermission(this.activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setBrowserType(BrowserType browserType) {
    }
    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy downAPPConfirmPolicy) {
    }
    
    /**能否请求广告*/
    protected boolean canLoadAd() {
        // True only when preloading is enabled globally and isDebug is set; otherwise subclasses
        // skip the network check and request at once.
        return GlobalConfig.getInstance().getPreLoadEnabled() && isDebug;
    }
    
    private void setSupportPreLoad(boolean supportPreLoad) {
    }
    
    /**添加Logo点击等事件*/
    protected void attachToLayout(RelativeLayout mainFrameLayout) {
        // Does nothing if construction failed before viewHelper was created; adModel may still be
        // null if no ad has loaded.
        if (viewHelper != null) viewHelper.addAdLogo(mainFrameLayout, adModel);
    }

    /**
     * @return 获取adID，广告加载成功前返回空字符串
     **/
    public String getADID() {
        // Before a model is set, or if reading it throws, the empty string is returned; otherwise
        // the model's impid is returned as stored.
        try {
            if (adModel == null) {
                Logger.error("[getADID] getADID failed，请在广告成功回调以后调用此方法");
                return "";
            } else {
                return adModel.impid;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    protected abstract void onLoadFailed(ADError error);
    
    /**
     * Sets destroyed before dropping the Activity, so request paths that check the flag skip new
     * work; appContext and viewHelper are left in place.
     */
    protected void destroy() {
        try {
            adModel = null;
            error = null;
            if (params != null) params.clear();
            if (networkChecker != null) networkChecker.release();
            
            destroyed = true;
            activity = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
