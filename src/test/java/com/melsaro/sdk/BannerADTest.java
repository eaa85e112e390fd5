package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.banner.BannerAD;
import com.melsaro.sdk.core.banner.BannerADListener;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.util.ADError;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerADTest {
    private static final String AD = "{\"impid\":\"b-%1$s\",\"creative_type\":%2$d,"
            + "\"image\":[\"http://ads.example/img/600x100.png\"],\"action\":1,\"link\":\"http://ads.example/landing\","
            + "\"imptk\":[\"http://ads.example/track/%1$s-imp\"],\"clicktk\":[\"http://ads.example/track/%1$s-click\"]}";
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    private Activity activity;
    private LinearLayout layout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised on every new activity before any BannerAD is built.
        MercuryAD.initSDK(activity, "app-1", "key-1");
        layout = new LinearLayout(activity);
        activity.setContentView(layout);
    }

    private void ads(String slot, int creativeType) {
        // Produces {"slots":{"<slot>":[ad]}}. Because setAds replaces the file, only the current
        // test's slot is served.
        server.setAds("{\"slots\":{\"" + slot + "\":[" + String.format(AD, slot, creativeType) + "]}}");
    }

    /**
     * Each callback appends a fixed token to calls, so tests can assert both order and counts. The
     * banner is attached to the layout before loading.
     */
    private BannerAD banner(String slot, final List<String> calls) {
        BannerAD banner = new BannerAD(activity, slot, new BannerADListener() {
            public void onADClosed() { calls.add("closed"); }
            public void onADReceived() { calls.add("received"); }
            public void onADLeftApplication() { calls.add("left"); }
            public void onADExposure() { calls.add("exposure"); }
            public void onADClicked() { calls.add("clicked"); }
            // The error code is part of the token, for example "noAD 211", so waitCount can look
            // for a specific code.
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        });
        layout.addView(banner);
        return banner;
    }

    /**
     * True once call occurs at least n times within ms milliseconds.
     */
    private static boolean waitCount(List<String> calls, String call, int n, long ms) {
        return AdServerHarness.waitFor(() -> Collections.frequency(calls, call) >= n, ms);
    }

    /**
     * A down and an up at the same point (20,10), 50 ms apart, which is delivered as a tap.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 10, 0));
    }

    @Test
    public void loadADShowsImageAndHandlesClickAndClose() {
        ads("show", 3);
        List<String> calls = new ArrayList<>();
        BannerAD banner = banner("show", calls);
        banner.loadAD();

        assertTrue(waitCount(calls, "exposure", 1, 10000));
        // received must come before exposure, with no other callbacks in between.
        assertEquals(Arrays.asList("received", "exposure"), calls);
        // The banner's first child is a RelativeLayout container whose first child is the loaded
        // ImageView.
        RelativeLayout container = (RelativeLayout) banner.getChildAt(0);
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        assertTrue(server.awaitRequest("GET http://ads.example/track/show-imp", 5000));

        // The click is expected to produce the third callback, fire the click tracker, and start
        // WebViewActivity for this action-1 ad.
        touch(container);
        assertEquals("clicked", calls.get(2));
        assertTrue(server.awaitRequest("GET http://ads.example/track/show-click", 5000));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The close button is looked up inside the container; closing removes the container from
        // the banner.
        container.findViewById(R.id.mery_base_close).performClick();
        assertEquals("closed", calls.get(3));
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void wrongCreativeTypeGivesNoAD211() {
        // Creative type 4 is not a banner type. The ad is still reported as received, then noAD
        // 211 follows and the error is sent to the server.
        ads("wrong", 4);
        List<String> calls = new ArrayList<>();
        banner("wrong", calls).loadAD();

        assertTrue(waitCount(calls, "noAD 211", 1, 10000));
        assertEquals(Arrays.asList("received", "noAD 211"), calls);
        assertTrue(server.awaitRequest("\"code\":211", 5000));
    }

    @Test
    public void setRefreshReloadsAfterClampedInterval() {
        ads("refresh", 3);
        List<String> low = new ArrayList<>();
        List<String> high = new ArrayList<>();
        BannerAD lowBanner = banner("refresh", low);
        BannerAD highBanner = banner("refresh", high);
        // Intervals are clamped into the range 30 to 120 seconds, so the two banners reload at
        // different times.
        lowBanner.setRefresh(10);
        highBanner.setRefresh(500);
        lowBanner.loadAD();
        highBanner.loadAD();
        assertTrue(waitCount(low, "exposure", 1, 10000) && waitCount(high, "exposure", 1, 10000));

        // 10 becomes 30 seconds, 500 becomes 120.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // At 29 s neither banner has loaded again; the wait here is only 500 ms of real time.
        assertFalse(waitCount(low, "received", 2, 500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waitCount(low, "exposure", 2, 10000));
        // The 30 s reload belongs only to the low banner; the high one has still loaded once.
        assertEquals(1, Collections.frequency(high, "received"));
        // 30 s plus 90 s brings the clock to 120 s, the high banner's clamped interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(waitCount(high, "exposure", 2, 10000));
    }

    @Test
    public void loadOnlyThenShowAD() {
        ads("only", 3);
        List<String> calls = new ArrayList<>();
        BannerAD banner = banner("only", calls);
        // loadOnly reports received but adds no views until showAD is called.
        banner.loadOnly();
        assertTrue(waitCount(calls, "received", 1, 10000));
        assertEquals(0, banner.getChildCount());

        banner.showAD();
        assertTrue(waitCount(calls, "exposure", 1, 10000));
        assertEquals(1, banner.getChildCount());
        // A second showAD without a new load has nothing to show and reports noAD 300.
        banner.showAD();
        assertEquals("noAD 300", calls.get(calls.size() - 1));

        // With refresh off, showAD schedules no reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(waitCount(calls, "received", 2, 1000));

        // A newly loaded ad can be shown again.
        banner.loadOnly();
        assertTrue(waitCount(calls, "received", 2, 10000));
        banner.showAD();
        assertTrue(waitCount(calls, "exposure", 2, 10000));
        // The one noAD 300 is the earlier double show; the reloaded ad shows without error.
        assertEquals(1, Collections.frequency(calls, "noAD 300"));
    }
}
