/*
 * Detects the cutout through a reflectively loaded system feature query, falling back to no cutout
 * when the query is unavailable. It reports a centered notch of fixed dp size, converted to pixels
 * for the current screen.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.graphics.Rect;

import com.melsaro.sdk.util.DeviceLayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * vivo 刘海屏方案（FtFeature.isFeatureSupport，刘海 100x27 dp）
 */
public class VivoCutoutHelper implements CutoutProvider {

    @Override
    public boolean hasCutout(Activity activity) {
        try {
            Class<?> feature = activity.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, 0x00000020);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void queryCutoutRects(Activity activity, CutoutListener listener) {
        List<Rect> rects = new ArrayList<>();
        int width = DeviceLayoutUtils.dpToPx(activity, 100);
        // The notch is centered by pixel width. For example, if dpToPx returns 300 for 100 dp on a
        // 1080 px screen, left is 390 and right is 690.
        int left = (activity.getResources().getDisplayMetrics().widthPixels - width) / 2;
        rects.add(new Rect(left, 0, left + width, DeviceLayoutUtils.dpToPx(activity, 27)));
        listener.onRectsReady(rects);
    }

    @Override
    public void clearCutoutLayout(Activity activity) {
        // 全屏窗口由系统直接延伸到刘海区域，无需设置
    }
}
