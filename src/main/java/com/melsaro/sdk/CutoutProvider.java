/*
 * Defines the contract each per-device cutout helper implements. It also defines two callback
 * shapes: a listener that receives the raw rect list, and a callback that receives a result
 * pairing a has-cutout flag with those rects.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

/**
 * 异形屏（刘海屏）适配方案
 */
public interface CutoutProvider {

    /**
     * 当前设备是否为异形屏
     */
    boolean hasCutout(Activity activity);

    /**
     * 查询刘海区域（屏幕坐标），结果通过 listener 回调
     */
    void queryCutoutRects(Activity activity, CutoutListener listener);

    /**
     * 让窗口内容延伸到刘海区域显示
     */
    void clearCutoutLayout(Activity activity);

    interface CutoutCallback {
        void onResult(CutoutResult result);
    }

    interface CutoutListener {
        void onRectsReady(List<Rect> rects);
    }

    class CutoutResult {
        public boolean hasCutout;
        public List<Rect> rects;
    }
}
