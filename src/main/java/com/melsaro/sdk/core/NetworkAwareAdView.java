/*
 * Container base class for placements that load one ad. It keeps flags so that a load waiting for
 * the network requests at most once and reports at most one no-network error.
 * loadAdWithNetworkCheck resets the flags and either requests at once or registers a network
 * listener. requestAd hands an AdRequestThread to the pool, and the thread, AdListCallback and
 * NetDelayRunnable report back by posting Messages to handler. handleMessage then calls onAdLoaded
 * or onLoadFailed and clears loadActive and awaitingResult according to the outcome.
 */
package com.melsaro.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.melsaro.sdk.NetworkCallback;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.ThreadPoolUtil;
import com.melsaro.sdk.util.WeakCallbackHandler;

/**
 * 加载单条广告的视图容器基类
 */
abstract public class NetworkAwareAdView extends AdCallback {
    /**
     * Code 1 carries an AdModel, 2 an ADError and 3 nothing. Only success and exceptions clear
     * loadActive; a failure clears awaitingResult only when it is the no-network error, so other
     * failures leave both flags as they were.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        adModel = (AdModel) msg.obj;
                        onAdLoaded(adModel);
                        loadActive = false;
                        break;
        
                    case 2:
                        error = (ADError) msg.obj;
                        onLoadFailed(error);
                        if (error.code != ADError.AD_RESULT_NET_ERROR)
                            break;
                        awaitingResult = false;// 无网络错误已回调，不再等待结果
                        break;
        
                    case 3:
                        error = ADError.parseErr(ADError.AD_SDK_INIT_ERROR, "catch广告请求异常");
                        AdController.notifyAdError(activity, error);
                        onLoadFailed(error);
                        loadActive = false;
                        awaitingResult = false;// 广告发生本地catch异常；
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return true;
        }
    };
    
    /** 辅助handler消息处理 */
    Handler handler;
    /** 是否已处理过网络变化通知 */
    boolean networkDisconnected;
    /** 网络可用后是否已经发起过广告请求 */
    boolean adRequested;
    /** 是否在等待广告结果 */
    boolean awaitingResult;
    /** 是否处于广告加载中 */
    boolean loadActive;
    /** 重复通知日志 */
    String duplicateNetworkLog = "网络变化监听结果重复或不参考，跳过";
    /**
     * 是否开启请求超时检测
     */
    public boolean delayCheckEnabled = false;

    protected NetworkAwareAdView(Activity activity, String placementId) {
        this(activity, placementId, null);
    }
    
    protected NetworkAwareAdView(Activity activity, String placementId, AttributeSet attrs) {
        super(activity, placementId, attrs);
        handler = new WeakCallbackHandler(messageCallback);
    }
    
    /**
     * Acts at most once per load. The first loss sets networkDisconnected, and requestAdInternal
     * also sets it, so a loss after the request has started is ignored. No error is posted unless
     * awaitingResult is still true.
     */
    private void handleNetworkLost() {
        if (networkDisconnected) {// 已处理过网络变化通知，跳过
            Logger.debug(duplicateNetworkLog);
            return;
        }
        Logger.warn("当前无网络连接");
        networkDisconnected = true;
        if (!awaitingResult) {
            Logger.debug("未请求广告，不需要做异常结果回调");
            return;
        }
        
        ADError error = ADError.parseErr(ADError.AD_RESULT_NET_ERROR);
        Message msg = new Message();
        msg.obj = error;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * The first call per load sets adRequested and networkDisconnected, so later availability and
     * loss notifications are skipped. If loadActive is already false, for example after an ad was
     * delivered, no request is made.
     */
    private void requestAdInternal(int timeout) {
        try {
            if (adRequested) {// 保证仅请求一次
                Logger.debug(duplicateNetworkLog);
                return;
            }
            adRequested = true;
            networkDisconnected = true;// 已请求广告，不再处理后续无网络通知
            if (!loadActive) {
                Logger.debug("已消广告，不需重复加载");
                return;
            }
            requestAd(timeout);
        } catch (Throwable e) {
            e.printStackTrace();
            sendLoadError();
        }
    }

    /**
     * 发送无广告错误
     */
    void sendNoAdError() {
        // Called by AdListCallback for an empty result and by NetDelayRunnable on timeout, both in
        // this package.
        try {
            ADError error = ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR);
            Message msg = new Message();
            msg.obj = error;
            msg.what = 2;
            handler.sendMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Posts code 3, and the handler builds and reports the error and clears both loading flags.
     */
    void sendLoadError() {
        try {
            Message msg = new Message();
            msg.obj = null;
            msg.what = 3;
            handler.sendMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected abstract void onAdLoaded(AdModel adModel);
    
    /** 请求广告 **/
    public void loadAd() {
        // Uses a timeout of 0, which is passed on unchanged to AdRequestThread.
        loadAdAfterCheck(0);
    }

    protected void loadAdAfterCheck(int timeout) {
        if (canLoadAd()) {
            loadAdWithNetworkCheck(timeout);
        } else {
            // Without the network check the flags are not reset, so handleMessage's updates apply
            // to whatever values an earlier load left.
            requestAd(timeout);
        }
    }
    
    /**
     * 检查网络情况，无网络时等待网络变化通知再请求广告，同一次加载只请求一次广告
     *
     * @param timeout 请求超时（毫秒）
     *
     * @see #requestAd(int)
     * @see #handleNetworkLost()
     */
    protected void loadAdWithNetworkCheck(final int timeout) {
        // The flags must be reset before the listener is registered or the request starts, since
        // requestAdInternal reads them straight away.
        loadActive = true;// 标记开始加载广告
        awaitingResult = true;// 标记状态：在请求广告之前设置
        networkDisconnected = false;// 检查前默认可以联网的状态，如果真实状态网络异常，下面会通过监听做响应的异常处理
        adRequested = false;
        
        // A null checker is treated as connected, and the request starts at once.
        if (networkChecker != null && !networkChecker.isConnected()) {// 监听无网络状态的情况
            try {
                networkChecker.register(new NetworkCallback() {// 网络有变化时，用于回调自定接口
                    
                    @Override
                    public void onNetworkLost() {
                        handleNetworkLost();
                    }
                    
                    @Override
                    public void onNetworkAvailable() {
                        requestAdInternal(timeout);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                sendLoadError();
            }
        } else {
            requestAdInternal(timeout);
        }
    }

    /**
     * 请求广告，加载完结果回调handleMessage
     *
     * @param timeout 请求超时（毫秒）
     */
    protected void requestAd(int timeout) {
        try {
            // A destroyed view gets no request and no callback.
            if (destroyed) {
                Logger.warn("当前广告已经被回收，不再请求广告");
                return;
            }
            
            // timeout is forwarded to AdHttpClient and, when delayCheckEnabled is set, it also
            // sets the watchdog delay.
            ThreadPoolUtil.execute(new AdRequestThread(this, timeout));
        } catch (Throwable e) {
            e.printStackTrace();
            sendLoadError();
        }
    }

}
