package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.NetworkAwareAdView;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();

    @Test
    public void clampTimeoutKeeps3000To5000Only() {
        AdHttpClient client = new AdHttpClient();
        // Values inside 3000..5000 are kept; values outside fall back to 5000 rather than to the
        // nearer bound, so 2999 gives 5000.
        assertEquals(3000, client.clampTimeout(3000));
        assertEquals(5000, client.clampTimeout(5000));
        assertEquals(5000, client.clampTimeout(2999));
        assertEquals(5000, client.clampTimeout(5001));
    }

    @Test
    public void checkCreativeTypeAcceptsOnlyTheFormatsTypes() {
        AdController controller = new AdController(Robolectric.buildActivity(Activity.class).setup().get());
        // format code, then the creative types it accepts
        int[][] formats = {{1, 1, 2, 101, 102, 103, 104}, {2, 7, 8, 9, 21, 22, 23}, {3, 5, 6}, {4, 3}, {5, 4, 401}, {6, 10}, {7, 12, 13}};
        List<ADError> errors = new ArrayList<>();
        AdModel model = new AdModel();
        // checkCreativeType returns false for a type the format accepts, and true (after reporting
        // an error) for a mismatch.
        for (int[] format : formats) {
            for (int i = 1; i < format.length; i++) {
                model.creative_type = format[i];
                assertFalse(controller.checkCreativeType(null, model, format[0], errors::add));
            }
            // Type 3 is a mismatch for every format except format 4, which accepts it, so format 4
            // is tested with 4 instead. This yields exactly one 211 error per format.
            model.creative_type = format[0] == 4 ? 4 : 3;
            assertTrue(controller.checkCreativeType(null, model, format[0], errors::add));
        }
        assertEquals(formats.length, errors.size());
        assertTrue(errors.stream().allMatch(e -> e.code == 211));

        // A null model also counts as rejected, with error 204 appended after the seven 211
        // errors.
        assertTrue(controller.checkCreativeType(null, null, 4, errors::add));
        assertEquals(204, errors.get(formats.length).code);
    }

    @Test
    public void badAdResponseGivesNoAdAndAnErrorEvent() {
        // The slot's entry is a number, not an ad object. Loading fails locally with 204, and a
        // 210 error event reaches the server.
        server.setAds("{\"slots\":{\"bad\":[1]}}");
        List<String> calls = new ArrayList<>();
        new NetworkAwareAdView(Robolectric.buildActivity(Activity.class).setup().get(), "bad") {
            @Override
            protected void onAdLoaded(AdModel adModel) {
                calls.add("loaded");
            }

            @Override
            protected void onLoadFailed(ADError error) {
                calls.add("failed " + error.code);
            }
        }.loadAd();

        assertTrue(AdServerHarness.waitFor(() -> !calls.isEmpty(), 10000));
        assertEquals("failed 204", calls.get(0));
        assertTrue(server.awaitRequest("\"code\":210", 5000));
    }
}
