/*
 * Forwards the exposure report for a loaded cover image to the owner's ad listener, passing the
 * public ad view; nothing happens when no listener is set.
 */
package com.melsaro.sdk.core.nativ;

import com.melsaro.sdk.listener.ADTouchEventListener;

/**
 * @description: 封面曝光回调
 */
class CoverExposureCallback implements ADTouchEventListener {
    final CoverImageListener listener;

    CoverExposureCallback(CoverImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void call() {
        //封面曝光
        NativeExpressAdViewImpl adView = listener.owner;
        if (adView.adListener != null) {
            adView.adListener.onADExposure(adView.adView);
        }
    }
}
