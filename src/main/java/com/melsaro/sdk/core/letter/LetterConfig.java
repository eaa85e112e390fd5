/*
 * Holds the text sizes, colour resources, background and maximum line counts for the text-link
 * layout. The Builder starts from the same defaults that LetterChainADImpl uses when no config is
 * set, and build() copies every field into a new LetterConfig. Text sizes are applied in sp, and
 * colours are resolved as resource ids with ContextCompat.getColor.
 */
package com.melsaro.sdk.core.letter;

import android.support.annotation.ColorRes;
import android.support.annotation.Keep;

import com.melsaro.sdk.util.SdkInfo;

@Keep
public class LetterConfig {
    public int titleTextSize;
    public int descTextSize;
    /**
     * Colour resource ids, not ARGB values; they are resolved only when the layout is built.
     */
    public int titleTextColor;
    public int descTextColor;
    /**
     * Passed to setBackgroundResource, so it must be a drawable or colour resource id.
     */
    public int backgroundRes;
    /**
     * Package-private; LetterChainADImpl reads these directly because it is in the same package.
     */
    int titleMaxLines;
    int descMaxLines;

    @Keep
    public static class Builder {
        int titleTextSize;
        int descTextSize;
        int titleTextColor;
        int descTextColor;
        int backgroundRes;
        int titleMaxLines;
        int descMaxLines;

        /**
         * These defaults match the fallbacks in LetterChainADImpl.onAdLoaded, so calling build()
         * with no setters looks the same as passing no config.
         */
        public Builder(){
            titleTextSize = 14;
            descTextSize = 12;
            titleTextColor = SdkInfo.DARK_GRAY_COLOR;
            descTextColor = SdkInfo.DARK_GRAY_COLOR;
            backgroundRes = android.R.color.transparent;
            titleMaxLines = 1;
            descMaxLines = 2;
        }

        /**
         * 设置标题文字颜色
         */
        public Builder setTitleTextColor(@ColorRes int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        /**
         * 设置描述文字颜色
         */
        public Builder setDescTextColor(@ColorRes int descTextColor) {
            this.descTextColor = descTextColor;
            return this;
        }


        /**
         * 设置标题的最大行数
         */
        public Builder setTitleMaxLines(int titleMaxLines){
            this.titleMaxLines = titleMaxLines;
            return this;
        }


        /**
         * 设置描述的最大行数
         */
        public Builder setDescMaxLines(int descMaxLines){
            this.descMaxLines = descMaxLines;
            return this;
        }

        /**
         * 设置标题文字尺寸
         */
        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        /**
         * 设置描述文字尺寸
         */
        public Builder setDescTextSize(int descTextSize) {
            this.descTextSize = descTextSize;
            return this;
        }

        /**
         * 设置背景
         */
        public Builder setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        /**
         * Each call returns a new object, so setter calls made on the builder afterwards do not
         * change configs that are already built.
         */
        public LetterConfig build() {
            LetterConfig letterConfig = new LetterConfig();
            letterConfig.titleTextColor = this.titleTextColor;
            letterConfig.titleTextSize = this.titleTextSize;
            letterConfig.descTextColor = this.descTextColor;
            letterConfig.descTextSize = this.descTextSize;
            letterConfig.backgroundRes = this.backgroundRes;
            letterConfig.titleMaxLines = this.titleMaxLines;
            letterConfig.descMaxLines = this.descMaxLines;
            return letterConfig;
        }
    }
}
