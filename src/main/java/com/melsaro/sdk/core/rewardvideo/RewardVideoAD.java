/*
 * Public wrapper for a reward video ad that passes every call to one RewardVideoADImp created in
 * the constructor. Each method checks the implementation for null. If it is null, the method does
 * nothing or returns a neutral value: 0 for the expiry, false for hasShown and an empty string for
 * the ID.
 */
package com.melsaro.sdk.core.rewardvideo;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAbstractAD;

/**
 * Keep stops shrinking tools from renaming or removing this class, which apps call by name.
 */
@Keep
public class RewardVideoAD implements BaseAbstractAD {
    RewardVideoADImp rewardVideoADImp;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener rewardVideoADListener) {
        this.rewardVideoADImp = new RewardVideoADImp(activity, posId, rewardVideoADListener);
    }

    /**
     * Private and unused here. The implementation always returns 0.
     */
    private long getExpireTimestamp() {
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.getExpireTimestamp();
        }
        return 0L;
    }

    /**
     * Starts the load. The result arrives later through the listener given to the constructor.
     */
    public void loadAD() {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.loadAd();
        }
    }

    public void showAD() {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.showAd();
        }
    }

    public void setDefaultVolumeEnable(boolean volumeEnable) {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.setDefaultVolumeEnable(volumeEnable);
        }
    }

    /**
     * Becomes true only once the reward activity reports that playback started, not when showAD is
     * called.
     */
    public boolean hasShown() {
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.hasShown();
        }
        return false;
    }

    @Override
    public String getADID() {
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.getADID();
        }
        return "";
    }

    public void destroy() {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.destroy();
        }
    }
}
