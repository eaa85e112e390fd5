/*
 * Container base class for placements that load a list of ads in one request. Depending on
 * canLoadAd, loadAd either checks the network first or requests at once. The request runs on the
 * shared thread pool, and its outcome comes back as a Message on the view's handler: what 1
 * carries an AdListHolder for onAdListLoaded, 2 an ADError for onLoadFailed, and 3 marks an
 * exception that is turned into an SDK-init error. Subclasses implement onAdListLoaded and
 * onLoadFailed and get results only through this handler.
 */
package com.melsaro.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.NetworkCallback;
import com.melsaro.sdk.core.model.AdListHolder;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.ThreadPoolUtil;
import com.melsaro.sdk.util.WeakCallbackHandler;

import java.util.ArrayList;

public abstract class AdLoaderView extends AdCallback {
    /**Message消息处理器*/
    private Handler handler;
    /** 辅助handler消息处理 */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        adListModel = (AdListHolder) msg.obj;
                        onAdListLoaded(adListModel);
                        break;
        
                    case 2:
                        error = (ADError) msg.obj;
                        onLoadFailed(error);
                        break;
        
                    case 3:
                        // Code 3 has no payload, so the error is built here and also reported
                        // through AdController.notifyAdError before the subclass sees it.
                        error = ADError.parseErr(ADError.AD_SDK_INIT_ERROR, "catch广告请求异常");
                        AdController.notifyAdError(activity, error);
                        onLoadFailed(error);
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return true;
        }
    };
    /** 列表广告列表对象 */
    AdListHolder adListModel;
    
    
    public AdLoaderView(Activity activity, String placementId) {
        this(activity, placementId, null);
    }
    
    public AdLoaderView(Activity activity, String placementId, @Nullable AttributeSet attrs) {
        super(activity, placementId, attrs);
        // The handler wraps messageCallback; every result path posts to it, so subclass callbacks
        // come from its dispatch rather than straight from the pool thread.
        handler = new WeakCallbackHandler(messageCallback);
    }

    /**
     * 发送无网络连接错误
     */
    private void sendNoNetworkError() {
        Logger.warn("当前无网络连接");
        ADError error = ADError.parseErr(ADError.AD_RESULT_NET_ERROR);
        Message msg = new Message();
        msg.obj = error;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * 网络可用时请求广告
     *
     * @see #requestAdInBackground(int)
     * @see #loadAdWithNetworkCheck(int)
     */
    private void requestAdNow(int adCount) {
        requestAdInBackground(adCount);
    }

    /**使用异步线程加载一级广告的ad信息*/
    private void requestAdInBackground(final int adCount) {
        try {
            // Returns without any callback if the view has been destroyed, so a caller waiting for
            // onAdListLoaded or onLoadFailed gets neither.
            if (destroyed) {
                Logger.warn("当前广告已经被回收，不再请求广告");
                return;
            }
            
            ThreadPoolUtil.execute(new Thread() {
                @Override
                public void run() {
                    try {
                        AdHttpClient httpClient = new AdHttpClient();
                        // Blocking request on the pool thread; a null result, an empty list or a
                        // null first entry is reported as a no-ad error (what 2) rather than as
                        // success.
                        ArrayList<AdModel> models = httpClient.requestAds(placementId, adCount, activity);// 在子线程中进行http请求
                        if (models != null && !models.isEmpty() && models.get(0) != null) {
                            AdListHolder adListModel = new AdListHolder();
                            adListModel.adModels = models;
                            // loadTime is written from the pool thread, before the success message
                            // is posted.
                            loadTime = System.currentTimeMillis();// 广告加载时间
                            Message msg = new Message();
                            msg.obj = adListModel;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            ADError error = ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR);
                            Message msg = new Message();
                            msg.obj = error;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } catch (Throwable e) {
                        // Any exception during the request becomes message 3, the generic
                        // exception path.
                        e.printStackTrace();
                        sendLoadError();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            sendLoadError();
        }
    }
    
    /**
     * Posts message 3 with no payload; handleMessage builds the error itself.
     */
    private void sendLoadError() {
        try {
            Message msg = new Message();
            msg.obj = null;
            msg.what = 3;
            handler.sendMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Deprecated
    private void setVideoPlayPolicy(int manualDownload) {
    }
    
    protected abstract void onAdListLoaded(AdListHolder adListModel);

    /** 请求广告 **/
    public void loadAd(int adCount) {
        // With canLoadAd true the network is checked first; otherwise the request starts without
        // looking at connectivity.
        if (canLoadAd()) {
            loadAdWithNetworkCheck(adCount);// 检查网络与加载广告分开处理
        } else {
            requestAdInBackground(adCount);// 具体负责广告请求
        }
    }
    
    /**
     * 检查网络情况，不存在时，上报异常，调用者应该区分这是无网络连接还是广告没有填充
     *
     * @param adCount 广告数量
     *
     * @see #requestAdInBackground(int)
     * @see #sendNoNetworkError()
     */
    protected void loadAdWithNetworkCheck(final int adCount) {
        // A listener is registered only when the checker exists and reports no connection, so a
        // null checker counts as connected. Each availability notification starts its own request
        // and each loss notification posts its own no-network error, and no flags track earlier
        // ones.
        if (networkChecker != null && !networkChecker.isConnected()) {// 监听无网络状态的情况
            try {
                networkChecker.register(new NetworkCallback() {// 网络有变化时，用于回调自定接口
                    
                    @Override
                    public void onNetworkLost() {
                        sendNoNetworkError();
                    }
                    
                    @Override
                    public void onNetworkAvailable() {
                        requestAdNow(adCount);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                sendLoadError();
            }
        } else {
            requestAdNow(adCount);
        }
    }
}
