/*
 * Handles the banner's close button. It first tells the app listener onADClosed, then destroys the
 * banner, which clears its view.
 */
package com.melsaro.sdk.core.banner;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {
    final BannerImageListener imageListener;

    BannerCloseListener(BannerImageListener imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public void onClick(View v) {
        if (imageListener.bannerImpl.listener != null) {
            imageListener.bannerImpl.listener.onADClosed();
        }
        imageListener.bannerImpl.destroy();
    }
}
