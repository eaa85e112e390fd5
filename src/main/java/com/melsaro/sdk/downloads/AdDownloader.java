/*
 * Starts the ad download flow. download checks the model and resolves a local target path, then
 * starts the download service, either at once or only after the user confirms in a ConfirmDialog.
 * startDownloadService keeps the service Intent in a static field and, the first time, registers a
 * package added/removed receiver on the application context. stopDownload later uses both static
 * fields to unregister that receiver and stop the same service, so it expects a start to have
 * happened first.
 */
package com.melsaro.sdk.downloads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.core.widget.ConfirmDialog;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;

/**
 * 提供下载广告所需的方法
 */
public class AdDownloader {

    /**
     * Last Intent built by startDownloadService; stopDownload passes it to stopService, so it must
     * be set before a stop.
     */
    private static Intent downloadIntent;

    private static BroadcastReceiver packageReceiver;

    public static void download(final Activity activity, final DownloadAdModel model) {
        try {
            if (model == null) {
                Logger.warn("未获取到下载信息，不执行下载");
                return;
            }
            // The path is only checked for emptiness here; it comes back empty when there is no
            // external cache dir, which skips the download.
            String downloadFilePath = DownloadUtils.getDownloadPath(activity, model.link);
            if (StringUtil.isEmpty(downloadFilePath)) {
                Logger.warn("未获取到下载路径，不执行下载");
                return;
            }
            // With downloadConfirm set, the service starts only from the dialog's confirm
            // callback; otherwise it starts immediately.
            if (model.downloadConfirm) {
                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.confirmListener = new ADTouchEventListener() {
                    @Override
                    public void call() {
                        startDownloadService(activity, model);
                    }
                };
                dialog.show();
            } else {
                startDownloadService(activity, model);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    static void stopDownload(Context context) {
        try {

            // Unregisters on the application context because that is where startDownloadService
            // registered it; resetting to null lets a later start register a fresh receiver.
            context.getApplicationContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
            context.stopService(downloadIntent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 启动下载服务，并监听应用安装与卸载
     */
    private static void startDownloadService(Activity context, DownloadAdModel model) {
        downloadIntent = new Intent(context, AriaDownloadService.class);
        downloadIntent.putExtra("download_ad_model", model);
        context.startService(downloadIntent);
        // One receiver serves every download, so stopDownload can always unregister it.
        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(packageReceiver, filter);
        }

    }
}
