/*
 * Two callbacks reporting whether a group of items finished caching.
 */
package com.melsaro.sdk.listener;

/**
 * 一组素材的缓存结果：全部及时缓存完成，或超时/失败。
 */
public interface ListLoadListener {
    void onComplete();

    void onFailed();
}
