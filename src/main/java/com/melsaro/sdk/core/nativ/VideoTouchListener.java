/*
 * Touch listener for the deferred video path: it hands each touch to the owner's handleTouch and
 * returns false, so the event is not consumed and the view still handles it.
 */
package com.melsaro.sdk.core.nativ;

import android.view.MotionEvent;
import android.view.View;

/**
 * @description: 视频触摸监听
 */
class VideoTouchListener implements View.OnTouchListener {
    final DelayedVideoStarter delayedVideoStarter;

    VideoTouchListener(DelayedVideoStarter delayedVideoStarter) {
        this.delayedVideoStarter = delayedVideoStarter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        delayedVideoStarter.owner.handleTouch(v, event);
        return false;
    }
}
