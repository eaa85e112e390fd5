/*
 * Load result callback for NativeAD, which adds the successful list of ad data to the base error
 * callback.
 */
package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdErrorListener;

import java.util.List;

@Keep
public interface NativeADListener extends BaseAdErrorListener {

    /**
     * 广告数据加载成功回调
     * @param list 返回广告数据的列表
     */
    void onADLoaded(List<NativeADData> list);

}
