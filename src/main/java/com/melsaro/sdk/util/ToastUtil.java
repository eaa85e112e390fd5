/*
 * Shows short messages through one reused Toast built on the application context, so a new message
 * replaces the shown text instead of stacking another toast. A null context or null or empty text
 * does nothing.
 */
package com.melsaro.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    //全局吐司 避免重复创建
    private static Toast toast;

    /**
     * 显示吐司
     *
     * @param context context  上下文
     * @param text    text   显示的文字
     */
    public static void showToast(Context context, String text) {
        try {
            if (text == null || "".equals(text) || context == null) {
                return;
            }
            // Example: 16 or more characters show long.
            int duration = Toast.LENGTH_SHORT;
            //按字数进行长短的匹配
            if (text.length() > 15) {
                duration = Toast.LENGTH_LONG;
            }
            // The first call creates the toast; later calls only change its text and duration,
            // whatever context they pass.
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), text, duration);
            } else {
                toast.setText(text);
                toast.setDuration(duration);
            }
            toast.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
