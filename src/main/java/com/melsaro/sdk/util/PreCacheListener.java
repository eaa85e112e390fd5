/*
 * Completion callback for one item of the startup precache run by PreCacheThread. When a url
 * reaches 100 percent it logs the proxy url with the item's tip and unregisters itself. It then
 * hands the downloaded file to a DecompressTask so any archive is unpacked.
 */
package com.melsaro.sdk.util;

import android.os.Handler;

import com.melsaro.sdk.thirdParty.videocache.CacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;

import java.io.File;

class PreCacheListener implements CacheListener {
    final HttpProxyCacheServer pc;
    final String tip;

    /**
     * The thread argument is not stored; only pc and tip are kept, and DecompressTask reads tip
     * again for its own log lines.
     */
    PreCacheListener(PreCacheThread preCacheThread, HttpProxyCacheServer pc, String tip) {
        this.pc = pc;
        this.tip = tip;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (percentsAvailable == 100) {
            try {
                //下载完毕了
                String preCachedFileLocation = pc.getProxyUrl(url);
                Logger.detail(tip + "\u8d44\u6e90 " + url + " \u9884\u7f13\u5b58\u5b8c\u6210\uff0c\u672c\u5730\u5730\u5740\uff1a" + preCachedFileLocation);
                Logger.info("[Cache] " + tip + "\u8d44\u6e90 \u9884\u7f13\u5b58\u5b8c\u6210");
                // Unregistering before posting the decompression stops further reports for this
                // url. The DecompressTask runs 100 ms later on a Handler bound to the Looper of
                // the thread delivering this callback.
                pc.unregisterCacheListener(this, url);
                // 如果是压缩文件则尝试解压缩
                new Handler().postDelayed(new DecompressTask(this, cacheFile), 100);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
