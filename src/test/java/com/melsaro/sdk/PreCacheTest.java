package com.melsaro.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.util.DeviceLayoutUtils;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreCacheTest {
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();

    @After
    public void preLoadOff() {
        MercuryAD.needPreLoadMaterial(false);
    }

    @Test
    public void materialsAreFetchedThroughThePreCacheProxyAndZipsUnpacked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.setAds("{\"cache\":[{\"url\":\"http://ads.example/zip/rich.zip\",\"file_type\":\"zip\",\"start_time\":\"0\",\"end_time\":\"0\"},"
                + "{\"url\":\"http://ads.example/video/pre.mp4\",\"file_type\":\"mp4\",\"start_time\":\"0\",\"end_time\":\"0\"}]}");
        GlobalConfig.getInstance().setProxyCache(null);
        GlobalConfig.getInstance().setVideoCache(null);
        MercuryAD.needPreLoadMaterial(true);
        MercuryAD.initSDK(activity, "app-cache", "key-cache");

        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(server.awaitRequest("POST http://ads.example/cache ", 5000));
        assertTrue(server.awaitRequest("GET http://ads.example/zip/rich.zip", 5000));
        assertTrue(server.awaitRequest("GET http://ads.example/video/pre.mp4", 5000));
        File preCache = DeviceLayoutUtils.getPreCacheDir(activity);
        assertTrue(AdServerHarness.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return new File(preCache, "index.html").exists();
        }, 10000));
        assertTrue(AdServerHarness.waitFor(
                () -> GlobalConfig.getInstance().getVideoCache().isCached("http://ads.example/video/pre.mp4"), 10000));
    }
}
