/*
 * Handles taps on the download-finished notification by reading the DownloadAdModel from the
 * "model" extra and starting installation through DownloadUtils.installApk.
 */
package com.melsaro.sdk.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.util.Logger;

/**
 * 下载提示，点击安装相关操作
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug("下载通知被点击了");
            DownloadAdModel model = (DownloadAdModel) intent.getSerializableExtra("model");
            // A missing extra gives null, and the tap is then ignored.
            if (model == null) {
                return;
            }
            DownloadUtils.installApk(context, model);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
