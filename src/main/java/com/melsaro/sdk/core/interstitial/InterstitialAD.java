/*
 * Public wrapper for an interstitial ad that holds one InterstitialADImpl and forwards loading,
 * display options, showing and teardown to it. Callers load first, wait for onADReceive, then call
 * show. Once destroy has dropped the implementation, the forwarding methods do nothing, show logs
 * a prompt instead, and getADID returns an empty string.
 */
package com.melsaro.sdk.core.interstitial;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAbstractAD;
import com.melsaro.sdk.util.DeviceLayoutUtils;

/**
 * 插屏广告
 */
@Keep
public class InterstitialAD implements BaseAbstractAD {

    private InterstitialADImpl interstitialADImp;
    private Activity activity;

    public InterstitialAD(Activity activity, String adUnitId, InterstitialADListener interstitialADListener) {
        this.activity = activity;
        // Creating the implementation here also registers lifecycle callbacks on the activity's
        // application.
        interstitialADImp = new InterstitialADImpl(activity, adUnitId, interstitialADListener);
    }

    /**
     * 设置是否以PopupWindow方式展示，否则以Dialog方式展示
     *
     * @param isPopupWindow 是否以PopupWindow方式展示
     */
    public void isPopupWindow(boolean isPopupWindow) {
        if (null != interstitialADImp) {
            interstitialADImp.setPopupWindowEnabled(isPopupWindow);
        }
    }

    /**
     * 加载插屏广告
     * 加载成功见 {@link InterstitialADListener#onADReceive()}
     */
    public void loadAD() {
        if (null != interstitialADImp) {
            interstitialADImp.loadAd();
        }
    }

    /**
     * 展示广告
     */
    public void show() {
        if (null != interstitialADImp) {
            interstitialADImp.showAd();
        } else {
            DeviceLayoutUtils.logMessage(activity, "请先加载插屏广告");
        }
    }


    public void setVideoMute(boolean mute) {
        if (interstitialADImp != null) {
            // Writes the shared mute flag directly; it is read when a video creative is loaded and
            // when the volume button toggles.
            interstitialADImp.videoMuted = mute;
        }
    }


    public void setMaxSize(int maxWidth, int maxHeight) {
        if (null != interstitialADImp) {
            interstitialADImp.setMaxSize(maxWidth, maxHeight);
        }
    }


    @Override
    public String getADID() {
        if (null != interstitialADImp) {
            return interstitialADImp.getADID();
        }
        return "";
    }

    /**
     * After destroy this wrapper cannot show ads again; a new InterstitialAD must be created.
     */
    public void destroy() {
        if (interstitialADImp != null) {
            interstitialADImp.destroy();
            interstitialADImp = null;
        }
    }

}
