// Stand-in for the Aria downloader's DownloadTask (shaded as
// downloads.aria.core.download): what the listener methods are given about a running download.
package com.melsaro.sdk.downloads.aria.core.download;

public class DownloadTask {

    private final DownloadEntity entity;
    private final Runnable canceller;

    public DownloadTask(DownloadEntity entity, Runnable canceller) {
        this.entity = entity;
        this.canceller = canceller;
    }

    /**
     * 下载实体
     */
    public DownloadEntity getEntity() {
        return entity;
    }

    /**
     * 下载进度百分比
     */
    public int getPercent() {
        return entity.fileSize > 0 ? (int) (entity.currentProgress * 100 / entity.fileSize) : 0;
    }

    /**
     * 任务 key：下载链接
     */
    public String getKey() {
        return entity.url;
    }

    /**
     * 取消下载：停止任务，删除未完成的文件和记录
     */
    public void cancel() {
        canceller.run();
    }
}
