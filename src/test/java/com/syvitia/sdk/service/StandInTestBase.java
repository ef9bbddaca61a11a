/*
 * Common setup for tests that talk to StandInServer. Each test starts a new server, puts its base
 * URL in the syvitia.server.url system property, and sets the application, game id, secret key and
 * device id on the IGGSDK singleton before any request is made. Teardown stops the server and
 * clears the property. The helpers poll the Robolectric main looper so that callbacks posted there
 * run, and they read back the raw requests the server recorded so tests can check request lines,
 * headers and bodies.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.IGGSDK;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** Starts the stand-in server, points the server setting at it and gives the SDK its ids. */
@Config(application = Application.class)
public abstract class StandInTestBase {

    protected StandInServer server;
    protected String base;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("syvitia.server.url", base);
        // IGGSDK is a singleton shared by every test, so all of these values are set again before
        // each test.
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(RuntimeEnvironment.getApplication());
        sdk.setGameId("1051");
        sdk.setSecretKey("test-secret");
        IGGSDK.IGGDeviceIdInfo device = new IGGSDK.IGGDeviceIdInfo();
        device.uuid = "device-1";
        sdk.setDeviceRegisterId(device);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("syvitia.server.url");
    }

    /** A base URL where nothing listens, so connecting is refused. */
    protected static String refusedBase() throws Exception {
        // Binding port 0 gets a free port. The socket closes when the method returns, so the URL
        // names a port where nothing listens and a connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Runs the main looper until done holds or the time is up. */
    protected static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // done is checked before each pass, and the loop ends either when done holds or at the
        // deadline, without failing; callers assert afterwards. The 5 ms sleep gives worker
        // threads time to move on between idles.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until the callback has delivered its result (on a worker or the main thread). */
    protected static <T> T await(AtomicReference<T> result) throws InterruptedException {
        idleUntil(() -> result.get() != null, 20000);
        // On timeout this fails with "no callback" instead of returning null.
        assertNotNull("no callback", result.get());
        return result.get();
    }

    /** The header lines of the last request the stand-in received for this path. */
    protected Map<String, String> lastHeaders(String path) {
        Map<String, String> headers = new LinkedHashMap<>();
        String[] lines = server.lastRequest(path).split("\r\n\r\n", 2)[0].split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Each line is split at its first colon only, so a value that holds colons stays
            // whole. The value is trimmed, and a later header with the same name replaces an
            // earlier one.
            headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1).trim());
        }
        return headers;
    }

    protected String lastBody(String path) {
        // The body is everything after the first blank line, including any blank lines inside a
        // multipart body.
        return server.lastRequest(path).split("\r\n\r\n", 2)[1];
    }

    /**
     * How many request lines hold this text: "GET /a " for one method, " /a" for any (another test's late
     * request may come in too).
     */
    protected int count(String text) {
        int n = 0;
        for (String line : server.requests()) {
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    protected static Map<String, String> headers(String... nameValues) {
        Map<String, String> headers = new LinkedHashMap<>();
        // The arguments are read as name, value pairs, so nameValues is expected to have an even
        // length.
        for (int i = 0; i < nameValues.length; i += 2) {
            headers.put(nameValues[i], nameValues[i + 1]);
        }
        return headers;
    }
}
