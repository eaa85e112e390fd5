/*
 * Drives SplashAD end to end against the ad server harness. Each test serves one ad for a named
 * slot with a chosen creative_type, fetches and shows it in a FrameLayout, and moves the main
 * looper's simulated clock. It then checks the listener events recorded in calls and the tracker
 * GETs the harness saw. Image, video and the rich-media types 101, 102 and 103 present, report
 * exposure and end by countdown, skip or video end; creative type 3 and a request that never gets
 * an answer end in onNoAD with codes 211 and 204.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.splash.SplashAD;
import com.melsaro.sdk.core.splash.SplashADListener;
import com.melsaro.sdk.core.widget.HorizontalView;
import com.melsaro.sdk.util.ADError;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SplashADTest {
    /**
     * Ad template: %1$s is the slot name, put into impid and every URL so each test's trackers can
     * be told apart, and %2$d is creative_type; the two entries of the image array are what the
     * gallery test counts as two pages.
     */
    private static final String AD = "{\"impid\":\"s-%1$s\",\"creative_type\":%2$d,\"action\":1,\"link\":\"http://ads.example/landing\","
            + "\"image\":[\"http://ads.example/img/%1$s/1080x1920.png\",\"http://ads.example/img/%1$s/1080x1921.png\"],"
            + "\"base_img\":\"http://ads.example/img/%1$s/1080x1922.png\",\"video_image\":\"http://ads.example/img/%1$s/720x1280.png\","
            + "\"mask_img\":\"http://ads.example/img/%1$s/1080x1923.png\",\"logo\":\"http://ads.example/img/%1$s/80x80.png\","
            + "\"vurl\":\"http://ads.example/video/%1$s.mp4\",\"duration\":10,"
            + "\"imptk\":[\"http://ads.example/track/%1$s-imp\"],\"clicktk\":[\"http://ads.example/track/%1$s-click\"],"
            + "\"skiptk\":[\"http://ads.example/track/%1$s-skip\"],\"tendtk\":[\"http://ads.example/track/%1$s-tend\"]}";
    /**
     * One harness is shared by every test of the class; splash() replaces its ad answer before
     * each fetch.
     */
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    /**
     * Listener events in arrival order, such as "tick 5000" or "noAD 211"; assertions check both
     * whether an event is present and where it sits.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MercuryAD.initSDK(activity, "app-1", "key-1");
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Makes the harness answer with a single ad under slot; skipView may be null. The 3000 is the
     * fetch delay that the timeout test relies on: 3000 ms plus 1 s gives the 4 s it idles.
     */
    private SplashAD splash(String slot, int creativeType, TextView skipView) {
        server.setAds("{\"slots\":{\"" + slot + "\":[" + String.format(AD, slot, creativeType) + "]}}");
        return new SplashAD(activity, slot, skipView, 3000, new SplashADListener() {
            public void onADPresent() { calls.add("present"); }
            public void onADDismissed() { calls.add("dismissed"); }
            public void onADTick(long msLeft) { calls.add("tick " + msLeft); }
            public void onADExposure() { calls.add("exposure"); }
            public void onADClicked() { calls.add("clicked"); }
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        });
    }

    // Moves the clock on in small steps until the splash presents.
    private void awaitPresent() {
        // waitFor repeats the check, and each pass moves the main looper on by 100 ms, so the
        // splash's posted work runs until present is recorded or the 20000 ms limit runs out.
        assertTrue(AdServerHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return calls.contains("present");
        }, 20000));
    }

    /** Present, exposure with imptk, the first tick of the 5 s countdown; then the countdown runs out. */
    private void presentsAndRunsOut(String slot, SplashAD splash) {
        // The clock moves only once the ad is in, so the fetch timeout cannot fire first.
        assertTrue(AdServerHarness.waitFor(() -> !splash.getADID().isEmpty(), 10000));
        awaitPresent();
        // Exposure must come directly after present, not merely somewhere later.
        assertEquals("exposure", calls.get(calls.indexOf("present") + 1));
        assertTrue(calls.contains("tick 5000"));
        assertTrue(server.awaitRequest("GET http://ads.example/track/" + slot + "-imp", 5000));
        // Six simulated seconds outlast the 5 s countdown that began at tick 5000, so the ticks
        // down to 1000 and then the dismissal have all fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(calls.contains("tick 1000"));
        // Dismissal is the last event, so nothing is reported after the countdown ends.
        assertEquals("dismissed", calls.get(calls.size() - 1));
        assertTrue(server.awaitRequest("GET http://ads.example/track/" + slot + "-tend", 5000));
    }

    // Down at fromX, a move to toX when it differs, and up there.
    private static void gesture(View v, float fromX, float toX) {
        // All events share the down time t, with the move 20 ms and the up 50 ms after it; y stays
        // at 100 throughout.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        if (toX != fromX) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /**
     * Depth-first search in child order that tests the view itself first; it returns the first
     * match, or null when nothing in the tree matches.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void imageWithHolderAndLogoClicksAndEndsWithCountdown() {
        SplashAD splash = splash("image", 1, null);
        splash.setSplashHolderImage(new ColorDrawable(Color.BLUE));
        splash.setLogoImage(new ColorDrawable(Color.GREEN));
        splash.fetchAndShowIn(container);
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("present"), 10000));
        // Creative type 1 is a plain image, not rich media.
        assertEquals(false, splash.isRichMedia());

        // the creative is the ImageView that tracks touches
        View image = find(container, v -> v instanceof ImageView && shadowOf(v).getOnTouchListener() != null);
        // Down and up at the same point with no move count as one click: exactly one clicked
        // event, the click tracker GET, and WebViewActivity started.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 30, 30, 0));
        assertEquals(1, calls.stream().filter("clicked"::equals).count());
        assertTrue(server.awaitRequest("GET http://ads.example/track/image-click", 5000));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The click does not end the splash: presentsAndRunsOut still finds present, exposure and
        // the whole countdown afterwards.
        presentsAndRunsOut("image", splash);
    }

    @Test
    public void videoFetchedFirstThenShownAndSkipped() {
        // The shadow MediaPlayer gives every source a 10 s duration, so the video can be prepared
        // and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        TextView skip = new TextView(activity);
        SplashAD splash = splash("video", 2, skip);
        // fetchAdOnly loads without showing; a non-empty getADID shows the ad has arrived, and
        // only then is showAd called.
        splash.fetchAdOnly();
        assertTrue(AdServerHarness.waitFor(() -> !splash.getADID().isEmpty(), 10000));
        splash.showAd(container);
        awaitPresent();
        assertTrue(calls.contains("exposure"));
        assertTrue(server.awaitRequest("GET http://ads.example/track/video-imp", 5000));

        // Clicking the custom skip view dismisses at once, with dismissed as the last event, and
        // sends the skiptk GET.
        skip.performClick();
        assertEquals("dismissed", calls.get(calls.size() - 1));
        assertTrue(server.awaitRequest("GET http://ads.example/track/video-skip", 5000));
        splash.destroy();
    }

    @Test
    public void cubeRichMedia() {
        // Creative type 101 is rich media, yet it presents, reports exposure and counts down the
        // same way as a plain image.
        SplashAD splash = splash("cube", 101, null);
        splash.fetchAndShowIn(container);
        presentsAndRunsOut("cube", splash);
        assertTrue(splash.isRichMedia());
    }

    @Test
    public void galleryRichMedia() {
        SplashAD splash = splash("gallery", 102, null);
        splash.fetchAndShowIn(container);
        // every picture cached before the 2.5 s fallback: the pages show, not the base image
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("present"), 10000));
        presentsAndRunsOut("gallery", splash);
        // The HorizontalView's two children match the two entries of the template's image array.
        assertEquals(2, ((ViewGroup) find(container, v -> v instanceof HorizontalView)).getChildCount());
    }

    @Test
    public void swipeRichMediaFetchedFirst() {
        // A 3 s video: once the swipe starts it, 4 s of clock are enough for it to end and dismiss
        // the splash.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        SplashAD splash = splash("swipe", 103, null);
        splash.fetchAdOnly();
        splash.showAd(container);
        awaitPresent();
        assertEquals("exposure", calls.get(calls.indexOf("present") + 1));
        assertTrue(server.awaitRequest("GET http://ads.example/track/swipe-imp", 5000));

        // A left swipe plays the video, which then ends the splash; a tap after it is a click, not
        // another swipe.
        View image = find(container, v -> v.getId() == R.id.image);
        // Moving from x 200 to x 100 is the left swipe, and it is not reported as a click.
        gesture(image, 200, 100);
        assertFalse(calls.contains("clicked"));
        gesture(image, 200, 200);
        assertTrue(calls.contains("clicked"));
        // The tap after the swipe also sends the click tracker GET.
        assertTrue(server.awaitRequest("GET http://ads.example/track/swipe-click", 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("dismissed", calls.get(calls.size() - 1));
    }

    @Test
    public void wrongCreativeAndNoAnswerInTimeGiveNoAD() throws Exception {
        // Creative type 3 ends the fetch in onNoAD with code 211 instead of a present.
        splash("wrong", 3, null).fetchAndShowIn(container);
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("noAD 211"), 10000));

        // A proxy that takes the request and never answers: after fetchDelay (+1 s) the splash gives up.
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port; closing the socket at the end of the try also
        // makes the acceptor's blocking accept throw, which ends its loop.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Each request's first line: the wrong ad's error report may come through here too, and
            // only once the ad request is in has its timeout been posted.
            List<String> accepted = new CopyOnWriteArrayList<>();
            List<Socket> open = new CopyOnWriteArrayList<>();
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = silent.accept();
                        // Accepted sockets are kept open and never answered, so the request hangs
                        // instead of failing.
                        open.add(socket);
                        // Only the request line is read, which is enough to match on the path.
                        accepted.add(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
                    }
                } catch (Exception ignored) {
                }
            });
            acceptor.start();
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            splash("late", 1, null).fetchAndShowIn(container);
            // The clock is not moved until the /raddus request line is seen.
            assertTrue(AdServerHarness.waitFor(() -> accepted.stream().anyMatch(line -> line != null && line.contains("/raddus")), 5000));
            // 4 s is the 3000 ms fetch delay plus the extra second, after which the unanswered
            // request ends as noAD 204, the last event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals("noAD 204", calls.get(calls.size() - 1));
        } finally {
            // Restores the saved port even when an assertion fails.
            System.setProperty("http.proxyPort", port);
        }
    }
}
