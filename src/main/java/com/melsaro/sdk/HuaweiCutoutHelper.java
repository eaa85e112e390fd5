/*
 * Detects and measures the notch through system classes loaded by name and invoked by reflection.
 * Where those classes are absent, each method falls back instead of throwing: no cutout, an empty
 * rect list, or no layout change.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 华为刘海屏方案（HwNotchSizeUtil / LayoutParamsEx）
 */
public class HuaweiCutoutHelper implements CutoutProvider {

    @Override
    public boolean hasCutout(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The result is unboxed from Boolean, so a null return throws inside the try and also
            // ends as false.
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void queryCutoutRects(Activity activity, CutoutListener listener) {
        List<Rect> rects = new ArrayList<>();
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // 返回 {宽, 高}，刘海居中于屏幕顶部
            int[] size = (int[]) util.getMethod("getNotchSize").invoke(null);
            // The notch is centered horizontally. For example, a 1080 px width and a size of {200,
            // 80} give left 440 and the rect (440, 0, 640, 80).
            int left = (activity.getResources().getDisplayMetrics().widthPixels - size[0]) / 2;
            rects.add(new Rect(left, 0, left + size[0], size[1]));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The listener is called synchronously in every case, with an empty list when the
        // reflective lookup failed.
        listener.onRectsReady(rects);
    }

    @Override
    public void clearCutoutLayout(Activity activity) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Class<?> ex = activity.getClassLoader().loadClass("com.huawei.android.view.LayoutParamsEx");
            // The wrapper is built around the window's current LayoutParams, and those same params
            // are passed back to setAttributes after the flag is added.
            Object layoutParamsEx = ex.getConstructor(WindowManager.LayoutParams.class).newInstance(lp);
            // FLAG_NOTCH_SUPPORT
            ex.getMethod("addHwFlags", int.class).invoke(layoutParamsEx, 0x00010000);
            window.setAttributes(lp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
