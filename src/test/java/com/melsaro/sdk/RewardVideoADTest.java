/*
 * Tests reward video ads through the full-screen reward activity. load serves one ad for a slot
 * and calls loadAD. show waits for the video to be cached, calls showAD, builds the
 * PortraitRewardActivity from the started intent and waits until its player is playing. From there
 * tests move the main looper clock to drive playback, tap the action button, and close the ad or
 * go through the exit dialog. Listener events go into one ordered calls list, and tracker requests
 * are awaited on the server. The shadow media player reports 10 s for any video.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.PortraitRewardActivity;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.rewardvideo.RewardVideoAD;
import com.melsaro.sdk.core.rewardvideo.RewardVideoADListener;
import com.melsaro.sdk.thirdParty.jzvideo.Jzvd;
import com.melsaro.sdk.util.ADError;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoADTest {
    // %1$s is the slot, so each test's trackers are told apart; %2$d the creative type.
    private static final String AD = "{\"impid\":\"r-1\",\"creative_type\":%2$d,\"vurl\":\"http://ads.example/video/%1$s.mp4\","
            + "\"duration\":10,\"pre_close\":2,\"title\":\"标题\",\"desc\":\"描述\",\"action\":1,\"link\":\"http://ads.example/landing\","
            + "\"imptk\":[\"http://ads.example/track/%1$s-imp\"],\"clicktk\":[\"http://ads.example/track/%1$s-click\"],"
            + "\"starttk\":[\"http://ads.example/track/%1$s-start\"],\"firsttk\":[\"http://ads.example/track/%1$s-first\"],"
            + "\"midtk\":[\"http://ads.example/track/%1$s-mid\"],\"thirdtk\":[\"http://ads.example/track/%1$s-third\"],"
            + "\"endtk\":[\"http://ads.example/track/%1$s-end\"]}";
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    /**
     * Listener events in arrival order; reward, complete and close are checked by their position.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    /**
     * Set only after show has built the reward activity. Each test runs on a new instance, so this
     * stays null when nothing was shown.
     */
    private ActivityController<PortraitRewardActivity> rewardScreen;

    @Before
    public void setUp() {
        // To the player the video is 10 s long, which matches the ad's duration of 10.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MercuryAD.initSDK(activity, "app-1", "key-1");
    }

    @After
    public void destroyScreen() {
        if (rewardScreen != null) {
            rewardScreen.destroy();
        }
    }

    private RewardVideoAD load(String slot, int creativeType) {
        server.setAds("{\"slots\":{\"" + slot + "\":[" + String.format(AD, slot, creativeType) + "]}}");
        RewardVideoAD ad = new RewardVideoAD(activity, slot, new RewardVideoADListener() {
            public void onADClose() { calls.add("close"); }
            public void onADLoad() { calls.add("load"); }
            public void onADShow() { calls.add("show"); }
            public void onReward() { calls.add("reward"); }
            public void onVideoCached() { calls.add("cached"); }
            public void onVideoComplete() { calls.add("complete"); }
            public void onADExposure() { calls.add("exposure"); }
            public void onADClicked() { calls.add("clicked"); }
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        });
        // Loading runs in the background, and callers wait for "load", "cached" or noAD
        // themselves.
        ad.loadAD();
        return ad;
    }

    // Shows the loaded ad, builds the reward activity it started and waits until its video plays.
    private Activity show(RewardVideoAD ad) {
        // showAD is called only once the video is cached.
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("cached"), 10000));
        ad.showAD();
        // Robolectric records the started activity instead of launching it, so the test builds the
        // activity from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortraitRewardActivity.class.getName(), intent.getComponent().getClassName());
        rewardScreen = Robolectric.buildActivity(PortraitRewardActivity.class, intent).setup();
        Jzvd player = (Jzvd) rewardScreen.get().findViewById(R.id.mvp_arp_video);
        // The player starts itself once its layout timer (a real timer) sees it fully on screen.
        assertTrue(AdServerHarness.waitFor(() -> player.state == Jzvd.STATE_PLAYING, 5000));
        return rewardScreen.get();
    }

    /**
     * Advances the main looper clock by ms, which is how playback time passes in these tests.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadCacheShowRewardAndClose() {
        Activity screen = show(load("reward", 10));
        // "load" comes first, and "show" is logged by the time the activity plays.
        assertEquals("load", calls.get(0));
        assertTrue(calls.contains("show"));

        play(3000);
        assertTrue(calls.contains("exposure"));
        assertTrue(server.awaitRequest("GET http://ads.example/track/reward-imp", 5000));
        assertTrue(server.awaitRequest("GET http://ads.example/track/reward-start", 5000));
        // After 3 s of a 10 s ad the countdown reads 8 and the early close icon is visible.
        assertEquals("8", ((TextView) screen.findViewById(R.id.tv_arp_countdown)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_arp_close_left).getVisibility());
        View action = screen.findViewById(R.id.btn_rsi_action);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_rsi_touch).getVisibility());

        // A tap on the action button, as a DOWN and an UP 50 ms apart.
        long t = SystemClock.uptimeMillis();
        action.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        action.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(calls.contains("clicked"));
        assertTrue(server.awaitRequest("GET http://ads.example/track/reward-click", 5000));
        assertEquals(WebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // 3 s plus 8 s is 11 s, past the 10 s video, so the first, mid, third and end trackers are
        // all expected.
        play(8000);
        for (String tk : new String[]{"first", "mid", "third", "end"}) {
            assertTrue(tk, server.awaitRequest("GET http://ads.example/track/reward-" + tk, 5000));
        }
        // "reward" is logged directly after "complete".
        assertEquals(calls.indexOf("complete") + 1, calls.indexOf("reward"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_rev_end).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_arp_close_left).getVisibility());

        // The close icon in the end view finishes the activity with "close" as the last event.
        screen.findViewById(R.id.iv_arp_close).performClick();
        assertEquals("close", calls.get(calls.size() - 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitDialogKeepWatchingResumesAndQuitCloses() {
        Activity screen = show(load("exit", 10));
        play(3000);
        Jzvd player = (Jzvd) screen.findViewById(R.id.mvp_arp_video);
        View closeLeft = screen.findViewById(R.id.iv_arp_close_left);

        // The early close pauses the player and opens a dialog.
        closeLeft.performClick();
        assertEquals(Jzvd.STATE_PAUSE, player.state);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tv_drb_ensure dismisses the dialog and resumes play without closing.
        dialog.findViewById(R.id.tv_drb_ensure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        assertFalse(calls.contains("close"));

        closeLeft.performClick();
        // tv_drb_cancel closes at once: "close" is the last event and no reward is given.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_drb_cancel).performClick();
        assertEquals("close", calls.get(calls.size() - 1));
        assertFalse(calls.contains("reward"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void secondShowAndWrongCreativeGiveNoAD() {
        RewardVideoAD ad = load("twice", 10);
        // Waits only for "load", not for "cached".
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("load"), 10000));
        ad.showAD();
        // The second showAD on the same ad ends with noAD 300.
        ad.showAD();
        assertEquals("noAD 300", calls.get(calls.size() - 1));

        calls.clear();
        // Creative type 4 is refused for reward video with 211, and onADLoad never fires.
        load("image", 4);
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("noAD 211"), 10000));
        assertFalse(calls.contains("load"));
    }
}
