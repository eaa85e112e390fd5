/*
 * Detects the notch by reading a system property through the hidden SystemProperties class, and
 * takes the notch size from framework dimension resources. It sets extra window flags by
 * reflection so content can draw into the notch. Each reflective step falls back to no cutout or
 * no change on failure.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * 小米刘海屏方案（ro.miui.notch / Window.addExtraFlags）
 */
public class XiaomiCutoutHelper implements CutoutProvider {

    @Override
    public boolean hasCutout(Activity activity) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // The property read defaults to 0, so only an explicit value of 1 counts as a notch.
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void queryCutoutRects(Activity activity, CutoutListener listener) {
        List<Rect> rects = new ArrayList<>();
        Resources res = activity.getResources();
        int widthId = res.getIdentifier("notch_width", "dimen", "android");
        int heightId = res.getIdentifier("notch_height", "dimen", "android");
        // If either dimension resource is missing, the list stays empty, but the listener is still
        // called.
        if (widthId > 0 && heightId > 0) {
            int width = res.getDimensionPixelSize(widthId);
            int left = (res.getDisplayMetrics().widthPixels - width) / 2;
            rects.add(new Rect(left, 0, left + width, res.getDimensionPixelSize(heightId)));
        }
        listener.onRectsReady(rects);
    }

    @Override
    public void clearCutoutLayout(Activity activity) {
        try {
            // 竖屏与横屏均使用刘海区域
            int flags = 0x00000100 | 0x00000200 | 0x00000400;
            Window.class.getMethod("addExtraFlags", int.class).invoke(activity.getWindow(), flags);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
