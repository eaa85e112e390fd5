/*
 * Tests material pre-caching in two ways. The first is a direct rich-media download whose URL list
 * has an empty entry. The second is the preload run at SDK start, which asks the server for a
 * cache list, downloads each file, unpacks the zip into the pre-cache directory and records the
 * video in the preload cache. Both tests reset global caches first and drive the main looper by
 * hand while polling with the harness's waitFor.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.listener.ListLoadListener;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.PreCacheUtil;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreCacheTest {
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();

    @After
    public void preLoadOff() {
        // Preloading is a global switch, so it is turned off after each test.
        MercuryAD.needPreLoadMaterial(false);
    }

    @Test
    public void richMediaWithAnEmptyEntryCompletesOnceTheOthersAreCached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any preload cache left by an earlier test.
        GlobalConfig.getInstance().setPreloadCache(null);
        List<String> calls = new ArrayList<>();
        // The list holds an empty entry and one image URL, and a single complete with no failed is
        // expected.
        PreCacheUtil.downloadRichMedia(activity, new ArrayList<>(Arrays.asList("", "http://ads.example/img/rich/600x300.png")),
                new ListLoadListener() {
                    public void onComplete() { calls.add("complete"); }
                    public void onFailed() { calls.add("failed"); }
                });
        // The 2.5 s fallback stays pending: the main looper runs what is due without moving the clock.
        assertTrue(AdServerHarness.waitFor(() -> {
            // Each poll drains the main looper, so callbacks posted there are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            return !calls.isEmpty();
        }, 10000));
        assertEquals(Arrays.asList("complete"), calls);
    }

    @Test
    public void materialsAreFetchedThroughThePreCacheProxyAndZipsUnpacked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active Wi-Fi connection before the SDK starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Cache list served for the request the SDK makes at start: one zip and one mp4, each with
        // start_time and end_time "0".
        server.setAds("{\"cache\":[{\"url\":\"http://ads.example/zip/rich.zip\",\"file_type\":\"zip\",\"start_time\":\"0\",\"end_time\":\"0\"},"
                + "{\"url\":\"http://ads.example/video/pre.mp4\",\"file_type\":\"mp4\",\"start_time\":\"0\",\"end_time\":\"0\"}]}");
        // Both global caches are cleared so this test's SDK start sets them up again;
        // getPreloadCache is read at the end.
        GlobalConfig.getInstance().setProxyCache(null);
        GlobalConfig.getInstance().setPreloadCache(null);
        // Enabled before initSDK, which starts the preload.
        MercuryAD.needPreLoadMaterial(true);
        MercuryAD.initSDK(activity, "app-cache", "key-cache");

        // Moves the main looper clock 8 s so delayed start-up work runs.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(server.awaitRequest("POST http://ads.example/cache ", 5000));
        assertTrue(server.awaitRequest("GET http://ads.example/zip/rich.zip", 5000));
        assertTrue(server.awaitRequest("GET http://ads.example/video/pre.mp4", 5000));
        File preCache = DeviceLayoutUtils.getPreCacheDir(activity);
        // index.html appearing in the pre-cache directory shows the zip was unpacked; each poll
        // moves the looper 100 ms further.
        assertTrue(AdServerHarness.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return new File(preCache, "index.html").exists();
        }, 10000));
        assertTrue(AdServerHarness.waitFor(
                () -> GlobalConfig.getInstance().getPreloadCache().isCached("http://ads.example/video/pre.mp4"), 10000));
    }
}
