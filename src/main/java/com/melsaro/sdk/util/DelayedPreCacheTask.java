/*
 * Runnable that PreCacheUtil.getCachedUrl posts with a delay. When it runs it skips a url the
 * proxy cached in the meantime; otherwise it starts a background prefetch watched by a
 * DelayedPreCacheListener.
 */
package com.melsaro.sdk.util;

import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;

final class DelayedPreCacheTask implements Runnable {
    final HttpProxyCacheServer pc;
    final String url;

    DelayedPreCacheTask(HttpProxyCacheServer pc, String url) {
        this.pc = pc;
        this.url = url;
    }

    public void run() {
        if (pc.isCached(url)) {
            Logger.debug("[Cache] \u7b49\u5f85\u671f\u95f4\u5df2\u5b8c\u6210\u9884\u7f13\u5b58");
            return;
        }

        Logger.debug("[Cache] \u5f00\u59cb\u9884\u7f13\u5b58\u5f53\u524d\u8d44\u6e90");
        // The listener is registered before prefetchUrl starts, so the 100 percent report cannot
        // arrive before anyone is listening.
        pc.registerCacheListener(new DelayedPreCacheListener(DelayedPreCacheTask.this), url);
        PreCacheUtil.prefetchUrl(pc, url);
    }
}
