/*
 * Completion callback for a precache that DelayedPreCacheTask starts. It reacts only when a url
 * reaches 100 percent: it logs the local file and then unregisters itself from the task's proxy
 * server, so it acts once per url.
 */
package com.melsaro.sdk.util;

import com.melsaro.sdk.thirdParty.videocache.CacheListener;

import java.io.File;

class DelayedPreCacheListener implements CacheListener {
    final DelayedPreCacheTask task;

    DelayedPreCacheListener(DelayedPreCacheTask task) {
        this.task = task;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (percentsAvailable == 100) {
            try {
                //下载完毕了
                Logger.detail("[Cache] \u8d44\u6e90 " + url + " \u9884\u7f13\u5b58\u5b8c\u6210\uff0c\u672c\u5730\u5730\u5740\uff1a" + cacheFile.getPath());
                Logger.debug("[Cache] \u8d44\u6e90 \u9884\u7f13\u5b58\u5b8c\u6210");
                // The task's own proxy server is used, so the listener is removed from the same
                // server it was registered on.
                task.pc.unregisterCacheListener(this, url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
