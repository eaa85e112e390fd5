/*
 * Tests native ads, where the SDK returns data objects and the app binds them to its own views.
 * The load helper serves a list of ads for a slot and waits for onADLoaded or onNoAD. bind then
 * puts an event listener on the first loaded item and binds it to the NativeAdContainer with one
 * click view. Callbacks from the load, event and media listeners all go into one ordered calls
 * list. Robolectric's media player shadow reports a 10 s length for any source, and tests move the
 * main looper clock to drive playback.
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
import android.widget.TextView;

import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.nativ.NativeAD;
import com.melsaro.sdk.core.nativ.NativeADData;
import com.melsaro.sdk.core.nativ.NativeADEventListener;
import com.melsaro.sdk.core.nativ.NativeADListener;
import com.melsaro.sdk.core.nativ.NativeADMediaListener;
import com.melsaro.sdk.core.widget.MediaView;
import com.melsaro.sdk.core.widget.NativeAdContainer;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;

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
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeADTest {
    /**
     * Ad template: %1$s is the id, used in the impid, the title, the video URL, the landing URL
     * and the tracker URLs, and %2$d is the creative type.
     */
    private static final String AD = "{\"impid\":\"%1$s\",\"creative_type\":%2$d,\"title\":\"title %1$s\",\"desc\":\"desc\","
            + "\"image\":[\"http://ads.example/img/600x300.png\"],\"vurl\":\"http://ads.example/video/%1$s.mp4\","
            + "\"adspot_w\":600,\"adspot_h\":300,\"duration\":0,\"action\":1,\"link\":\"http://ads.example/landing/%1$s\","
            + "\"imptk\":[\"http://ads.example/track/%1$s-imp\"],\"clicktk\":[\"http://ads.example/track/%1$s-click\"]}";
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private NativeAdContainer container;
    /**
     * Items from the last onADLoaded, in served order; it stays null until a load succeeds.
     */
    private List<NativeADData> loaded;

    @Before
    public void setUp() {
        // Every data source the shadow player sees reports 10000 ms, which the media test reads
        // back as "videoLoaded 10000".
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MercuryAD.initSDK(activity, "app-1", "key-1");
        container = new NativeAdContainer(activity);
        activity.setContentView(container);
    }

    // Loads the slot's ads (id:creative pairs) and waits for onADLoaded or onNoAD.
    private void load(String slot, String... ads) {
        // Each argument is "id:creative", so "img:7" becomes the template with id img and creative
        // type 7; no arguments serve an empty list.
        List<String> imps = new ArrayList<>();
        for (String ad : ads) {
            imps.add(String.format(AD, ad.split(":")[0], Integer.parseInt(ad.split(":")[1])));
        }
        server.setAds("{\"slots\":{\"" + slot + "\":[" + String.join(",", imps) + "]}}");
        new NativeAD(activity, slot, new NativeADListener() {
            public void onADLoaded(List<NativeADData> list) { loaded = list; calls.add("loaded"); }
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        }).loadAD(3);
        // The wait ends at the first callback of either kind, so callers inspect calls afterwards.
        assertTrue(AdServerHarness.waitFor(() -> !calls.isEmpty(), 10000));
    }

    private NativeADData bind(View clickView) {
        // Only the first loaded item is ever bound.
        NativeADData data = loaded.get(0);
        // The listener is set before bindAdToView, so any event raised by the bind itself is
        // recorded.
        data.setNativeAdEventListener(new NativeADEventListener() {
            public void onADExposed() { calls.add("exposed"); }
            public void onADClicked() { calls.add("clicked"); }
            public void onADError(ADError error) { calls.add("error " + error.code); }
        });
        data.bindAdToView(activity, container, Collections.singletonList(clickView));
        return data;
    }

    /**
     * A DOWN and an UP at the same point, 50 ms apart and dispatched straight to the view, make a
     * tap.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void loadADGivesOneDataPerAd() {
        load("list", "img:7", "vid:9", "icon:23");
        assertEquals(3, loaded.size());
        assertEquals("title img", loaded.get(0).getTitle());
        assertEquals(1, loaded.get(0).getAdPatternType());
        assertTrue(loaded.get(1).isVideo() && loaded.get(2).isVideo());
        assertEquals(6, loaded.get(2).getAdPatternType());
    }

    @Test
    public void touchOnClickViewReportsClickAndOpensLanding() {
        load("click", "c:7", "d:7");
        TextView button = new TextView(activity);
        container.addView(button);
        bind(button);

        touch(button);
        // Index 1, because "loaded" was logged at index 0.
        assertEquals("clicked", calls.get(1));
        assertTrue(server.awaitRequest("GET http://ads.example/track/c-click", 5000));
        // Robolectric does not launch started activities, so the test reads the next started
        // intent instead.
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The click url stays when another ad is destroyed.
        loaded.get(1).destroy();
        assertEquals("http://ads.example/landing/c", NativeADData.ext.get("clickUrl"));
    }

    @Test
    public void picExposureSendsImptkOnce() {
        load("expose", "e:7");
        // Called before the container is bound, exposure waits for a later call.
        loaded.get(0).onPicADExposure();
        // Binding with the container itself as the click view.
        NativeADData data = bind(container);
        data.onPicADExposure();
        data.onPicADExposure();

        assertTrue(server.awaitRequest("GET http://ads.example/track/e-imp", 5000));
        // Two further calls after binding still give a single exposed callback.
        assertEquals(1, Collections.frequency(calls, "exposed"));
        // Counting every recorded request that contains e-imp shows the tracker went out exactly
        // once, not merely at least once.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("e-imp")).count());
    }

    @Test
    public void mediaViewPlaysVideoWithMediaCallbacks() {
        load("media", "m:9");
        MediaView mediaView = new MediaView(activity);
        container.addView(mediaView);
        NativeADData data = bind(container);
        data.bindMediaView(mediaView, null, new NativeADMediaListener() {
            public void onVideoInit() { calls.add("init"); }
            public void onVideoLoading() { calls.add("loading"); }
            public void onVideoReady() { calls.add("ready"); }
            public void onVideoLoaded(int videoDuration) { calls.add("videoLoaded " + videoDuration); }
            public void onVideoStart() { calls.add("start"); }
            public void onVideoPause() { calls.add("pause"); }
            public void onVideoCompleted() { calls.add("completed"); }
            public void onVideoError(ADError error) { calls.add("videoError " + error.code); }
        });

        // No clock is moved before this wait; the player reaches ready on its own.
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("ready"), 10000));
        assertTrue(mediaView.getChildAt(0) instanceof MyVideoPlayer);
        assertTrue(calls.contains("exposed"));
        // The ad gives no duration (0), so progress is measured against the video's own length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(calls.contains("completed"));
        // 2 s plus 9 s is 11 s of looper time, past the 10 s the shadow reports, so completion is
        // expected now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(calls.toString(), AdServerHarness.waitFor(() -> calls.contains("completed"), 5000));
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("init", "loading", "videoLoaded 10000", "start")));
    }

    @Test
    public void preCacheVideoCompletesOnce() {
        load("cache", "pc:9");
        // The completion callback logs "cached".
        loaded.get(0).preCacheVideo(() -> calls.add("cached"));

        assertTrue(AdServerHarness.waitFor(() -> calls.contains("cached"), 10000));
        assertTrue(server.awaitRequest("GET http://ads.example/video/pc.mp4", 5000));
        // One more second of looper time gives any repeated callback a chance to fire before the
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, Collections.frequency(calls, "cached"));
    }

    @Test
    public void emptyListGivesNoAD204() {
        // With no ids the served list is [], and the load reports noAD 204 and never onADLoaded.
        load("empty");
        assertEquals(Collections.singletonList("noAD 204"), calls);
    }

    @Test
    public void otherCreativeTypeIsRefusedWith211() {
        // Creative type 3 is not accepted for native ads, and the whole load fails with 211.
        load("wrong", "w:3");
        assertEquals(Collections.singletonList("noAD 211"), calls);
    }
}
