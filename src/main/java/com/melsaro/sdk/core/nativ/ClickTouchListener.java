/*
 * Touch handler that NativeADDataImpl attaches to the app's clickable views and to the video
 * player. It accepts a touch only when the touched view is the bound NativeAdContainer or lies
 * inside it. It then passes the event to AdController with a ClickCallback that reports the click.
 */
package com.melsaro.sdk.core.nativ;

import android.view.MotionEvent;
import android.view.View;

import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;

class ClickTouchListener implements View.OnTouchListener {

    final NativeADDataImpl adDataImpl;

    ClickTouchListener(NativeADDataImpl adDataImpl){
        this.adDataImpl = adDataImpl;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            ADError error = ADError.parseErr(ADError.AD_ILLEGAL_CLICK_OPERATION);
            // A touch on a view outside the container reports AD_ILLEGAL_CLICK_OPERATION through
            // notifyError and is consumed without click handling.
            if (!DeviceLayoutUtils.containsView(adDataImpl.adContainer, view)
                    && adDataImpl.adContainer != view) {
                Logger.error("非法的点击：该点击不在 NativeAdContainer 布局内，不做广告点击处理。");
                adDataImpl.notifyError(error);
                return true;
            }
            Logger.verbose("onTouch:" + view.hashCode());
            // clickParams and the model come from the owning NativeADDataImpl, so every listener
            // made for one ad shares them.
            adDataImpl.adHelper.handleTouchEvent(adDataImpl.clickParams, motionEvent, adDataImpl.adModel, view, new ClickCallback(this));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Every path returns true, including after a caught exception, so the view consumes every
        // touch it receives.
        return true;
    }

}
