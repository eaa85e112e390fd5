/*
 * Checks SDK start-up under Robolectric. initSDK stores the media id and key and turns on debug.
 * It also creates the mery_aria.db database, installs CrashHandler as the default
 * uncaught-exception handler, builds two distinct caches, and keeps an app-supplied OAID in memory
 * and in shared preferences. The second test shows that AdConfig.Builder setters write straight
 * into the AdConfigManager singleton, and that initSDK with an empty app id keeps the earlier id
 * but still takes the new key.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.melsaro.sdk.core.config.AdConfig;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.thirdParty.error.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkSetupTest {

    @Test
    public void initSDKSetsUpTheSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A no-op handler goes in first, so the assertSame below passes only if initSDK replaces
        // it with CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // Both caches are cleared beforehand, so the assertNotNull checks show that initSDK builds
        // them rather than finding ones already set.
        GlobalConfig.getInstance().setProxyCache(null);
        GlobalConfig.getInstance().setPreloadCache(null);
        MercuryAD.setDebug(true);
        MercuryAD.setOAID(activity, "oaid-1");
        MercuryAD.initSDK(activity, "app-setup", "key-setup");

        assertEquals("app-setup", AdConfigManager.getInstance().getMediaId());
        assertEquals("key-setup", AdConfigManager.getInstance().getMediaKey());
        assertTrue(MercuryAD.isDebug());
        assertTrue(activity.getDatabasePath("mery_aria.db").exists());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(GlobalConfig.getInstance().getProxyCache());
        assertNotNull(GlobalConfig.getInstance().getPreloadCache());
        assertNotSame(GlobalConfig.getInstance().getProxyCache(), GlobalConfig.getInstance().getPreloadCache());
        // the device has no OAID of its own, so the app's one stays, in memory and stored
        assertEquals("oaid-1", MercuryAD.getOAID());
        assertEquals("oaid-1", activity.getSharedPreferences("mercury_setting_sp", Context.MODE_PRIVATE).getString("meryOaid", ""));
    }

    @Test
    public void emptyAppIdIsRefusedAndBuilderSettersTakeEffect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No build call follows: the setters alone are enough for AdConfigManager to report the
        // new id and the preload flag.
        new AdConfig.Builder(activity).mediaId("app-b").mediaKey("key-b").setDebugMode(false).needPreLoadMaterial(true, 6000);
        assertEquals("app-b", AdConfigManager.getInstance().getMediaId());
        assertTrue(AdConfigManager.getInstance().isNeedPreLoadMaterial());
        // Turns off again the preload flag that the builder switched on.
        MercuryAD.needPreLoadMaterial(false);

        // The empty app id is refused, while the key in the same call is still stored, as the two
        // assertions show.
        MercuryAD.initSDK(activity, "", "key-c");
        assertEquals("app-b", AdConfigManager.getInstance().getMediaId());
        assertEquals("key-c", AdConfigManager.getInstance().getMediaKey());
    }
}
