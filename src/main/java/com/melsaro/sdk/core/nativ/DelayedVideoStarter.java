package com.melsaro.sdk.core.nativ;

import com.melsaro.sdk.core.widget.AdStateListener;

/**
 * @description: 延迟启动视频播放
 */
class DelayedVideoStarter implements Runnable {
    /**
     * Runnable posted in debug mode so playback starts on a later looper turn with the arguments
     * captured at render time.
     */
    final NativeExpressAdViewImpl owner;
    final boolean autoPlayMuted;
    final boolean resolvedFlag;
    final AdStateListener stateListener;

    DelayedVideoStarter(
            NativeExpressAdViewImpl nativeExpressADView,
            boolean autoPlayMuted,
            boolean  resolvedFlag,
            AdStateListener  stateListener
    ) {
        this.owner = nativeExpressADView;
        this.autoPlayMuted = autoPlayMuted;
        this.resolvedFlag = resolvedFlag;
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
        //播放视频
        owner.videoPlayer.playAdWithFlags(owner.adHelper, owner.config, owner.adModel,
                autoPlayMuted, resolvedFlag,
                stateListener, new VideoTouchListener(this));
    }
}
