/*
 * Checks AdController's reporting through the ad server harness. Trackers go out as GET requests
 * with __RESPONSE_TIME__ and __SHOW_TIME__ filled in, and an impression is sent once per model
 * even when reported twice. Ad errors reach the listener and, unless false is passed, a POST to
 * sdkevent that carries the type error and the code.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();

    /**
     * Wraps one URL in a new ArrayList for the AdModel tracker fields.
     */
    private static ArrayList<String> urls(String url) {
        return new ArrayList<>(Collections.singletonList(url));
    }

    @Test
    public void trackersAreSentAsGetsWithTheirMacros() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController controller = new AdController(activity);
        AdModel model = new AdModel();
        model.imptk = urls("http://ads.example/track/imp?resp=__RESPONSE_TIME__&show=__SHOW_TIME__");
        model.starttk = urls("http://ads.example/track/start");
        model.endtk = urls("http://ads.example/track/end");
        List<String> calls = new ArrayList<>();

        // Called twice with the same model: the exposure callback runs both times, yet only one
        // imp GET is sent, as the count below shows.
        controller.reportImpressionAndCall(1234, model, () -> calls.add("exposure"));
        controller.reportImpressionAndCall(1234, model, () -> calls.add("exposure"));
        controller.reportVideoStart(model);
        controller.reportVideoComplete(model);

        assertEquals(2, calls.size());
        // The trailing space ends the URL in the request line, so this matches the whole URL and
        // not just a prefix.
        assertTrue(server.awaitRequest("GET http://ads.example/track/start ", 5000));
        assertTrue(server.awaitRequest("GET http://ads.example/track/end ", 5000));
        // The 1234 passed to reportImpressionAndCall replaces __RESPONSE_TIME__; __SHOW_TIME__
        // becomes a 13-digit number, which the regex below checks.
        assertTrue(server.awaitRequest("GET http://ads.example/track/imp?resp=1234&show=", 5000));
        long imps = server.requests().stream().filter(r -> r.contains("/track/imp")).count();
        assertEquals(1, imps);
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("GET http://ads\\.example/track/imp\\?resp=1234&show=\\d{13} ")));
    }

    @Test
    public void adErrorCallsOnNoADAndPostsTheEvent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ADError> errors = new ArrayList<>();

        AdController.notifyAdError(activity, ADError.parseErr(212), errors::add);

        assertEquals(212, errors.get(0).code);
        assertTrue(server.awaitRequest("POST http://ads.example/sdkevent ", 5000));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST http://ads.example/sdkevent ")
                && r.contains("\"type\":\"error\"") && r.contains("\"code\":212")));

        // With false as the extra argument the listener still gets code 213, but no request
        // containing that code arrives within 1 s.
        AdController.notifyAdError(activity, ADError.parseErr(213), errors::add, false);
        assertEquals(213, errors.get(1).code);
        assertFalse(server.awaitRequest("\"code\":213", 1000));
    }
}
