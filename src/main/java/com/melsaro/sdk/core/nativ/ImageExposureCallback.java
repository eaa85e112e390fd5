/*
 * Exposure callback for a loaded creative image: once the exposure report completes, it forwards
 * onADExposure with the public ad view to the owner's listener, if one is set.
 */
package com.melsaro.sdk.core.nativ;

import com.melsaro.sdk.listener.ADTouchEventListener;

/**
 * @description: 图片曝光回调
 */
class ImageExposureCallback implements ADTouchEventListener {
    final ImageLoadListener listener;

    ImageExposureCallback(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void call() {
        NativeExpressAdViewImpl adView = listener.owner;
        if (adView.adListener != null) {
            adView.adListener.onADExposure(adView.adView);
        }
    }
}
