/*
 * Seven callbacks covering render result, click, showing, shake and left or right scroll of a
 * splash view.
 */
package com.melsaro.sdk.listener;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 富媒体开屏视图的交互回调。
 */
public interface AdListener {
    void onRenderSuccess(Drawable drawable);

    void onRenderFail();

    void onAdClick(View view);

    void onAdShow();

    void onShake();

    void onScrollLeft();

    void onScrollRight();
}
