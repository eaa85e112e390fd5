package com.melsaro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad-server stand-in stubs/adserver/AdServer.java in its own process and points this
 * JVM's http proxy at it, so the SDK's http://ads.example/... requests reach it unchanged.
 * As a @ClassRule it runs for the whole test class.
 */
public class AdServerHarness extends ExternalResource {
    /**
     * Created in before() and destroyed in stop(); it is null until before() has run.
     */
    private Process process;
    private Path adsFile;
    /**
     * Filled by the reader thread and copied by requests(); both synchronize on this list.
     */
    private final List<String> requests = new ArrayList<>();

    public static AdServerHarness start() {
        AdServerHarness server = new AdServerHarness();
        server.before();
        return server;
    }

    @Override
    protected void before() {
        try {
            // The file holds "{}" until setAds overwrites it.
            adsFile = Files.createTempFile("ads", ".json");
            Files.write(adsFile, "{}".getBytes(StandardCharsets.UTF_8));
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    new File("stubs/adserver/AdServer.java").getAbsolutePath(), "0", adsFile.toString())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // A one-element array lets the lambda publish the port. The latch makes the write
            // visible to this thread once await returns.
            final String[] port = new String[1];
            final CountDownLatch listening = new CountDownLatch(1);
            final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        // Only the first "listening on " line sets the port. For example,
                        // "listening on 41234" gives "41234". Every later line, including a repeat
                        // of that prefix, is stored as a request.
                        if (port[0] == null && line.startsWith("listening on ")) {
                            port[0] = line.substring("listening on ".length()).trim();
                            listening.countDown();
                        } else {
                            synchronized (requests) {
                                requests.add(line);
                            }
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            // A daemon thread cannot keep the JVM alive. The loop ends with an IOException or end
            // of stream once the child's output closes.
            reader.setDaemon(true);
            reader.start();
            // Kills the child even if the JVM exits without stop() being called.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Waits up to 60 s for the port. On timeout the child is killed and the setup fails,
            // so no proxy properties are set.
            if (!listening.await(60, TimeUnit.SECONDS)) {
                process.destroy();
                throw new IllegalStateException("ad server stand-in did not start");
            }
            // These are JVM-wide system properties and stop() leaves them set.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port[0]);
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the ads file the stand-in reads on each request. */
    public void setAds(String json) {
        try {
            // Replaces the whole file, so the previous ads are gone after each call.
            Files.write(adsFile, json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The lines the stand-in printed so far, one per request: METHOD URL BODY. */
    public List<String> requests() {
        synchronized (requests) {
            // Returns a copy, so callers can stream it while the reader keeps adding lines.
            return new ArrayList<>(requests);
        }
    }

    /** Polls cond, idling the main looper between polls; returns whether it held in time. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        // The deadline is wall-clock time. Each round first runs pending main-looper tasks, so
        // callbacks posted from background threads are delivered before cond is checked. The
        // condition is always checked at least once, even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for a request line containing substring. */
    public boolean awaitRequest(final String substring, long timeoutMs) {
        return waitFor(() -> requests().stream().anyMatch(line -> line.contains(substring)), timeoutMs);
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        // Waits up to 10 s for the child to exit, then deletes the ads file. Errors are swallowed
        // so teardown does not fail the test.
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
            Files.deleteIfExists(adsFile);
        } catch (InterruptedException | IOException ignored) {
        }
    }
}
