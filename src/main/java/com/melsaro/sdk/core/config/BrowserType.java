/*
 * Has the single constant Default, so every value of this type is the same.
 */
package com.melsaro.sdk.core.config;

/**
 * 落地页打开方式
 */
public enum BrowserType {
    Default
}
