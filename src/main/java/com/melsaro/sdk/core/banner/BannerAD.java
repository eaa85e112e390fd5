/*
 * A FrameLayout that the app places in its layout to load, show, refresh and destroy a banner.
 * Every call is forwarded to the BannerADImpl built in the constructor, which renders into this
 * view.
 */
package com.melsaro.sdk.core.banner;

import android.app.Activity;
import android.support.annotation.Keep;
import android.widget.FrameLayout;

import com.melsaro.sdk.core.BaseAbstractAD;

/**
 * Banner广告
 */
@Keep
public class BannerAD extends FrameLayout implements
		BaseAbstractAD {

	/**
	 * Set to null by destroy. After that every method does nothing and getADID returns an empty
	 * string.
	 */
	private BannerADImpl bannerADImp;

	public BannerAD(Activity activity, String posId, BannerADListener listener) {
		super(activity);
		// Passes this view so the implementation can clear it and add the banner container to it.
		bannerADImp = new BannerADImpl(activity, posId, this, listener);
	}

	public void loadAD() {
		if (bannerADImp != null) {
			bannerADImp.loadAndShow();
		}
	}

	public void loadOnly() {
		if (bannerADImp != null) {
			bannerADImp.loadOnly();
		}
	}

	public void showAD() {
		if (bannerADImp != null) {
			bannerADImp.showAd();
		}
	}

	public void setRefresh(int interval) {
		if (bannerADImp != null) {
			bannerADImp.setRefresh(interval);
		}
	}

	@Override
	public String getADID() {
		if (bannerADImp != null) {
			return bannerADImp.getADID();
		}
		return "";
	}

	public void destroy() {
		if (bannerADImp != null) {
			bannerADImp.destroy();
			bannerADImp = null;
		}
	}
}
