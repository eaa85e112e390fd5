/*
 * Tests that the phone-state permission request depends on both the permission-check switch and
 * the Android version. Each step builds a banner ad on the activity and then reads the last
 * permission request the activity recorded.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.melsaro.sdk.core.banner.BannerAD;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.MercuryAD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    /**
     * The SDK level at construction, restored after the test because SDK_INT is changed through
     * reflection.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // The check switch is global, so it is turned off again for later tests.
        MercuryAD.needPermissionCheck(false);
    }

    /** The app makes an ad on its activity: every ad format checks the permission there. */
    private static void adOn(Activity activity) {
        new BannerAD(activity, "perm", null);
    }

    @Test
    public void needPermissionCheckDrivesThePhoneStateRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfigManager.getInstance().setOaId("");

        MercuryAD.needPermissionCheck(true);
        adOn(activity);
        // At Robolectric's default level, turning the check on still asks nothing.
        assertNull("not asked from Android 10 on", shadowOf(activity).getLastRequestedPermission());

        // SDK_INT is forced to 28 for the remaining steps.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        MercuryAD.needPermissionCheck(false);
        adOn(activity);
        // getLastRequestedPermission keeps the latest request, so null here shows that neither ad
        // made so far asked anything.
        assertNull("not asked with the check off", shadowOf(activity).getLastRequestedPermission());

        MercuryAD.needPermissionCheck(true);
        adOn(activity);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
