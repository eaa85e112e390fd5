/*
 * Handles a tap on the left close button of a RewardVideoActivity. It opens an ExitConfirmDialog
 * whose ExitConfirmCallback points back to this listener's activity, then pauses playback so the
 * video and the timeout countdown hold while the dialog is open.
 */
package com.melsaro.sdk.activity;

import android.app.Dialog;
import android.view.View;

import com.melsaro.sdk.core.rewardvideo.ExitConfirmDialog;

class ExitConfirmClickListener implements View.OnClickListener {
    final RewardVideoActivity activity;

    ExitConfirmClickListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog exitConfirmDialog = new ExitConfirmDialog(activity, new ExitConfirmCallback(this));
        exitConfirmDialog.show();
        activity.pausePlayback();
    }
}
