/*
 * Tests VideoPrerollAD against the ad server harness. load() serves several ads for a slot and
 * waits for onADLoaded's list of views; each test then calls show() and checks the recorded
 * events, tick values and tracker GETs. Events name an ad by its index in views, so "exposure 1"
 * is the second ad. The ads play in order on the main looper's simulated clock, with the shadow
 * MediaPlayer giving every video 4 s. tearDown destroys the ad, so each test must call load first.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.videopreroll.VideoPrerollAD;
import com.melsaro.sdk.core.videopreroll.VideoPrerollADListener;
import com.melsaro.sdk.core.videopreroll.VideoPrerollADView;
import com.melsaro.sdk.core.videopreroll.VideoPrerollMediaListener;
import com.melsaro.sdk.util.ADError;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPrerollADTest {
    /**
     * %1$s names the ad and its URLs, %2$d is creative_type (5 for the videos and 6 for the images
     * here), %3$d is the duration in seconds, and %4$s is the single image URL.
     */
    private static final String AD = "{\"impid\":\"%1$s\",\"creative_type\":%2$d,\"duration\":%3$d,"
            + "\"image\":[\"%4$s\"],\"vurl\":\"http://ads.example/video/%1$s.mp4\",\"action\":1,"
            + "\"link\":\"http://ads.example/landing\",\"imptk\":[\"http://ads.example/track/%1$s-imp\"],"
            + "\"clicktk\":[\"http://ads.example/track/%1$s-click\"],\"skiptk\":[\"http://ads.example/track/%1$s-skip\"],"
            + "\"starttk\":[\"http://ads.example/track/%1$s-start\"],\"endtk\":[\"http://ads.example/track/%1$s-end\"]}";
    private static final String IMAGE = "http://ads.example/img/600x300.png";
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    private final List<String> calls = new ArrayList<>();
    /**
     * onADTick values in milliseconds, in arrival order.
     */
    private final List<Long> ticks = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;
    private List<VideoPrerollADView> views;
    private VideoPrerollAD ad;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MercuryAD.initSDK(activity, "app-1", "key-1");
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        ad.destroy();
    }

    // Loads the slot's ads into a new VideoPrerollAD and waits for onADLoaded.
    private void load(String slot, int skipTime, TextView skipView, String... ads) {
        server.setAds("{\"slots\":{\"" + slot + "\":[" + String.join(",", ads) + "]}}");
        ad = new VideoPrerollAD(activity, slot, container, new VideoPrerollADListener() {
            public void onADLoaded(List<VideoPrerollADView> list) { views = new ArrayList<>(list); }
            public void onADTick(long ms) { ticks.add(ms); }
            public void onADClosed() { calls.add("closed"); }
            // views.indexOf turns each reported view into its position in the loaded list, so
            // views must already be set.
            public void onRenderFail(VideoPrerollADView v) { calls.add("fail " + views.indexOf(v)); }
            public void onRenderSuccess(VideoPrerollADView v) { calls.add("success " + views.indexOf(v)); }
            public void onADExposure(VideoPrerollADView v) { calls.add("exposure " + views.indexOf(v)); }
            public void onADClicked(VideoPrerollADView v) { calls.add("clicked " + views.indexOf(v)); }
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        });
        // Seconds of play before the skip view becomes visible; the other tests pass 999, far
        // beyond their play time.
        ad.setShowSkipTime(skipTime);
        if (skipView != null) {
            ad.setCusSkipView(skipView);
        }
        // Asks for as many ads as were served; the wait then checks that onADLoaded delivered
        // exactly that many views.
        ad.loadAD(ads.length);
        assertTrue(AdServerHarness.waitFor(() -> views != null, 10000));
        assertEquals(ads.length, views.size());
    }

    // Advances the simulated clock, which plays the video, until cond holds (at most 6 s).
    private static boolean play(BooleanSupplier cond) {
        // At most 20 steps of 300 ms, 6 s of simulated clock; it stops early once cond holds and
        // returns its final value for the caller to assert.
        for (int i = 0; i < 20 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return cond.getAsBoolean();
    }

    private boolean waitFor(String call, long ms) {
        return AdServerHarness.waitFor(() -> calls.contains(call), ms);
    }

    @Test
    public void showPlaysTheAdsInSequenceWithSkipTickAndClose() {
        TextView skip = new TextView(activity);
        load("preroll", 2, skip, String.format(AD, "v", 5, 4, IMAGE), String.format(AD, "w", 5, 4, IMAGE),
                String.format(AD, "i", 6, 0, IMAGE));
        views.get(1).setMediaListener(new VideoPrerollMediaListener() {
            public void onVideoInit(VideoPrerollADView v) { }
            public void onVideoLoading(VideoPrerollADView v) { }
            public void onVideoReady(VideoPrerollADView v, long ms) { }
            public void onVideoStart(VideoPrerollADView v) { }
            public void onVideoPause(VideoPrerollADView v) { }
            public void onVideoComplete(VideoPrerollADView v) { calls.add("complete " + views.indexOf(v)); }
            public void onVideoError(VideoPrerollADView v, ADError error) { }
        });
        ad.show();

        // The videos play on the simulated clock; the skip button shows once 2 s have played.
        assertTrue(play(() -> calls.contains("exposure 0")));
        // Right after the first exposure the skip view is still hidden, since 2 s of play have not
        // yet passed.
        assertEquals(View.GONE, skip.getVisibility());
        assertTrue(play(() -> skip.getVisibility() == View.VISIBLE));
        assertTrue(skip.getText().toString().startsWith("跳过 "));
        assertTrue(server.awaitRequest("GET http://ads.example/track/v-imp", 5000));

        // Skip plays the second video to its end, then the image ad: rendered, shown, then touched.
        skip.performClick();
        // Skipping sends the first ad's skiptk GET and moves on to the second ad.
        assertTrue(server.awaitRequest("GET http://ads.example/track/v-skip", 5000));
        assertTrue(play(() -> calls.contains("exposure 1")));
        assertTrue(server.awaitRequest("GET http://ads.example/track/w-start", 5000));
        assertTrue(play(() -> calls.contains("success 2")));
        // The second video's completion comes just before the image renders; removing it leaves
        // calls in the order the list check below expects.
        assertEquals("complete 1", calls.get(calls.indexOf("success 2") - 1));
        calls.remove("complete 1");
        assertTrue(server.awaitRequest("GET http://ads.example/track/w-end", 5000));
        assertTrue(waitFor("exposure 2", 5000));
        View image = null;
        // The ad's root is the container's first child, and the touched view is the first child of
        // the last RelativeLayout among the root's children.
        ViewGroup root = (ViewGroup) container.getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RelativeLayout) {
                image = ((RelativeLayout) root.getChildAt(i)).getChildAt(0);
            }
        }
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(server.awaitRequest("GET http://ads.example/track/i-click", 5000));

        // The image shows for 5 s, then the last ad closes everything; the tick counts down from 13 s.
        assertTrue(waitFor("closed", 8000));
        // The first eight events show the three ads rendered and exposed in order, then the
        // image's click and the close.
        assertEquals(Arrays.asList("success 0", "exposure 0", "success 1", "exposure 1", "success 2", "exposure 2",
                "clicked 2", "closed"), calls.subList(0, 8));
        // Closing removes every view from the container.
        assertEquals(0, container.getChildCount());
        // The ticks run 12000, 11000, 10000 and so on, the first already one second below the 13 s
        // total of 4 + 4 + 5.
        assertTrue(ticks.size() >= 4);
        for (int i = 0; i < ticks.size(); i++) {
            assertEquals(12000 - 1000 * i, (long) ticks.get(i));
        }
    }

    @Test
    public void tickOnlyCountsDownAndStopsAtZero() {
        // Slots of 1 s each: the tick reaches 0 long before the 5 s picture ends, and leaves the
        // next ad and the close to the picture's own timer.
        load("tick", 999, null, String.format(AD, "a", 6, 1, IMAGE), String.format(AD, "b", 6, 1, IMAGE));
        ad.show();

        // A condition that never holds makes waitFor simply let 3.5 s pass.
        AdServerHarness.waitFor(() -> false, 3500);
        assertEquals(Arrays.asList(1000L, 0L), ticks);
        assertEquals(Arrays.asList("success 0", "exposure 0"), calls);
    }

    @Test
    public void imageThatFailsToLoadOrRenderGivesOnRenderFail() {
        // The second ad has no image, so rendering it throws: onNoAD(104), then its onRenderFail.
        load("fail", 999, null, String.format(AD, "f", 6, 0, "http://127.0.0.1:1/none.png"),
                String.format(AD, "e", 6, 0, "").replace("[\"\"]", "[]"));
        ad.show();

        assertTrue(waitFor("fail 0", 5000));
        assertTrue(waitFor("fail 1", 5000));
        assertTrue(calls.toString(), calls.contains("noAD 104"));
        // The ad still closes after both ads have failed.
        assertTrue(calls.contains("closed"));
        assertFalse(calls.contains("exposure 0"));
        // Code 301 turns up in a request the harness received, while 104 is checked on the
        // listener.
        assertTrue(server.awaitRequest("\"code\":301", 5000));
    }
}
