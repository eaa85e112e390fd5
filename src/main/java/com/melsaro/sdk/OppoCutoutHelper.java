/*
 * Detects the cutout by a system feature flag and reports a fixed-size notch centered on the top
 * edge; the window layout needs no change.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * OPPO 刘海屏方案（系统特性 com.oppo.feature.screen.heteromorphism，刘海固定 324x80 px）
 */
public class OppoCutoutHelper implements CutoutProvider {

    @Override
    public boolean hasCutout(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public void queryCutoutRects(Activity activity, CutoutListener listener) {
        List<Rect> rects = new ArrayList<>();
        // For example, a 1080 px wide screen gives left (1080 - 324) / 2 = 378, so the rect is
        // (378, 0, 702, 80).
        int left = (activity.getResources().getDisplayMetrics().widthPixels - 324) / 2;
        rects.add(new Rect(left, 0, left + 324, 80));
        listener.onRectsReady(rects);
    }

    @Override
    public void clearCutoutLayout(Activity activity) {
        // 全屏窗口由系统直接延伸到刘海区域，无需设置
    }
}
