/*
 * Background job that requests the list of resources to precache through AdHttpClient and walks it
 * in order on the shared preload proxy. Items already cached are unzipped in place when they are
 * archives. Items not yet cached are downloaded through prefetchUrl and watched by a
 * PreCacheListener, but only while Wi-Fi is connected. The per-item tip carries the one-based
 * position, so all log lines about the same resource share it.
 */
package com.melsaro.sdk.util;

import android.content.Context;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.core.model.PreCacheModel;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;

import java.util.ArrayList;

final class PreCacheThread extends Thread {
    final Context context;

    PreCacheThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            //去获取需要缓存的资源文件
            ArrayList<PreCacheModel> models = AdHttpClient.requestPreCacheData(context);
            // A null or empty response ends the run before the proxy server is even created.
            if (models == null || models.size() == 0) {
                Logger.error("\u63a5\u53e3\u672a\u8fd4\u56de\u9700\u8981\u9884\u7f13\u5b58\u7684\u8d44\u6e90\u3002");
                return;
            }
            Logger.info("[Cache] \u5171" + models.size() + "\u4e2a\u8d44\u6e90\u9700\u8981\u9884\u7f13\u5b58");
            HttpProxyCacheServer pc = PreCacheUtil.getPreloadCache(context);
            for (int i = 0; i < models.size(); i++) {
                final String url = models.get(i).url;
                // Position is one-based: the first model's tip is built from 1, not 0.
                final String tip = "\u7b2c" + (i + 1) + "\u4e2a";
                //查询是否已经预缓存过了
                boolean cached = pc.isCached(url);
                if (cached) {
                    Logger.debug("[Cache] " + tip + "\u8d44\u6e90\u5df2\u5728\u9884\u7f13\u5b58\u76ee\u5f55\u4e2d ");
                    Logger.detail("[Cache] " + tip + "\u8d44\u6e90\u5730\u5740\uff1a" + url + "\u76ee\u5f55\u5730\u5740\uff1a" + pc.getProxyUrl(url));
                    //尝试解压缩
                    String path = pc.getProxyUrl(url).replace("file:", "");
                    // Removing the file: prefix from the proxy url leaves a local path that
                    // ZipUtil can open.
                    if (ZipUtil.isZipFile(path)) {
                        Logger.info("[Cache] " + tip + "\u9884\u7f13\u5b58\u8d44\u6e90 \u4e3a\u538b\u7f29\u6587\u4ef6\uff0c\u5f00\u59cb\u89e3\u538b\u7f29");
                        if (ZipUtil.unzip(path)) {
                            Logger.info("[Cache] \u89e3\u538b\u7f29\u6210\u529f");
                        } else {
                            Logger.info("[Cache] \u89e3\u538b\u7f29\u5931\u8d25");
                        }
                    }
                } else {
                    //不存在,去预缓存
                    //判断当前是否是WIFI
                    boolean wifiConnected = DeviceLayoutUtils.isWifiConnected(context);
                    // Without Wi-Fi this returns from run, so no later item is handled, whether
                    // cached or not.
                    if (!wifiConnected) {
                        Logger.info("[Cache] \u5f53\u524d\u975eWIFI\u73af\u5883\uff0c\u4e0d\u53bb\u9884\u7f13\u5b58\u8d44\u6e90");
                        return;
                    }
                    Logger.info("[Cache] " + tip + "\u5f00\u59cb\u9884\u7f13\u5b58");
                    Logger.detail("[Cache] " + tip + "\u8d44\u6e90\u5730\u5740\uff1a" + url + " \u5f00\u59cb\u9884\u7f13\u5b58");
                    // Registered before prefetchUrl so the 100 percent report is not missed.
                    // prefetchUrl returns at once, so the loop moves on while downloads run on the
                    // pool.
                    pc.registerCacheListener(new PreCacheListener(PreCacheThread.this, pc, tip), url);
                    PreCacheUtil.prefetchUrl(pc, url);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
