package com.melsaro.sdk.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.AdServerHarness;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.model.AdModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private static final String AD = "{\"code\":200,\"imp\":[{\"impid\":\"d-%1$s\",\"action\":2,"
            + "\"link\":\"http://ads.example/app/%1$s.apk\",\"package_name\":\"com.example.%1$s\","
            + "\"downloadtk\":[\"http://ads.example/track/%1$s-downloadtk\"],"
            + "\"downloadedtk\":[\"http://ads.example/track/%1$s-downloadedtk\"],"
            + "\"installtk\":[\"http://ads.example/track/%1$s-installtk\"],"
            + "\"installedtk\":[\"http://ads.example/track/%1$s-installedtk\"],\"ext\":{\"download_confirm\":%2$d}}]}";
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MercuryAD.initSDK(activity, "app-1", "key-1");
    }

    private AdModel click(String name, int confirm) throws Exception {
        AdModel model = AdModel.buildAdModelsFromJsonObject(activity, new JSONObject(String.format(AD, name, confirm))).get(0);
        new AdController(activity).handleAdClick(new HashMap<String, Integer>(), model, new View(activity));
        return model;
    }

    @Test
    public void clickDownloadsInstallsAndReportsInstalled() throws Exception {
        AdModel model = click("game", 0);
        Robolectric.buildService(AriaDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        assertTrue(server.awaitRequest("game-installtk", 10000));
        assertTrue(server.requests().stream().anyMatch(line -> line.contains("game-downloadtk")));
        assertTrue(server.requests().stream().anyMatch(line -> line.contains("game-downloadedtk")));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> "应用下载成功，点击安装".equals(shadowOf(n).getContentTitle())));
        File apk = new File(DownloadUtils.getDownloadPath(app, model.link));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.advance.supplier.mry.mry_fileprovider/mery_download/" + apk.getName(), install.getData().toString());
        try (Cursor served = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst() && apk.length() > 0);
            assertEquals(apk.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertTrue(server.awaitRequest("game-installedtk", 10000));
    }

    @Test
    public void downloadConfirmAsksBeforeDownloading() throws Exception {
        click("confirm", 1);
        assertNull(shadowOf(app).peekNextStartedService());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertNotNull(shadowOf(app).peekNextStartedService());
    }
}
