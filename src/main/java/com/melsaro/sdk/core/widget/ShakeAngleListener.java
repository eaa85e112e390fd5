/*
 * Bridges ShakeUtil angle callbacks to the ad view: each reading is wrapped in an AngleUpdateTask
 * and posted to the main looper, so the view's onAngleChanged always runs on the UI thread.
 */
package com.melsaro.sdk.core.widget;

import android.os.Handler;
import android.os.Looper;

import com.melsaro.sdk.util.ShakeUtil;

/**
 * 摇一摇角度监听
 */
 class ShakeAngleListener implements ShakeUtil.AngleChangeListener {
    final AbstractAdView adView;

    ShakeAngleListener(AbstractAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAngleChanged(int angle) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AngleUpdateTask(this, angle));
    }

}
