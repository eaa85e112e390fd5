package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdErrorListener;

import java.util.List;

/**
 * Each callback receives the specific NativeExpressADView, so one listener can serve every view
 * returned by a single loadAD call.
 */
@Keep
public interface NativeExpressADListener extends BaseAdErrorListener {

    /**
     * 广告数据加载成功回调
     * @param list 返回广告数据的列表
     */
    void onADLoaded(List<NativeExpressADView> list);

    /**
     * 广告渲染失败
     * @param expressADView
     */
    void onRenderFail(NativeExpressADView expressADView);

    /**
     * 广告渲染成功
     * @param expressADView
     */
    void onRenderSuccess(NativeExpressADView expressADView);

    /**
     * 广告显示
     * @param expressADView
     */
    void onADExposure(NativeExpressADView expressADView);

    /**
     * 广告被点击
     * @param expressADView
     */
    void onADClicked(NativeExpressADView expressADView);

    /**
     * 广告被关闭
     * @param expressADView
     */
    void onADClosed(NativeExpressADView expressADView);

    /**
     * 点击广告离开当前应用时调用本函数
     * @param expressADView
     */
    void onADLeftApplication(NativeExpressADView expressADView);
}
