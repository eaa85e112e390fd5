/*
 * Treats the device as having a cutout when the framework's built-in cutout string resource exists
 * and is non-empty. It reports a full-width band at the top, as tall as the status bar.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;

import com.melsaro.sdk.util.DeviceLayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 三星刘海屏方案（系统配置 config_mainBuiltInDisplayCutout，刘海区域按状态栏高度计）
 */
public class SamsungCutoutHelper implements CutoutProvider {

    @Override
    public boolean hasCutout(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        // getIdentifier returns 0 for an absent resource, and the id > 0 test turns that into no
        // cutout before getString is reached.
        return id > 0 && res.getString(id).length() > 0;
    }

    @Override
    public void queryCutoutRects(Activity activity, CutoutListener listener) {
        List<Rect> rects = new ArrayList<>();
        rects.add(new Rect(0, 0, activity.getResources().getDisplayMetrics().widthPixels, DeviceLayoutUtils.getStatusBarHeight(activity)));
        listener.onRectsReady(rects);
    }

    @Override
    public void clearCutoutLayout(Activity activity) {
        // 全屏窗口由系统直接延伸到刘海区域，无需设置
    }
}
