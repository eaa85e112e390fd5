/*
 * Callbacks an app implements to follow a reward video ad through loading, caching, showing,
 * reward and close.
 */
package com.melsaro.sdk.core.rewardvideo;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

@Keep
public interface RewardVideoADListener extends BaseAdListener {
    void onADClose();

    void onADLoad();

    void onADShow();

    void onReward();

    void onVideoCached();

    void onVideoComplete();
}
