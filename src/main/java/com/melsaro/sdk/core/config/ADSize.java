package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 原生模板广告尺寸，单位 dp。
 * 宽度为 -1（MATCH_PARENT）、0 或超出屏幕时取全屏宽度；高度 ≤ 0 时高度自适应。
 */
@Keep
public class ADSize {

    private int width;
    private int height;

    /**
     * @param width  宽度 dp
     * @param height 高度 dp
     */
    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
