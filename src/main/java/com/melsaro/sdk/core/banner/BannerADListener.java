package com.melsaro.sdk.core.banner;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

/**
 * banner广告监听器
 */
@Keep
public interface BannerADListener extends BaseAdListener {

	/**
	 * 广告被用户关闭
	 */
	void onADClosed();

	/**
	 * 广告加载完成
	 */
	void onADReceived();

	/**
	 * 广告离开应用
	 */
	void onADLeftApplication();
}
