/*
 * Plain holder that groups one download's notification id, task, ad model and URL, in
 * package-level fields.
 */
package com.melsaro.sdk.downloads;

import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.downloads.aria.core.download.DownloadTask;

public class DownloadRecord {

    /**
     * 下载通知的NotificationId
     */
    int notificationId;

    /**
     * aria下载任务
     */
    DownloadTask downloadTask;
    /**
     * 下载广告模型
     */
    DownloadAdModel adModel;

    String downloadUrl;
}
