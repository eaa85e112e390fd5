/*
 * Public entry point for the text-link ad: the constructor creates a LetterChainADImpl, and each
 * method passes its call on to it after a null check. Callers set the config and the container,
 * call loadAD, wait for onADReceived, and then call showAD.
 */
package com.melsaro.sdk.core.letter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.melsaro.sdk.core.BaseAbstractAD;

@Keep
public class LetterChainAD implements BaseAbstractAD {
    LetterChainADImpl letterChainADImp;

    public LetterChainAD(Activity activity, String adId, LetterChainADListener adListener) {
        letterChainADImp = new LetterChainADImpl(activity, adId, adListener);
    }

    /**
     * 设置文字链的标题，背景，描述字体大小和颜色
     */
    public void setLetterConfig(LetterConfig letterConfig) {
        // The config is read only when ad data arrives in onAdLoaded, so it must be set before
        // then; a later change does not restyle a layout that is already built.
        if (letterChainADImp != null)
            letterChainADImp.setLetterConfig(letterConfig);
    }

    /**
     * 加载数据
     */
    public void loadAD() {
        if (letterChainADImp != null) {
            letterChainADImp.loadAd();
        }
    }

    /**
     * 展示文字链
     */
    public void showAD() {
        if (letterChainADImp != null) {
            // If showAD is called before onADReceived, or after a failed load, the listener gets a
            // render error and nothing is attached.
            letterChainADImp.showAd();
        }
    }

    /**
     * 设置文字链的容器
     *
     * @param adContainer 供view使用的容器，后续内容将加载到这个容器中 adContainer.removeAllViews()
     */
    public void setADContainer(ViewGroup adContainer) {
        if (letterChainADImp != null)
            letterChainADImp.setADContainer(adContainer);
    }

    @Override
    public String getADID() {
        String adId = "";
        try {
            // Any failure is caught and yields an empty string.
            adId = (letterChainADImp != null) ? letterChainADImp.getADID() : "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return adId;
    }

    public void destroy() {
        if (letterChainADImp != null) {
            letterChainADImp.destroy();
        }
    }
}
