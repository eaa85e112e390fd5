/*
 * Runnable that render posts when debugMode is on, so video playback starts on a later turn of the
 * message loop. It carries the mute and auto-play flags and the state listener captured in render.
 * It plays through the owner's player with a VideoTouchListener, which routes touches back to the
 * owner's handleTouch.
 */
package com.melsaro.sdk.core.nativ;

import com.melsaro.sdk.core.widget.AdStateListener;

/**
 * @description: 延迟启动视频播放
 */
class DelayedVideoStarter implements Runnable {
    final NativeExpressAdViewImpl owner;
    final boolean autoPlayMuted;
    final boolean autoPlayAllowed;
    final AdStateListener stateListener;

    DelayedVideoStarter(
            NativeExpressAdViewImpl owner,
            boolean autoPlayMuted,
            boolean  autoPlayAllowed,
            AdStateListener  stateListener
    ) {
        this.owner = owner;
        this.autoPlayMuted = autoPlayMuted;
        this.autoPlayAllowed = autoPlayAllowed;
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
        //播放视频
        owner.videoPlayer.playAdWithFlags(owner.adHelper, owner.config, owner.adModel,
                autoPlayMuted, autoPlayAllowed,
                stateListener, new VideoTouchListener(this));
    }
}
