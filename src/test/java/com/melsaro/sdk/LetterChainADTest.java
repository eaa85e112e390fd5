/*
 * Tests a letter-chain ad end to end against the local ad server. Each test serves one ad for its
 * own slot, loads it into a plain FrameLayout, shows it, then checks the listener calls, the
 * rendered title and description views and the tracker requests. The calls list gathers every
 * listener event in order, so assertions compare whole sequences. Loading is asynchronous, so
 * tests poll for the first callback before calling showAD. A render failure shows up at load time
 * as onNoAD and leaves nothing to show.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.letter.LetterChainAD;
import com.melsaro.sdk.core.letter.LetterChainADListener;
import com.melsaro.sdk.core.letter.LetterConfig;
import com.melsaro.sdk.util.ADError;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterChainADTest {
    private static final String AD = "{\"impid\":\"l-%1$s\",\"creative_type\":%2$d,\"title\":\"Title %1$s\","
            + "\"desc\":\"Desc %1$s\",\"action\":1,\"link\":\"http://ads.example/landing\","
            + "\"imptk\":[\"http://ads.example/track/%1$s-imp\"],\"clicktk\":[\"http://ads.example/track/%1$s-click\"]}";
    /**
     * One server serves the whole class, and each test uses a distinct slot so its trackers can be
     * told apart.
     */
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    /**
     * Listener events in arrival order, as "received", "exposure", "clicked" or "noAD <code>".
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
     * Serves the standard template for the slot with the given creative type.
     */
    private LetterChainAD letter(String slot, int creativeType) {
        return letter(slot, String.format(AD, slot, creativeType));
    }

    /**
     * Serves exactly the given JSON as the slot's only ad, then builds the ad with a recording
     * listener and attaches the shared container; the caller still has to call loadAD.
     */
    private LetterChainAD letter(String slot, String json) {
        server.setAds("{\"slots\":{\"" + slot + "\":[" + json + "]}}");
        LetterChainAD ad = new LetterChainAD(activity, slot, new LetterChainADListener() {
            public void onADReceived() { calls.add("received"); }
            public void onADExposure() { calls.add("exposure"); }
            public void onADClicked() { calls.add("clicked"); }
            public void onNoAD(ADError error) { calls.add("noAD " + error.code); }
        });
        ad.setADContainer(container);
        return ad;
    }

    /**
     * Blocks up to 10 s for onADReceived before calling showAD, since showing before a load has
     * finished gives noAD 301, as the last test checks.
     */
    private void loadAndShow(LetterChainAD ad) {
        ad.loadAD();
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("received"), 10000));
        ad.showAD();
    }

    /**
     * Converts sp to pixels with the activity's display metrics, which is the unit
     * TextView.getTextSize reports; the asserts allow 0.01 for float rounding.
     */
    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void titleAndDescriptionWithConfigThenClick() {
        LetterChainAD ad = letter("desc", 13);
        // Sizes are given in sp and colors as resource ids; the asserts below expect 20 sp and 10
        // sp and the colors as resolved through the activity.
        ad.setLetterConfig(new LetterConfig.Builder().setTitleTextSize(20).setDescTextSize(10)
                .setTitleTextColor(android.R.color.holo_red_dark).setDescTextColor(android.R.color.holo_blue_dark).build());
        loadAndShow(ad);

        // onADExposure fires once per showAD.
        assertEquals(Arrays.asList("received", "exposure"), calls);
        assertTrue(server.awaitRequest("GET http://ads.example/track/desc-imp", 5000));
        TextView title = container.findViewById(R.id.mery_letter_title);
        TextView desc = container.findViewById(R.id.mery_letter_desc);
        assertEquals("Title desc", title.getText().toString());
        assertEquals("Desc desc", desc.getText().toString());
        assertEquals(sp(20), title.getTextSize(), 0.01f);
        assertEquals(sp(10), desc.getTextSize(), 0.01f);
        assertEquals(activity.getColor(android.R.color.holo_red_dark), title.getCurrentTextColor());
        assertEquals(activity.getColor(android.R.color.holo_blue_dark), desc.getCurrentTextColor());

        // The shown ad is the container's first child. A DOWN and then an UP at the same point, 50
        // ms apart, count as a tap on it.
        View layout = container.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Index 2, because received and exposure were logged first.
        assertEquals("clicked", calls.get(2));
        assertTrue(server.awaitRequest("GET http://ads.example/track/desc-click", 5000));
    }

    @Test
    public void titleOnly() {
        // With creative type 12 only the title is laid out, at the default 14 sp, and no
        // description view exists at all.
        loadAndShow(letter("title", 12));
        assertEquals(Arrays.asList("received", "exposure"), calls);
        TextView title = container.findViewById(R.id.mery_letter_title);
        assertEquals("Title title", title.getText().toString());
        assertEquals(sp(14), title.getTextSize(), 0.01f);
        assertNull(container.findViewById(R.id.mery_letter_desc));
    }

    @Test
    public void adThatFailsToRenderGivesNoADAndNothingToShow() {
        // The template's title for slot "empty" is "Title empty". Replacing it leaves an empty
        // title, which makes the load end in noAD 300 instead of onADReceived.
        LetterChainAD empty = letter("empty", String.format(AD, "empty", 12).replace("Title empty", ""));
        empty.loadAD();
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("noAD 300"), 10000));
        // Nothing was loaded, so showAD adds noAD 301 and puts no view in the container.
        empty.showAD();
        assertEquals(Arrays.asList("noAD 300", "noAD 301"), calls);
        assertEquals(0, container.getChildCount());

        // The log is cleared so the second ad's sequence is checked on its own.
        calls.clear();
        LetterChainAD badColor = letter("color", 13);
        // With this description color the load fails with noAD 104, and showAD again gives noAD
        // 301 with an empty container.
        badColor.setLetterConfig(new LetterConfig.Builder().setDescTextColor(0x7f0fffff).build());
        badColor.loadAD();
        assertTrue(AdServerHarness.waitFor(() -> calls.contains("noAD 104"), 10000));
        badColor.showAD();
        assertEquals(Arrays.asList("noAD 104", "noAD 301"), calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void showADBeforeLoadGivesNoAD301() {
        // showAD runs straight after construction, with no loadAD call.
        letter("early", 12).showAD();
        assertEquals(Arrays.asList("noAD 301"), calls);
        assertEquals(0, container.getChildCount());
    }
}
