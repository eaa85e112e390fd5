/*
 * Tests template native ads, which the SDK renders into its own views. loadAndRender serves ads
 * for a slot and loads them with a chosen ADSize. For each returned view it sets a media listener,
 * adds the view to the parent FrameLayout and calls render. Render and exposure results then
 * arrive on the shared listener, logged with the view's index in the loaded list, so tests wait
 * for strings such as "exposure 0". The shadow media player reports 10 s for every video, and each
 * test's activity is destroyed afterwards.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.nativ.NativeExpressAD;
import com.melsaro.sdk.core.nativ.NativeExpressADListener;
import com.melsaro.sdk.core.nativ.NativeExpressADView;
import com.melsaro.sdk.core.nativ.NativeExpressMediaListener;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeExpressADTest {
    /**
     * Template: %1$s is the id, %2$d the creative type, %3$d the template id and %4$s the image
     * file name. Working ads use "600x300" and the failing test uses "100x300".
     */
    private static final String AD = "{\"impid\":\"%1$s\",\"creative_type\":%2$d,\"template_id\":%3$d,"
            + "\"title\":\"title %1$s\",\"desc\":\"desc %1$s\",\"image\":[\"http://ads.example/img/%4$s.png\"],"
            + "\"vurl\":\"http://ads.example/video/%1$s.mp4\",\"logo\":\"http://ads.example/img/50x50.png\","
            + "\"adspot_w\":600,\"adspot_h\":300,\"duration\":10,\"action\":1,\"link\":\"http://ads.example/landing\","
            + "\"imptk\":[\"http://ads.example/track/%1$s-imp\"],\"clicktk\":[\"http://ads.example/track/%1$s-click\"]}";
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    private final List<String> calls = new ArrayList<>();
    /**
     * The controller is kept so tearDown can destroy the activity.
     */
    private ActivityController<Activity> screen;
    private Activity activity;
    private FrameLayout parent;
    /**
     * Views from onADLoaded. The listener looks up indexes in this list, so it must be set before
     * any render callback arrives.
     */
    private List<NativeExpressADView> views;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        MercuryAD.initSDK(activity, "app-1", "key-1");
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    // The players detach, which stops their layout timers: a player left on screen would start
    // itself on a later test's clock and, one video playing at a time, stop that test's player.
    @After
    public void tearDown() {
        screen.destroy();
    }

    private static String ad(String id, int creative, int template, String image) {
        return String.format(AD, id, creative, template, image);
    }

    /**
     * A fresh listener is made for each load; "left" is the only event logged without an index.
     */
    private NativeExpressADListener listener() {
        return new NativeExpressADListener() {
            public void onADLoaded(List<NativeExpressADView> list) { views = list; }
            // indexOf gives -1 for a view that is not in the list.
            public void onRenderFail(NativeExpressADView v) { calls.add("fail " + views.indexOf(v)); }
            public void onRenderSuccess(NativeExpressADView v) { calls.add("success " + views.indexOf(v)); }
            public void onADExposure(NativeExpressADView v) { calls.add("exposure " + views.indexOf(v)); }
            public void onADClicked(NativeExpressADView v) { calls.add("clicked " + views.indexOf(v)); }
            public void onADClosed(NativeExpressADView v) { calls.add("closed " + views.indexOf(v)); }
            public void onADLeftApplication(NativeExpressADView v) { calls.add("left"); }
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        };
    }

    // Loads the slot's ads with the given size, then adds each view to the parent and renders it.
    private void loadAndRender(String slot, ADSize size, String... ads) {
        server.setAds("{\"slots\":{\"" + slot + "\":[" + String.join(",", ads) + "]}}");
        new NativeExpressAD(activity, slot, size, listener()).loadAD(5);
        // views is set only in onADLoaded, so a failed load leaves it null and this assertion
        // fails after 10 s.
        assertTrue(AdServerHarness.waitFor(() -> views != null, 10000));
        // One view is expected per served ad.
        assertEquals(ads.length, views.size());
        for (NativeExpressADView v : views) {
            // The media listener goes on before render, so video events raised during rendering
            // are logged; they carry no index.
            v.setMediaListener(new NativeExpressMediaListener() {
                public void onVideoInit(NativeExpressADView v) { calls.add("videoInit"); }
                public void onVideoLoading(NativeExpressADView v) { calls.add("videoLoading"); }
                public void onVideoReady(NativeExpressADView v, long duration) { calls.add("videoReady " + duration); }
                public void onVideoStart(NativeExpressADView v) { calls.add("videoStart"); }
                public void onVideoPause(NativeExpressADView v) { calls.add("videoPause"); }
                public void onVideoComplete(NativeExpressADView v) { calls.add("videoComplete"); }
                public void onVideoError(NativeExpressADView v, ADError error) { calls.add("videoError"); }
            });
            // Each view is attached to the parent before render is called.
            parent.addView(v);
            v.render();
        }
    }

    /**
     * Polls the log for one exact string for up to ms milliseconds.
     */
    private boolean waitFor(String call, long ms) {
        return AdServerHarness.waitFor(() -> calls.contains(call), ms);
    }

    @Test
    public void renderShowsEachTemplateWithTextAndImage() {
        List<String> ads = new ArrayList<>();
        // Templates 0 to 4, each with creative type 7 and the 600x300 image, so view t carries
        // template t.
        for (int t = 0; t < 5; t++) {
            ads.add(ad("t" + t, 7, t, "600x300"));
        }
        loadAndRender("templates", new ADSize(-1, 0), ads.toArray(new String[0]));

        for (int t = 0; t < 5; t++) {
            assertTrue(waitFor("exposure " + t, 10000));
            NativeExpressADView v = views.get(t);
            assertTrue(calls.contains("success " + t));
            assertEquals("title t" + t, ((TextView) v.findViewById(R.id.tv_native_title)).getText().toString());
            assertEquals("desc t" + t, ((TextView) v.findViewById(R.id.tv_native_detail)).getText().toString());
            assertNotNull(((ImageView) v.findViewById(R.id.iv_native_ad)).getDrawable());
            // Templates 2 and 3 put no MyVideoPlayer at native_video, while 0, 1 and 4 do, even
            // for creative type 7.
            assertEquals(t != 2 && t != 3, v.findViewById(R.id.native_video) instanceof MyVideoPlayer);
            assertTrue(server.awaitRequest("GET http://ads.example/track/t" + t + "-imp", 5000));
        }
    }

    @Test
    public void renderPlaysVideoAd() {
        // One video at a time: a player that starts stops the one playing.
        loadAndRender("video", new ADSize(-1, 0), ad("v23", 23, 4, "600x300"));

        assertTrue(calls.toString(), waitFor("exposure 0", 10000));
        // videoReady reports 10000, the shadow player's length.
        assertTrue(calls.containsAll(Arrays.asList("success 0", "videoInit", "videoLoading", "videoReady 10000")));
        assertTrue(views.get(0).findViewById(R.id.native_video) instanceof MyVideoPlayer);
        assertEquals(View.VISIBLE, views.get(0).findViewById(R.id.iv_native_ad_icon).getVisibility());
        // 11 s of looper time passes the 10 s video length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(calls.toString(), waitFor("videoComplete", 5000));
        assertTrue(calls.contains("videoStart"));
    }

    @Test
    public void touchClicksAndCloseIconCloses() {
        // A fixed width of 300 is given here instead of -1.
        loadAndRender("close", new ADSize(300, 0), ad("c", 7, 0, "600x300"));
        assertTrue(waitFor("success 0", 10000));
        NativeExpressADView v = views.get(0);

        // The tap goes to the body view lin_parent, as a DOWN and an UP 50 ms apart at the same
        // point.
        View body = v.findViewById(R.id.lin_parent);
        long t = SystemClock.uptimeMillis();
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(calls.contains("clicked 0"));
        assertTrue(server.awaitRequest("GET http://ads.example/track/c-click", 5000));

        // Closing logs "closed 0" after the earlier click and empties the ad view.
        v.findViewById(R.id.iv_native_close).performClick();
        assertTrue(calls.contains("closed 0"));
        assertEquals(0, v.getChildCount());
    }

    @Test
    public void imageOfWrongShapeFailsRender() {
        // Only the image name differs from a working ad: 100x300 instead of 600x300.
        loadAndRender("bad", new ADSize(-1, 0), ad("b", 7, 0, "100x300"));

        assertTrue(waitFor("fail 0", 10000));
        assertEquals(0, views.get(0).getChildCount());
        // Besides onRenderFail, the failure reaches the server as a request whose text contains
        // "code":301.
        assertTrue(server.awaitRequest("\"code\":301", 5000));
    }

    @Test
    public void sideImageKeepsWithinTheSetHeight() {
        // Template 2 is asked for a 40 dp height.
        loadAndRender("side", new ADSize(-1, 40), ad("s", 7, 2, "600x300"));

        assertTrue(waitFor("exposure 0", 10000));
        int text = views.get(0).findViewById(R.id.rel_text_container).getLayoutParams().height;
        // The text container's height is positive and below 40 dp in pixels, and the image
        // container gets the same height.
        assertTrue(text > 0 && text < DeviceLayoutUtils.dpToPx(activity, 40));
        assertEquals(text, views.get(0).findViewById(R.id.rel_image_container).getLayoutParams().height);
    }

    @Test
    public void wrongCreativeTypeGivesNoAD211() {
        server.setAds("{\"slots\":{\"wrong\":[" + ad("w", 3, 0, "600x300") + "]}}");
        // Loaded directly instead of through loadAndRender, because no views come back to render.
        new NativeExpressAD(activity, "wrong", new ADSize(-1, 0), listener()).loadAD(1);
        assertTrue(waitFor("noAD 211", 10000));
    }

    @Test
    public void videoCreativesTakeTheSetHeight() {
        // Two video creatives, type 9 on template 0 and type 23 on template 4, asked for a 200 dp
        // height.
        loadAndRender("height", new ADSize(-1, 200), ad("h9", 9, 0, "600x300"), ad("h23", 23, 4, "600x300"));

        int height = DeviceLayoutUtils.dpToPx(activity, 200);
        // The test waits for the second view's render success before reading both heights.
        assertTrue(waitFor("success 1", 10000));
        // Both root layouts get exactly 200 dp converted to pixels.
        assertEquals(height, views.get(0).findViewById(R.id.lin_parent).getLayoutParams().height);
        assertEquals(height, views.get(1).findViewById(R.id.lin_parent).getLayoutParams().height);
    }
}
