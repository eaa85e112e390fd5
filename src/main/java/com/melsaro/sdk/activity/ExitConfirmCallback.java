/*
 * Handles the answer from the exit-confirm dialog for a RewardVideoActivity. resume() restarts
 * playback and lets the countdown run again. cancel() reports onADClose to the shared reward
 * listener when it is set, then finishes the activity.
 */
package com.melsaro.sdk.activity;

import com.melsaro.sdk.listener.ExitConfirmListener;
import com.melsaro.sdk.util.Logger;

class ExitConfirmCallback implements ExitConfirmListener {
    final ExitConfirmClickListener clickListener;

    ExitConfirmCallback(ExitConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void resume() {
        clickListener.activity.resumePlayback();
    }

    @Override
    public void cancel() {
        if (RewardVideoActivity.rewardListener != null)
            RewardVideoActivity.rewardListener.onADClose();
        else
            Logger.debug("closeViewLeft.setOnClickListener() listener = null");
        // The activity finishes whether or not a listener was set, so closing never depends on the
        // host app.
        clickListener.activity.finish();

    }
}
