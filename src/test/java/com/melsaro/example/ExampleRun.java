package com.melsaro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melsaro.sdk.AdServerHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Runs ExampleActivity under Robolectric (in the part of Android) against the ad-server stand-in
 * with stubs/adserver/ads.json: mvn -B test -Dtest=ExampleRun -Dad=banner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerHarness server = AdServerHarness.start();
        try {
            server.setAds(new String(Files.readAllBytes(Paths.get("stubs/adserver/ads.json")), StandardCharsets.UTF_8));
            // videos play through the framework's MediaPlayer: 10 s each
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
            Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // 5 s of real time for the network, 15 s of the app's clock
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                // Android's part: start the SDK's screens the app asked for
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    System.out.println("started " + started.getComponent().getClassName());
                    activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get();
                }
            }
            System.out.println("requests the ad server got:");
            server.requests().forEach(System.out::println);
        } finally {
            server.stop();
        }
    }
}
