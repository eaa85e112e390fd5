package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.interstitial.InterstitialAD;
import com.melsaro.sdk.core.interstitial.InterstitialADListener;
import com.melsaro.sdk.thirdParty.jzvideo.Jzvd;
import com.melsaro.sdk.util.ADError;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialADTest {
    /**
     * %1$s is the slot name, used only in the tracker URLs. The impid is fixed at i-1.
     */
    private static final String IMAGE = "{\"impid\":\"i-1\",\"creative_type\":4,"
            + "\"image\":[\"http://ads.example/img/600x900.png\"],\"action\":1,\"link\":\"http://ads.example/landing\","
            + "\"imptk\":[\"http://ads.example/track/%1$s-imp\"],\"clicktk\":[\"http://ads.example/track/%1$s-click\"]}";
    /**
     * This template has no format specifier, so String.format leaves it unchanged. It has no
     * trackers.
     */
    private static final String VIDEO = "{\"impid\":\"i-2\",\"creative_type\":401,\"vurl\":\"http://ads.example/video/i.mp4\","
            + "\"duration\":10,\"action\":1,\"link\":\"http://ads.example/landing\"}";
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    /**
     * JUnit creates a new instance for each test, so calls starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MercuryAD.initSDK(activity, "app-1", "key-1");
    }

    private InterstitialAD load(String slot, String ad, boolean popup) {
        server.setAds("{\"slots\":{\"" + slot + "\":[" + String.format(ad, slot) + "]}}");
        InterstitialAD interstitial = new InterstitialAD(activity, slot, new InterstitialADListener() {
            public void onADReceive() { calls.add("receive"); }
            public void onADOpened() { calls.add("opened"); }
            public void onADClosed() { calls.add("closed"); }
            public void onADLeftApplication() { calls.add("left"); }
            public void onADExposure() { calls.add("exposure"); }
            public void onADClicked() { calls.add("clicked"); }
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        });
        // true shows the ad in a PopupWindow; false shows it in a Dialog.
        interstitial.isPopupWindow(popup);
        return interstitial;
    }

    private ViewGroup showAndGetContainer(InterstitialAD interstitial) {
        interstitial.loadAD();
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("receive"), 10000));
        // show() is only called after receive, and opened is expected synchronously on return.
        interstitial.show();
        assertTrue(calls.contains("opened"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first child of the dialog's content frame is the ad container.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void imageShowsInDialogWithClickAndClose() {
        ViewGroup container = showAndGetContainer(load("dialog", IMAGE, false));
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("exposure"), 10000));
        ImageView image = (ImageView) container.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertTrue(server.awaitRequest("GET http://ads.example/track/dialog-imp", 5000));

        long t = SystemClock.uptimeMillis();
        // A tap at (30,30) on the image, which is expected to fire clicked, the click tracker and
        // WebViewActivity.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 30, 30, 0));
        assertTrue(calls.contains("clicked"));
        assertTrue(server.awaitRequest("GET http://ads.example/track/dialog-click", 5000));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        container.findViewById(R.id.mery_base_close).performClick();
        assertEquals("closed", calls.get(calls.size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageShowsInPopupWindow() {
        InterstitialAD interstitial = load("popup", IMAGE, true);
        interstitial.loadAD();
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("receive"), 10000));
        interstitial.show();
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("exposure"), 10000));
        assertTrue(calls.contains("opened"));
        // In popup mode no Dialog is created; the window is taken from the application shadow
        // instead.
        assertNull(ShadowDialog.getLatestDialog());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.mery_base_close).performClick();
        assertEquals("closed", calls.get(calls.size() - 1));
        assertFalse(popup.isShowing());
    }

    @Test
    public void videoPlaysWithMuteToggleAtClampedSize() {
        // Every data source reports 10 000 ms, so the player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        InterstitialAD interstitial = load("video", VIDEO, false);
        // Too narrow and too tall: clamped to a third of the screen width and the full height.
        interstitial.setMaxSize(1, 100000);
        ViewGroup container = showAndGetContainer(interstitial);

        // A 720x1280 video that needs no height capping keeps the clamped width.
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals(screen.x / 3, container.getLayoutParams().width);
        // Height follows the 720x1280 aspect from the clamped width. For example, a screen width
        // of 1080 gives 360, then 360 / 720 * 1280 = 640.
        assertEquals((int) ((screen.x / 3 / 720f) * 1280.0), container.getLayoutParams().height);

        Jzvd player = null;
        ImageView volume = null;
        // The player and the mute toggle are found by type; the toggle is the ImageView whose
        // background was created from the volume-on drawable.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof Jzvd) {
                player = (Jzvd) child;
            } else if (child instanceof ImageView && child.getBackground() != null && shadowOf(child.getBackground())
                    .getCreatedFromResId() == R.drawable.mery_ic_express_volume_on) {
                volume = (ImageView) child;
            }
        }
        // The player starts itself once its layout timer (a real timer) sees it on screen; the
        // mute toggle appears when it starts rendering.
        final Jzvd video = player;
        assertTrue(AdServerHarness.waitFor(() -> video.state == Jzvd.STATE_PLAYING, 10000));
        // Advances the app clock 500 ms so the toggle shown on rendering becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, volume.getVisibility());
        // Clicking the toggle swaps its background to the volume-off drawable.
        volume.performClick();
        assertEquals(R.drawable.mery_ic_express_volume_off, shadowOf(volume.getBackground()).getCreatedFromResId());
    }
}
