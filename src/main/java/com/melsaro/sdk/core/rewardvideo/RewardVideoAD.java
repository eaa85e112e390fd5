package com.melsaro.sdk.core.rewardvideo;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAbstractAD;

@Keep
public class RewardVideoAD implements BaseAbstractAD {
    RewardVideoADImp rewardVideoADImp;

    public RewardVideoAD(Activity activity, String str, RewardVideoADListener rewardVideoADListener) {
        this.rewardVideoADImp = new RewardVideoADImp(activity, str, rewardVideoADListener);
    }

    /**
     * RewardVideoADImp.getExpireTimestamp returns 0, so this is 0 either way.
     */
    private long getExpireTimestamp() {
        RewardVideoADImp rewardVideoADImp = this.rewardVideoADImp;
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.getExpireTimestamp();
        }
        return 0L;
    }

    public void loadAD() {
        RewardVideoADImp rewardVideoADImp = this.rewardVideoADImp;
        if (rewardVideoADImp != null) {
            rewardVideoADImp.loadAd();
        }
    }

    public void showAD() {
        RewardVideoADImp rewardVideoADImp = this.rewardVideoADImp;
        if (rewardVideoADImp != null) {
            rewardVideoADImp.showAd();
        }
    }

    public void setDefaultVolumeEnable(boolean z) {
        RewardVideoADImp rewardVideoADImp = this.rewardVideoADImp;
        if (rewardVideoADImp != null) {
            rewardVideoADImp.setDefaultVolumeEnable(z);
        }
    }

    /**
     * Becomes true only once the reward activity reports that playback started, not when showAD is
     * called.
     */
    public boolean hasShown() {
        RewardVideoADImp rewardVideoADImp = this.rewardVideoADImp;
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.hasShown();
        }
        return false;
    }

    @Override
    public String getADID() {
        RewardVideoADImp rewardVideoADImp = this.rewardVideoADImp;
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.getADID();
        }
        return "";
    }

    public void destroy() {
        RewardVideoADImp rewardVideoADImp = this.rewardVideoADImp;
        if (rewardVideoADImp != null) {
            rewardVideoADImp.destroy();
        }
    }
}
