/*
 * Answers the cutout questions with the platform DisplayCutout API, read from the decor view's
 * root window insets. Those insets exist only once the window is attached, so the rect query
 * defers its read with a post to the decor view. Laying out into the cutout is done by switching
 * the window to short-edges mode.
 */
package com.melsaro.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Android 9.0 官方刘海屏方案（DisplayCutout）
 */
@TargetApi(Build.VERSION_CODES.P)
public class AndroidPCutoutHelper implements CutoutProvider {

    private static DisplayCutout getCutout(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Insets are null before the view is attached, and the cutout is null on screens without
        // one; both cases end as null.
        return insets == null ? null : insets.getDisplayCutout();
    }

    @Override
    public boolean hasCutout(Activity activity) {
        return getCutout(activity) != null;
    }

    @Override
    public void queryCutoutRects(final Activity activity, final CutoutListener listener) {
        // 窗口附着后 insets 才可用
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                DisplayCutout cutout = getCutout(activity);
                // When no cutout is found, the listener gets a null list rather than an empty one,
                // unlike the other helpers' empty lists.
                listener.onRectsReady(cutout == null ? null : cutout.getBoundingRects());
            }
        });
    }

    @Override
    public void clearCutoutLayout(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }
}
