/*
 * Checks the SDK's crash path. An uncaught exception on any thread is stored as a CrashEntity
 * before being passed to the app's previous default handler. A later initSDK uploads the stored
 * crash as a "crash" event to the sdkevent endpoint and then deletes the record. The default
 * handler is restored after each test.
 */
package com.melsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.downloads.aria.orm.DbEntity;
import com.melsaro.sdk.thirdParty.error.CrashEntity;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {
    @ClassRule
    public static final AdServerHarness server = new AdServerHarness();
    /**
     * Captured when the instance is created, so the handler installed before this test is restored
     * afterwards.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void sdkCrashIsStoredThenUploadedAndDeletedAtNextSetUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's own handler, which the SDK's CrashHandler passes the crash on to; it may end the
        // process at once, so the crash must be stored by then
        List<Integer> storedWhenPassedOn = new ArrayList<>();
        // Records how many crashes are stored at the moment the SDK hands the crash on, proving
        // storage happens first.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> storedWhenPassedOn.add(DbEntity.findAllData(CrashEntity.class).size()));
        MercuryAD.initSDK(activity, "app-crash", "key-crash");

        // The crash runs on its own thread so the uncaught-exception path runs without failing the
        // test thread; join waits for both handlers.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("sdk failure");
        });
        crashing.start();
        crashing.join();
        assertEquals(Collections.singletonList(1), storedWhenPassedOn);
        List<CrashEntity> stored = DbEntity.findAllData(CrashEntity.class);
        assertTrue(stored.get(0).getStackTrace().contains("java.lang.IllegalStateException: sdk failure"));

        // A no-op handler is installed before the second initSDK so the test does not keep
        // recording.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        MercuryAD.initSDK(activity, "app-crash", "key-crash");
        assertTrue(server.awaitRequest("\"type\":\"crash\"", 5000));
        // The upload is matched by endpoint, by the stored crash time and by the message text.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST http://ads.example/sdkevent ")
                && r.contains("\"time\":\"" + stored.get(0).getTime() + "\"") && r.contains("sdk failure")));
        assertTrue(AdServerHarness.waitFor(() -> DbEntity.findAllData(CrashEntity.class).isEmpty(), 5000));
    }
}
