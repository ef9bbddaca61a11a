/*
 * Robolectric tests showing that the manifest's application, GlobalApplication, sets up the IGGSDK
 * singleton at start, loads and caches the app config, and sends game and SDK events to the
 * kinesis paths. One StandInServer runs for the whole class. Its address is published through the
 * syvitia.server.url property before any test's application starts and is cleared at the end.
 * Start-up work and event sending finish asynchronously, so the tests poll storage, the looper and
 * the server's request log instead of waiting on callbacks.
 */
package com.GALRIVIK.unitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.eventcollection.internal.hub.EventHub;
import com.syvitia.sdk.eventcollection.internal.hub.EventStream;
import com.syvitia.sdk.service.interceptors.LoadCGIFailedInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.util.IGGExcutor;
import com.syvitia.util.LocalStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app start: the manifest's application sets the SDK up and loads the app config. */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        System.setProperty("syvitia.server.url", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("syvitia.server.url");
    }

    @Test
    public void startSetsTheSdkUpAndCachesTheLoadedAppConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's application is the same object GlobalApplication.getInstance returns, and
        // the SDK holds that object too.
        assertSame(app, GlobalApplication.getInstance());
        IGGSDK sdk = IGGSDK.sharedInstance();
        assertSame(app, sdk.getApplication());
        assertEquals("YOUR_GAME_ID", sdk.getGameId());

        LocalStorage cache = new LocalStorage(app, "app_config_file");
        // Polls up to 300 rounds of 20 ms for the cache key, built from the game id and the config
        // name, to appear in app_config_file.
        for (int i = 0; i < 300 && !cache.keyExists("YOUR_GAME_ID_server_config.cache"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cache.keyExists("YOUR_GAME_ID_server_config.cache"));
        // The stored device UID equals the JSON form of the registered id, which shows device
        // registration ran during start-up.
        assertEquals(new IGGDeviceStorage(app).currentDeviceUID(), sdk.getDeviceRegisterId().toJson());
        assertTrue(server.lastRequest("/appconf/static/server_config").startsWith("GET /appconf/static/server_config?game_id=YOUR_GAME_ID"));
    }

    @Test
    public void gameAndSdkEventsReachTheKinesisStandInAndFailedOnesAreSentAgain() throws Exception {
        EventHub hub = EventHub.Companion.getInstance();
        EventStream before = hub.getGameStream();   // another test's app may have started one
        // Waits for a game stream different from any left by an earlier test's application, so the
        // pushes below go to this start's stream.
        for (int i = 0; i < 300 && (hub.getGameStream() == null || hub.getGameStream() == before); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotSame(before, hub.getGameStream());
        // A 500 on the game path makes the first game send fail, which leaves its record to be
        // sent again.
        server.answer("/kinesis/game-events", 500, null, "");

        hub.getGameStream().push("level.up", 4, new JSONObject().put("level", 3));
        // Passing a 503 for a load request through LoadCGIFailedInterceptor is what produces the
        // cgi.load_failed SDK event.
        HTTPRequest request = new HTTPRequest();
        request.setUrl(new URL("http://cgi.igg.example/load"));
        HTTPResponse response = new HTTPResponse();
        response.setCode(503);
        new LoadCGIFailedInterceptor().interceptResponse(request, response);
        JSONArray sdk = send("/kinesis/sdk-events", 1);
        assertEquals("cgi.load_failed", sdk.getJSONObject(0).getString("name"));
        // The failed game POST still counts as the first request to that path.
        assertEquals("level.up", send("/kinesis/game-events", 1).getJSONObject(0).getString("name"));

        server.answer("/kinesis/game-events", 200, null, "{}");
        // After the server recovers, the new push goes out together with the earlier failed record
        // in a single POST: level 3 first, then level 4.
        hub.getGameStream().push("level.up", 4, new JSONObject().put("level", 4));
        JSONArray game = send("/kinesis/game-events", 2);
        assertEquals(2, game.length());
        assertEquals(3, game.getJSONObject(0).getJSONObject("data").getInt("level"));
        assertEquals(4, game.getJSONObject(1).getJSONObject("data").getInt("level"));
    }

    /** Lets the streams' send interval pass until the n-th POST to path, and returns the records it carried. */
    private static JSONArray send(String path, int n) throws Exception {
        // Waits up to five seconds for a marker task queued on the event-collection executor to
        // run before the looper's clock is advanced.
        CountDownLatch taken = new CountDownLatch(1);
        IGGExcutor.EventCollection.instance().execute(taken::countDown);
        assertTrue(taken.await(5, TimeUnit.SECONDS));
        // Idling over 30 seconds of looper time runs any send the streams scheduled on the main
        // looper within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The POST may still be in flight, so the request log is polled for up to ten seconds
        // until n requests to the path appear.
        for (int i = 0; i < 500 && count("POST " + path + " ") < n; i++) {
            Thread.sleep(20);
        }
        assertEquals(n, count("POST " + path + " "));
        // The body follows the blank line that ends the headers and is parsed as the JSON array of
        // records.
        return new JSONArray(server.lastRequest(path).split("\r\n\r\n", 2)[1]);
    }

    /**
     * Counts logged request lines that start with text. Callers end text with a space so that a
     * longer path sharing the prefix isn't counted.
     */
    private static int count(String text) {
        int n = 0;
        for (String line : server.requests()) {
            n += line.startsWith(text) ? 1 : 0;
        }
        return n;
    }
}
