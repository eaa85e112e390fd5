package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.AdModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity open(String link) {
        AdModel model = new AdModel();
        model.link = link;
        Intent intent = new Intent().putExtra("model", model);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @After
    public void reset() {
        AdConfigManager.getInstance().setNeedWebCloseController(false);
        AdConfigManager.getInstance().setNeedWebCloseAfterJump(false);
    }

    @Test
    public void webLinkLoadsInPageAndCloseControlFinishes() {
        AdConfigManager.getInstance().setNeedWebCloseController(true);
        WebViewActivity activity = open("http://ads.example/landing");
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://ads.example/landing", shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        activity.findViewById(R.id.mery_base_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinkOpensOutsideAndClosesAfterJump() {
        AdConfigManager.getInstance().setNeedWebCloseAfterJump(true);
        WebViewActivity activity = open("market://details?id=com.example.game");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("market://details?id=com.example.game", jump.getDataString());
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.mery_base_close));
    }
}
