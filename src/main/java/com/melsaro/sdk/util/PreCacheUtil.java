/*
 * Cache helpers around two lazily created HttpProxyCacheServer instances kept in GlobalConfig, one
 * for preloaded material and one for video downloads. preloadMaterials starts PreCacheThread.
 * getCachedUrl swaps a url for its cached proxy url or schedules a delayed precache.
 * downloadRichMedia races downloads of a url list against the splash timeout and reports the
 * outcome to a ListLoadListener. All downloads go through prefetchUrl, which reads a url through
 * the proxy so that the proxy writes the cache, and completion arrives through CacheListener
 * callbacks.
 */
package com.melsaro.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.listener.ListLoadListener;
import com.melsaro.sdk.thirdParty.videocache.CacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件描述：video 缓存工具
 */

public class PreCacheUtil {
    private PreCacheUtil() {
    }

    /**
     * 异步预加载url
     *
     * @param url 需要预加载的地址
     */
    public static void prefetchUrl(final HttpProxyCacheServer pc, final String url) {
        try {
            // The Thread object is passed to the pool only as a Runnable and is never started
            // itself, so the read runs on a pool thread and this method returns immediately.
            ThreadPoolUtil.execute(new Thread() {
                @Override
                public void run() {
                    // Reading the proxy url, not the origin url, makes the proxy fetch and store
                    // the bytes. The data read here is discarded, and try-with-resources closes
                    // the stream even on error.
                    try (InputStream is = new URL(pc.getProxyUrl(url)).openStream()) {
                        // The 1024-byte buffer only sets how much is read per loop step; it does
                        // not limit the size of the download.
                        byte[] buf = new byte[1024];
                        //noinspection StatementWithEmptyBody
                        while (is.read(buf) != -1) {
                            //只读取数据,由代理写入缓存
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取预缓存代理
     */
    public static HttpProxyCacheServer getPreloadCache(Context context) {
        // Reuses the server stored in GlobalConfig. Only when none exists is one built over the
        // precache directory and stored back for later calls.
        HttpProxyCacheServer proxyCache = GlobalConfig.getInstance().getPreloadCache();
        try {
            Context applicationContext = context.getApplicationContext();
            if (proxyCache == null) {
                proxyCache = new HttpProxyCacheServer.Builder(applicationContext)
                        .cacheDirectory(DeviceLayoutUtils.getPreCacheDir(applicationContext))
                        .build();
                GlobalConfig.getInstance().setPreloadCache(proxyCache);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If building throws, the catch only prints, and the null read from GlobalConfig is
        // returned.
        return proxyCache;
    }

    /**
     * 获取视频缓存代理
     */
    public static HttpProxyCacheServer getDownloadCache(Context context) {
        // Same lazy pattern as getPreloadCache, but over the video cache directory and
        // GlobalConfig's separate proxy-cache slot.
        HttpProxyCacheServer proxyCache = GlobalConfig.getInstance().getProxyCache();
        try {
            Context applicationContext = context.getApplicationContext();
            if (proxyCache == null) {
                proxyCache = new HttpProxyCacheServer.Builder(applicationContext)
                        .cacheDirectory(DeviceLayoutUtils.getVideoCacheDir(applicationContext))
                        .build();
                GlobalConfig.getInstance().setProxyCache(proxyCache);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return proxyCache;
    }

    /**
     * 检测资源，开启线程执行预加载。
     */
    public static void preloadMaterials(final Context context) {
        // Two AdConfigManager gates must pass before anything is requested: material preloading
        // enabled, and a non-empty media id.
        try {
            //需要预加载,才尝试预加载媒体
            if (!AdConfigManager.getInstance().isNeedPreLoadMaterial()) {
                Logger.debug("[Cache] \u6839\u636e\u8bbe\u7f6e\uff0c\u4e0d\u52a0\u8f7d\u8d44\u6e90\u9884\u7f13\u5b58\u8bf7\u6c42");
                return;
            }
            if (StringUtil.isEmpty(AdConfigManager.getInstance().getMediaId())) {
                Logger.info("[Cache] \u672a\u914d\u7f6e\u5a92\u4f53id\uff0c\u4e0d\u52a0\u8f7d\u8d44\u6e90\u9884\u7f13\u5b58\u8bf7\u6c42");
                return;
            }
            Logger.debug("[Cache] \u53d1\u8d77\u9884\u7f13\u5b58\u8bf7\u6c42");
            // PreCacheThread is handed to the pool as a Runnable rather than started on its own.
            ThreadPoolUtil.execute(new PreCacheThread(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context 上下文
     * @param url     原地址
     * @return 新的地址
     */
    public static String getCachedUrl(Context context, String url) {
        // This overload never schedules a delayed precache.
        return getCachedUrl(context, url, false);
    }


    /**
     * 获取代理后的 url
     *
     * @param context 上下文
     * @param url     原地址
     * @return 新的地址
     */
    public static String getCachedUrl(Context context, String url, boolean needPreCached) {
        try {
            //缓存地址替换
            HttpProxyCacheServer pc = getPreloadCache(context.getApplicationContext());
            // 检测在本地的资源是否已经完成预下载
            boolean cached = pc.isCached(url);
            // A cached url is replaced by its proxy url, so the caller reads local data; otherwise
            // the original url comes back unchanged.
            if (cached) {
                Logger.debug("[Cache] \u5e7f\u544a\u7d20\u6750\u8d44\u6e90\u5df2\u63d0\u524d\u7f13\u5b58\uff0c\u4f7f\u7528\u9884\u7f13\u5b58\u7684\u8d44\u6e90");
                url = pc.getProxyUrl(url);
            } else {
                Logger.verbose("[Cache] \u9884\u7f13\u5b58\u4e2d\u65e0\u8be5\u5e7f\u544a\u7d20\u6750\u8d44\u6e90\uff0c\u4f7f\u7528\u539f\u59cb\u5e7f\u544a\u7d20\u6750");
                if (needPreCached) {
                    Logger.debug("[Cache] \u51c6\u5907\u9884\u7f13\u5b58\u5f53\u524d\u8d44\u6e90\uff0c10000s\u540e\u5f00\u59cb");
                    // url still holds the original address in this branch. The task is posted on
                    // the main looper 10000 ms later and rechecks the cache then, so a download
                    // that finished meanwhile is not started again.
                    final DelayedPreCacheTask task = new DelayedPreCacheTask(pc, url);
                    // 延时后判断该地址的资源是否已经
                    // 完成, 如果没有完成开始预加载地址的资源
                    new Handler(Looper.getMainLooper()).postDelayed(task, 10000);
                } else {
                    Logger.verbose("[Cache] \u5b9e\u65f6\u52a0\u8f7d\u7d20\u6750\uff0c\u4e0d\u540c\u6b65\u7f13\u5b58\u7d20\u6750");
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If an exception is caught, url is returned as it stood at that point.
        return url;
    }

    /**
     * 实时下载富媒体资源，超时未全部缓存则回调失败
     */
    public static void downloadRichMedia(final Context context, final ArrayList<String> urls, final ListLoadListener listener) {
        try {
            // splashTimeoutMs is the time budget. A value of zero or less, or a null or empty
            // list, makes the method return without calling the listener at all.
            final int delayTime = GlobalConfig.getInstance().splashTimeoutMs;
            if (delayTime > 0 && urls != null && urls.size() > 0) {
                Logger.debug("[Cache] \u5f00\u59cb\u5b9e\u65f6\u4e0b\u8f7d\u5bcc\u5a92\u4f53\u8d44\u6e90\uff0c" + delayTime + " ms\u540e\u82e5\u672a\u4e0b\u8f7d\u5b8c\u6210\uff0c\u5219\u964d\u7ea7\u4e3a\u5355\u56fe\u5c55\u793a");
                // result[i] tracks urls.get(i) by position; timedOut blocks onComplete once the
                // timeout has reported failure.
                final boolean[] result = new boolean[urls.size()];
                //是否时间用尽
                final boolean[] timedOut = {false};
                final ArrayList<CacheListener> cacheListeners = new ArrayList<CacheListener>();
                // The timeout runnable below is posted before any download starts, even when
                // everything is already cached; in that case allCached is true when it fires and
                // it does nothing.
                final HttpProxyCacheServer pc = getPreloadCache(context.getApplicationContext());
                //延时后判断该地址的资源是否已经
                //完成, 如果没有完成就认为超时了
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //询问是否缓存完毕，如果未完成，则降级为单图
                        boolean isComplete = allCached(context, urls);
                        // If the list is still incomplete at expiry, onFailed fires and timedOut
                        // is set so later completions stay silent. Example: urls ["", ""] never
                        // trigger onComplete in the loop, and allCached returns false for
                        // all-empty lists, so they end here in onFailed.
                        if (!isComplete) {
                            //说明当前没有下载完成，降级为单图
                            if (listener != null) {
                                listener.onFailed();
                            }
                            // Set after onFailed, so a completion callback racing with this
                            // runnable on another thread can still see false.
                            timedOut[0] = true;
                            // The listeners of the downloads still unfinished are dropped.
                            for (CacheListener cacheListener : cacheListeners) {
                                pc.unregisterCacheListener(cacheListener);
                            }
                            Logger.debug("[Cache] \u5b9e\u65f6\u4e0b\u8f7d\u5bcc\u5a92\u4f53\u8d44\u6e90");
                        }
                    }
                }, delayTime);
                // Fast path: if every non-empty url is already cached, the else branch below calls
                // onComplete at once without registering anything.
                if (!allCached(context, urls)) {
                    for (int i = 0; i < urls.size(); i++) {
                        String url = urls.get(i);
                        // Empty entries count as done, as allCached skips them.
                        if (StringUtil.isEmpty(url)) {
                            result[i] = true;
                            continue;
                        }
                        //检测在本地的资源是否已经完成预下载
                        boolean cached = pc.isCached(url);
                        // A url that is already cached marks its slot and rescans every slot.
                        // Example: for [a, b, c] with a and c cached and b still downloading,
                        // result is [true, false, true] at i = 2, so onComplete is left to b's
                        // listener.
                        if (cached) {
                            //说明已经下载完成
                            result[i] = true;
                            //所有资源是否已经下载完成了
                            boolean isAllCached = true;
                            for (int j = 0; j < urls.size(); j++) {
                                isAllCached = isAllCached && result[j];
                            }
                            if (isAllCached && !timedOut[0]) {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                                Logger.debug("[Cache] \u5b9e\u65f6\u4e0b\u8f7d\u5bcc\u5a92\u4f53\u8d44\u6e90,\u5168\u90e8\u5b8c\u6210");
                            }
                            continue;
                        }
                        // index is an effectively final copy of i, so the anonymous listener
                        // writes its own slot.
                        final int index = i;
                        // Registered before prefetchUrl so the 100% callback cannot be missed. It
                        // unregisters itself after completing, so it fires once per url; a timeout
                        // unregisters it too.
                        CacheListener cacheListener = new CacheListener() {
                            @Override
                            public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                                if (percentsAvailable == 100) {
                                    try {
                                        //下载完毕了
                                        Logger.detail("[Cache] [doForceAllCached] \u8d44\u6e90 " + url + " \u9884\u7f13\u5b58\u5b8c\u6210\uff0c\u672c\u5730\u5730\u5740\uff1a" + cacheFile.getPath());
                                        Logger.debug("[Cache] [doForceAllCached] \u8d44\u6e90 \u9884\u7f13\u5b58\u5b8c\u6210");
                                        // Each slot is written only by its own listener. The full
                                        // scan that follows means the url finishing last triggers
                                        // onComplete, unless timedOut is already set.
                                        result[index] = true;
                                        boolean isAllCached = true;
                                        //判断所有资源
                                        for (int j = 0; j < urls.size(); j++) {
                                            isAllCached = isAllCached && result[j];
                                        }
                                        //全部完成
                                        if (isAllCached && !timedOut[0]) {
                                            if (listener != null) {
                                                listener.onComplete();
                                            }
                                            Logger.debug("[Cache] \u5b9e\u65f6\u4e0b\u8f7d\u5bcc\u5a92\u4f53\u8d44\u6e90,\u5168\u90e8\u5b8c\u6210");
                                        }
                                        pc.unregisterCacheListener(this, url);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        // Kept in cacheListeners so the timeout runnable can unregister it.
                        cacheListeners.add(cacheListener);
                        pc.registerCacheListener(cacheListener, url);
                        prefetchUrl(pc, url);
                    }
                } else {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // An exception while setting up reports onFailed at once.
            if (listener != null) {
                listener.onFailed();
            }
        }
    }


    /**
     * 判断urls中的所有地址是否全部缓存完毕，地址全为空时返回false
     */
    public static boolean allCached(Context context, ArrayList<String> cachedUrls) {
        boolean isAllCached = true;
        // A null list is false. Empty entries are skipped but counted, and the check returns false
        // at the first non-empty url missing from the preload cache.
        if (cachedUrls == null) {
            return false;
        }
        int emptyUrlCount = 0;
        try {
            for (String cachedUrl : cachedUrls) {
                if (StringUtil.isEmpty(cachedUrl)) {
                    emptyUrlCount++;
                    continue;
                }
                //判断每一个地址是否已经存在,存在则继续,不存在则直接返回
                isAllCached = isAllCached && getPreloadCache(context).isCached(cachedUrl);
                if (!isAllCached) {
                    return isAllCached;
                }
            }
            // Example: ["", "x"] with x cached counts 1 empty of 2 and returns true; ["", ""]
            // counts 2 of 2 and returns false; an empty list matches 0 of 0 and returns false too.
            if (emptyUrlCount == cachedUrls.size()) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return isAllCached;
    }

    /**
     * 判断urls中的所有地址是否全部缓存完毕，地址全为空时返回false
     */
    public static boolean allCachedUrls(Context context, String... cachedUrls) {
        boolean isAllCached = true;
        // Varargs form of allCached with the same rules; calling it with no arguments gives length
        // 0 and returns false.
        if (cachedUrls == null) {
            return false;
        }
        int emptyUrlCount = 0;
        try {
            for (String cachedUrl : cachedUrls) {
                if (StringUtil.isEmpty(cachedUrl)) {
                    emptyUrlCount++;
                    continue;
                }
                //判断每一个地址是否已经存在,存在则继续,不存在则直接返回
                isAllCached = isAllCached && getPreloadCache(context).isCached(cachedUrl);
                if (!isAllCached) {
                    return isAllCached;
                }
            }
            if (emptyUrlCount == cachedUrls.length) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return isAllCached;
    }

    /**
     * 删除该文件夹下所有文件
     *
     * @param fileOrDirectory 文件夹
     */
    public static void deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory == null) {
                Logger.error("not a path");
                return;
            }
            // listFiles returns null for a plain file or an unreadable directory, which is only
            // logged, so passing a file deletes nothing. The given directory itself is kept; only
            // its contents are removed.
            File[] listFiles = fileOrDirectory.listFiles();
            if (listFiles != null) {
                int count = listFiles.length;
                File file;
                for (int i = 0; i < count; i++) {
                    file = listFiles[i];
                    // A subdirectory is emptied first, so the delete below can remove it.
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    }
                    if (!file.delete()) {
                        Logger.error("failed to delete file: " + file);
                    }
                }
            } else {
                Logger.error("not a readable directory: " + fileOrDirectory);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频的某一帧
     *
     * @param videoPath 视频文件路径
     * @param isFile    是否是本地文件
     * @param frameTime 需要获取的帧时间（单位为微秒）
     */
    public static Bitmap getVideoFrame(String videoPath, boolean isFile, long frameTime) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // isFile picks between a local path and a network url; the url form is given an empty
            // header map.
            if (isFile) {
                mmr.setDataSource(videoPath);
            } else {
                mmr.setDataSource(videoPath, new HashMap<String, String>());
            }
            // OPTION_CLOSEST asks for the frame nearest frameTime rather than the nearest sync
            // frame. If extraction fails, the catch leaves bitmap null and null is returned.
            bitmap = mmr.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally, so the native retriever is freed whether extraction
                // succeeded or threw.
                mmr.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
