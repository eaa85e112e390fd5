/*
 * Has the single constant Default, so every value of this type is the same.
 */
package com.melsaro.sdk.core.config;

/**
 * 应用下载二次确认策略
 */
public enum DownAPPConfirmPolicy {
    Default
}
