/*
 * When a touch is accepted as an ad click, records the ad's click URL in the shared ext map and
 * forwards the click to the ad data's event listener.
 */
package com.melsaro.sdk.core.nativ;

import com.melsaro.sdk.listener.ADTouchEventListener;

class ClickCallback implements ADTouchEventListener {

    final ClickTouchListener touchListener;

    ClickCallback(ClickTouchListener clickTouchListener) {
        this.touchListener = clickTouchListener;
    }

    @Override
    public void call() {
        try {
            // ext is one static map for all ads, so the most recent click overwrites the value. A
            // failure here is only logged, and the listener is still notified.
            NativeADData.ext.put("clickUrl", touchListener.adDataImpl.adModel.getClickUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (touchListener.adDataImpl.eventListener != null) {
            touchListener.adDataImpl.eventListener.onADClicked();
        }
    }
}
