/*
 * Shows an ad landing page in a full-screen WebView built in code, from the AdModel passed under
 * the "model" extra. Only http and https URLs load in place. Any other scheme, whether in the
 * first link or in in-page navigation, is handed to the system through openOutside. Downloads
 * started by the page go to the ad download flow with the model's link rewritten, and a close
 * button is added when the global config asks for one.
 */
package com.melsaro.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.downloads.AdDownloader;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;

/**
 * 广告落地页
 */
public class WebViewActivity extends Activity {
    private WebView webView;
    private AdModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model may be absent; the download listener and the initial load both check it, so a
        // missing model leaves a blank page.
        model = (AdModel) getIntent().getSerializableExtra("model");

        RelativeLayout root = new RelativeLayout(this);
        webView = new WebView(this);
        root.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; http and https get
                // false and load in place.
                return openOutside(url);
            }
        });
        // 页面内的下载交给广告下载流程
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (model != null) {
                    // The model's link is overwritten with the download URL, so this model
                    // instance now points at the file rather than the landing page.
                    model.link = url;
                    AdDownloader.download(WebViewActivity.this, model);
                }
            }
        });

        if (AdConfigManager.getInstance().isNeedWebCloseController()) {
            new AdController(this).addCloseButton(root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, 2);
        }

        // A first link with any other scheme goes to the system and is not loaded here, and the
        // page may close depending on the jump setting.
        if (model != null && !StringUtil.isEmpty(model.link) && !openOutside(model.link)) {
            webView.loadUrl(model.link);
        }
    }

    /**
     * 非 http(s) 链接交给系统打开，需要时跳转后关闭落地页
     *
     * @return true，已在外部打开，不在本页加载
     */
    private boolean openOutside(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The scheme comparison ignores case; a URL without a scheme has a null scheme, which
        // matches neither and is sent outside.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (AdConfigManager.getInstance().isNeedWebCloseAfterJump()) {
                finish();
            }
        } catch (Throwable e) {
            Logger.warn("无法打开链接：" + url);
        }
        // True is returned even when no app could handle the intent, so such a URL is dropped
        // rather than loaded in the page.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
