/*
 * Drives the whole app in one JVM against a local HTTP server. startServer runs once, before
 * Robolectric builds the application, so the server URL and the log property are already set when
 * the SDK starts; stopServer shuts the server down afterwards. The static server field is the
 * state the three methods share, and start reads the requests it records. Each wait polls in 100
 * ms steps and ends in fail, which throws, so a missed step stops the run before the next one.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.eventcollection.internal.hub.EventHub;
import com.syvitia.sdk.eventcollection.internal.hub.EventStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import server.StandInServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * The start command's host (not a test): starts the stand-in server, points the SDK at it, lets
 * Robolectric create the manifest's application as Android would, the main looper running on its
 * own thread, waits until the application logs the SDK's init outcome, launches the launcher
 * activity and, as the game, reports one event that the game's event stream sends.
 * Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartApp {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // Set before the application exists, so the SDK's first request already goes to the port
        // the local server bound.
        System.setProperty("syvitia.server.url", "http://127.0.0.1:" + server.getPort());
        // What "adb shell setprop log.tag.iggsdk.logcat <package>" does on a device: the SDK then
        // writes every log level to logcat, which Robolectric prints.
        ShadowSystemProperties.override("log.tag.iggsdk.logcat", "com.syvitia.android.mobileroyale_cn");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Robolectric has created the application, whose onCreate started the SDK; the main looper
        // runs on its own thread. The first activity takes Robolectric several seconds to build
        // on the main thread, which would hold up the SDK's replies there past their 5 s timeout,
        // so the launcher activity is started once the init outcome is logged.
        for (int i = 0; i < 300 && ShadowLog.getLogsForTag("GlobalApplication").isEmpty(); i++) {
            Thread.sleep(100);
        }
        if (ShadowLog.getLogsForTag("GlobalApplication").isEmpty()) {
            fail("no init outcome within 30 s");
        }
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest, read through the launch intent rather
        // than named here.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final CountDownLatch resumed = new CountDownLatch(1);
        // Posted to the main looper because activities must be built on the main thread, which
        // runs separately in INSTRUMENTATION_TEST mode; the latch tells this thread when setup has
        // finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Robolectric.buildActivity(launcher, launch).setup();
                resumed.countDown();
            }
        });
        // Up to 60 s, to allow for the slow first build of an activity.
        if (!resumed.await(60, TimeUnit.SECONDS)) {
            fail("launcher activity not started");
        }
        // The game reports an event of its own, which its stream sends at the config's interval.
        EventStream game = EventHub.Companion.getInstance().getGameStream();
        if (game == null) {
            fail("event collection not started");
        }
        game.push("game.started", 1, null);
        // Robolectric's clock stands still unless moved: it moves here as time passes on a device.
        for (int i = 0; i < 300 && server.lastRequest("/kinesis/game-events") == null; i++) {
            Thread.sleep(100);
            // Real sleep and clock advance match step for step, so the SDK's threads and its
            // timers see the same 100 ms; 300 steps bound the wait at 30 s.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        if (server.lastRequest("/kinesis/game-events") == null) {
            fail("no game event sent within 30 s");
        }
    }
}
