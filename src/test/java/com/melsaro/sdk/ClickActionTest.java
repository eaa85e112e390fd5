/*
 * Calls AdController.handleAdClick directly with a hand-built AdModel and fixed touch coordinates.
 * Each test checks that the click tracker, the link and the deeplink have their __DOWN_X__-style
 * macros replaced by the touch values. It also checks which Intent the click starts: a landing
 * page, an installed app via deeplink, the landing page when no app resolves, or a market page.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.model.AdModel;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ClickActionTest {
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    private Activity activity;
    /**
     * Touch coordinates keyed by macro name. downX 11, downY 22, upX 13 and upY 24 are the
     * expected substitutions.
     */
    private final HashMap<String, Integer> touch = new HashMap<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        touch.put("downX", 11);
        touch.put("downY", 22);
        touch.put("upX", 13);
        touch.put("upY", 24);
    }

    private AdModel ad(String name) {
        AdModel model = new AdModel();
        model.impid = name;
        model.link = "http://ads.example/landing?x=__UP_X__";
        // __DOWN_X__ and __UP_Y__ should become dx=11&uy=24 in the request the server sees.
        model.clicktk = new ArrayList<>(Collections.singletonList("http://ads.example/track/" + name + "?dx=__DOWN_X__&uy=__UP_Y__"));
        return model;
    }

    private Intent click(AdModel model) {
        new AdController(activity).handleAdClick(touch, model, new View(activity));
        // The trailing space ends the URL part of the "METHOD URL BODY" line, so no extra query
        // text may follow uy=24.
        assertTrue(server.awaitRequest("GET http://ads.example/track/" + model.impid + "?dx=11&uy=24 ", 5000));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void landingPageOpensInWebViewActivityWithTheLink() {
        AdModel model = ad("landing");
        Intent intent = click(model);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // __UP_X__ in the link becomes 13, and the substituted model travels in the "model" extra.
        assertEquals("http://ads.example/landing?x=13", ((AdModel) intent.getSerializableExtra("model")).link);
    }

    @Test
    public void deeplinkOpensTheAppAndSendsItsTracker() {
        AdModel model = ad("deeplink");
        model.deeplink = "demoapp%3A%2F%2Fitem%3Fx%3D__DOWN_X__";
        model.deeplinktk = new ArrayList<>(Collections.singletonList("http://ads.example/track/deeplink-done"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.demoapp";
        app.activityInfo.name = "DemoActivity";
        // Registers an activity for exactly the decoded, substituted intent, so the package
        // manager resolves it as an installed app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://item?x=11")), app);

        Intent intent = click(model);
        assertEquals("demoapp://item?x=11", intent.getDataString());
        assertTrue(server.awaitRequest("GET http://ads.example/track/deeplink-done", 5000));
        // linkStatus 1 marks that the deeplink was opened.
        assertEquals(1, model.linkStatus);
    }

    @Test
    public void deeplinkWithoutAppFallsBackToLandingPage() {
        AdModel model = ad("nodeeplink");
        // No resolve info is registered for this scheme, so the click falls back to
        // WebViewActivity.
        model.deeplink = "noapp://item";
        assertEquals(WebViewActivity.class.getName(), click(model).getComponent().getClassName());
    }

    @Test
    public void jumpMarketOpensTheMarketPage() {
        AdModel model = ad("market");
        model.jumpAppMarket = true;
        model.package_name = "com.example.game";
        assertEquals("market://details?id=com.example.game", click(model).getDataString());
    }
}
