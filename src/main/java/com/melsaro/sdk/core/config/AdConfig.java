/*
 * Initializes the SDK through a builder. The setters write straight into the AdConfigManager
 * singleton. build() opens the download database, sets up crash handling and crash upload, creates
 * the two video proxy caches, schedules material preloading on the main thread, and then starts an
 * OAID lookup whose result is saved through DeviceLayoutUtils. AdConfig holds no fields, so every
 * returned instance is empty and all settings live in the shared singletons. needPreLoadMaterial
 * must run before build() for its delay to apply, because build() reads preLoadDelayTime when it
 * posts the task.
 */
package com.melsaro.sdk.core.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.flayone.oaid.MyOAID;
import com.flayone.oaid.ResultCallBack;
import com.melsaro.sdk.OaidSourceHelper;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.thirdParty.error.CrashHandler;
import com.melsaro.sdk.thirdParty.error.CrashReporter;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;

/**
 * 初始化构建类
 */
@Keep
public class AdConfig {

    /**
     * build() reads context, preLoadDelayTime and enableCollection; every other setter writes to
     * the AdConfigManager singleton at once, so those values apply even if build() is never
     * called.
     */
    @Keep
    public static class Builder {

        /**
         * 需要在APP初始化时设置的Context信息
         */
        Context context;
        /**
         * 自动预加载延迟时间
         */
        long preLoadDelayTime = 8000L;
        /**
         * 是否开启全方位收集
         */
        @Deprecated
        boolean enableCollection = true;

        /**
         * 构造方法
         *
         * @param context ApplicationContext
         */
        public Builder(Context context) {
            // Stored as given; build() calls getApplicationContext() on it for the database but
            // passes it directly to the caches, the crash upload and the OAID code.
            this.context = context;

        }

        /**
         * 设置媒体ID
         *
         * @param mediaId 填入开发者自己的媒体ID
         */
        public Builder mediaId(String mediaId) {
            AdConfigManager.getInstance().setMediaId(mediaId);
            return this;
        }

        /**
         * 设置调试模式
         *
         * @param isDebug 是否设置成调试模式
         */
        public Builder setDebugMode(boolean isDebug) {
            AdConfigManager.getInstance().setIsDebug(isDebug);
            return this;
        }

        /**
         * 已废弃，设置不再生效
         *
         * @param enable 是否开启全方位收集
         */
        @Deprecated
        public Builder enableCollection(boolean enable) {
            // Returns without touching enableCollection, which stays true, so build() still runs
            // CrashHandler init.
            return this;
        }

        /**
         * 设置媒体 key
         *
         * @param mediaKey 填入开发者自己的媒体 key
         */
        public Builder mediaKey(String mediaKey) {
            AdConfigManager.getInstance().setMediaKey(mediaKey);
            return this;
        }

        /**
         * 设置 OAID
         *
         * @param oaId OAID
         */
        public Builder setOAID(String oaId) {
            // Uses the builder's context and saves the value immediately rather than in build().
            DeviceLayoutUtils.saveOaid(context, oaId);
            return this;
        }

        /**
         * 是否需要预加载物料
         *
         * @param needPreLoadMaterial 是否需要
         */
        public Builder needPreLoadMaterial(boolean needPreLoadMaterial) {
            // Delegates with the default 8000 ms, which lies inside the accepted range.
            return needPreLoadMaterial(needPreLoadMaterial, 8000L);
        }

        /**
         * 是否需要预加载物料
         *
         * @param needPreLoadMaterial 是否需要
         * @param delayTimeMills      延迟时间
         */
        public Builder needPreLoadMaterial(boolean needPreLoadMaterial, long delayTimeMills) {
            // Only 5000 to 10000 ms inclusive is accepted; outside that range the previous delay
            // is kept. For example, 3000 logs a hint and leaves 8000, while 6000 replaces it.
            if (delayTimeMills < 5000L || delayTimeMills > 10000L) {
                Logger.hint("[" + "needPreLoadMaterial check" + "]" + " " + "无效的延迟时间设置，可设置的延迟时间为 5000ms 到 10000ms");
            } else {
                preLoadDelayTime = delayTimeMills;
            }
            Logger.hint("[" + "needPreLoadMaterial" + "]" + " " + "延迟：" + preLoadDelayTime + "ms 获取预缓存资源");
            // The flag is stored whether or not the delay was accepted.
            AdConfigManager.getInstance().setNeedPreLoadMaterial(needPreLoadMaterial);
            return this;
        }


        public Builder needWebCloseAfterJump(boolean needWebCloseAfterJump) {
            AdConfigManager.getInstance().setNeedWebCloseAfterJump(needWebCloseAfterJump);
            return this;
        }

        public Builder needWebCloseController(boolean needWebCloseController) {
            AdConfigManager.getInstance().setNeedWebCloseController(needWebCloseController);
            return this;
        }

        /**
         * 包括调用初始化、预加载等
         *
         * @return AdConfig 返回config实现
         */
        public AdConfig build() {
            // Any failure in this block reports AD_SDK_INIT_ERROR and returns early, so no OAID
            // request is made.
            try {
                if (context != null) {
                    com.melsaro.sdk.downloads.aria.orm.DbHelper.open(context.getApplicationContext());
                }

                // 崩溃初始化
                if (enableCollection) {
                    CrashHandler.getInstance().init();
                }

                CrashReporter.uploadCrashes(context);

                // 初始化视频缓存
                if (null == GlobalConfig.getInstance().getProxyCache()) {
                    // A cache is created only when absent, so a second build() keeps the existing
                    // servers; the proxy cache and the preload cache use separate directories.
                    GlobalConfig.getInstance().setProxyCache(new HttpProxyCacheServer.Builder(context).cacheDirectory(DeviceLayoutUtils.getVideoCacheDir(context)).build());
                }

                if (null == GlobalConfig.getInstance().getPreloadCache()) {
                    GlobalConfig.getInstance().setPreloadCache(new HttpProxyCacheServer.Builder(context).cacheDirectory(DeviceLayoutUtils.getPreCacheDir(context)).build());
                }

                // 自动开启预加载
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper after preLoadDelayTime. This method posts the
                        // task without checking the needPreLoadMaterial flag.
                        PreCacheUtil.preloadMaterials(context);
                    }
                }, preLoadDelayTime);
            } catch (Throwable t) {
                t.printStackTrace();
                // Only the cause is reported; a throwable with no cause yields the literal text no
                // cause, not its own message.
                String errMsg = "no cause";
                if (t.getCause() != null) {
                    errMsg = t.getCause().toString();
                }
                AdController.notifyAdError(context, ADError.parseErr(ADError.AD_SDK_INIT_ERROR, errMsg));
                return new AdConfig();
            }

            // 获取 OAID：useSourceOAID 时使用 MyOAID，否则使用 OaidSourceHelper，缺少其依赖时回退到 MyOAID
            try {
                Logger.info("[AdConfig] useOAIDFromSource = " + GlobalConfig.getInstance().useSourceOAID);
                // useSourceOAID defaults to true in GlobalConfig, so this branch is taken unless
                // MercuryAD.useSourceOAID(false) ran before build().
                if (GlobalConfig.getInstance().useSourceOAID) {
                    MyOAID.init(context, new ResultCallBack() {
                        @Override
                        public void onResult(String oaid) {
                            DeviceLayoutUtils.saveOaid(context, oaid);
                        }
                    });
                    return new AdConfig();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return new AdConfig();
            }

            try {
                OaidSourceHelper helper = new OaidSourceHelper(new OaidSourceHelper.OaidSourceCallback() {
                    @Override
                    public void onOaidResult(@NonNull String oaid) {
                        DeviceLayoutUtils.saveOaid(context, oaid);
                    }
                });
                helper.requestOaid(context);
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                try {
                    MyOAID.init(context, new ResultCallBack() {
                        @Override
                        public void onResult(String oaid) {
                            DeviceLayoutUtils.saveOaid(context, oaid);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return new AdConfig();
        }

    }


}
