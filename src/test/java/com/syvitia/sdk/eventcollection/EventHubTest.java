/*
 * Drives EventHub end to end under Robolectric. A config posted as the app-config notification is
 * stored by the hub and used to build a game stream and an SDK stream. CGI-failure events enter
 * through LoadCGIFailedInterceptor and land in a per-stream file cache, which is handed to an
 * IStreamService after an interval or on an ID change. Work runs on the EventCollection executor
 * and timers on the main looper, so tests alternate drain() with idling the looper before they
 * read the file cache or the services. setUp resets the singleton by reflection and clears
 * observers, so each test starts from an unconfigured hub.
 */
package com.syvitia.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.eventcollection.internal.EventStreamRegistry;
import com.syvitia.sdk.eventcollection.internal.InternalEventCollector;
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType;
import com.syvitia.sdk.eventcollection.internal.hub.EventHub;
import com.syvitia.sdk.eventcollection.internal.hub.EventStream;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.interceptors.LoadCGIFailedInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.IGGExcutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// A plain Application: the game's own one is not part of this unit.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventHubTest {
    // SDK: at most 2 records cached, sent 5 s after the first; "cgi.ignored" discarded. The listed
    // IGGID "vip" keeps no level at all.
    private static final String CONFIG = "{\"ec\":{\"v1\":{\"streams\":[\"a\",\"b\",\"c\",\"d\"],"
            + "\"global\":{\"edges\":[100,1,30],\"levels\":511},"
            + "\"sdk\":{\"edges\":[2,1,5],\"discarded\":[\"cgi.ignored\"]},"
            + "\"user\":{\"levels\":0},\"vips\":[\"vip\"]}}}";

    /**
     * Records every batch it accepts. When accept is false it refuses the batch, and the cache
     * test uses this to keep records on disk.
     */
    static class Service implements IStreamService {
        /**
         * The list and the flag are touched both by the test thread and by whichever thread calls
         * submit, hence the thread-safe list and the volatile flag.
         */
        final List<String> got = new CopyOnWriteArrayList<>();
        volatile boolean accept = true;

        @Override
        public boolean submit(List<String> records) {
            if (!accept) return false;
            got.addAll(records);
            return true;
        }
    }

    static class Proxy implements IGGEventCollectionCompatProxy {
        /**
         * Volatile so a test can switch the user mid-run, as the vip case does.
         */
        volatile String iggId = "1001";

        @Override
        public String getGameId() {
            return "g1";
        }

        @Override
        public String getIGGID() {
            return iggId;
        }
    }

    private Application app;
    private EventHub hub;
    private final Service game = new Service();
    private final Service sdk = new Service();
    private final Proxy proxy = new Proxy();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IGGSDK.sharedInstance().setApplication(app);
        // Clears the private static instance so getInstance builds a fresh hub. Without this,
        // streams and config from an earlier test would carry over.
        Field instance = EventHub.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops observers registered by a previous hub so the posted config reaches only this one.
        IGGNotificationCenter.sharedInstance().clearObservers("app_config_notification");
        hub = EventHub.Companion.getInstance();
        hub.init();
    }

    private void postConfig(String metaData) {
        IGGAppConfig config = new IGGAppConfig();
        config.setMetaData(metaData);
        config.setClientIP("10.0.0.7");
        // The hub takes its config from this notification. The client IP set here later shows up
        // on the SDK stream.
        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("app_config_notification", config));
    }

    /**
     * Queues a marker task behind everything already on the EventCollection executor and waits up
     * to 5 s for it to run. If the executor runs tasks in order, earlier queued work has then been
     * taken up.
     */
    private static void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        IGGExcutor.EventCollection.instance().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private File cache(String type) {
        // On-disk record cache per stream type, read back one record per line by cached().
        return new File(app.getCacheDir(), "EventCollection/" + type + "/KinesisRecorder/records");
    }

    private List<String> cached(String type) throws Exception {
        // A missing file means nothing is cached and is read as an empty list.
        return cache(type).exists() ? Files.readAllLines(cache(type).toPath()) : java.util.Collections.<String>emptyList();
    }

    /**
     * Feeds a made-up response through the interceptor, which is how CGI-failure events reach the
     * SDK stream. A null body leaves the response without one.
     */
    private static void reportCgi(int code, String body) throws Exception {
        HTTPRequest request = new HTTPRequest();
        request.setUrl(new URL("http://cgi.igg.example/load"));
        HTTPResponse response = new HTTPResponse();
        response.setCode(code);
        if (body != null) {   // the client reads a body on 200 only
            HTTPResponseStringBody responseBody = new HTTPResponseStringBody();
            responseBody.setBodyString(body);
            response.setBody(responseBody);
        }
        new LoadCGIFailedInterceptor().interceptResponse(request, response);
    }

    @Test
    public void configByNotificationIsStoredAndBuildsBothStreams() throws Exception {
        hub.initialize(game, sdk, proxy);
        // Without a config, initialize builds no streams.
        assertNull("no config, no streams", hub.getGameStream());

        postConfig(CONFIG);
        assertEquals(CONFIG, hub.getData());
        // A record left cached by an earlier run goes out with the flush at initialization.
        cache("sdk").getParentFile().mkdirs();
        Files.write(cache("sdk").toPath(), "{\"name\":\"old\"}\n".getBytes());

        // This second initialize has the config, so it builds both streams and flushes the
        // leftover record.
        hub.initialize(game, sdk, proxy);
        EventStream gameStream = hub.getGameStream();
        EventStream sdkStream = EventStreamRegistry.Companion.instance().getEventStream(EventHubClientType.SDK);
        assertNotNull(gameStream);
        assertNotNull(sdkStream);
        assertEquals(EventHubClientType.GAME, gameStream.getType());
        assertEquals("10.0.0.7", sdkStream.getClientIp());
        drain();
        // The one record sent is the old cached one, and the file is empty once the submit
        // succeeds.
        assertEquals(1, sdk.got.size());
        assertEquals(0, cached("sdk").size());
    }

    @Test
    public void internalEventIsFilteredCachedAndSentAtTheInterval() throws Exception {
        postConfig(CONFIG);
        hub.initialize(game, sdk, proxy);
        drain();

        // The 200 response yields no record, and the cgi.ignored name is in the SDK discard list,
        // so of these three reports only the 500 one is cached.
        reportCgi(200, "ok");
        InternalEventCollector.INSTANCE.report("cgi.ignored", new InternalEventCollector.ErrorDetailInfo("500", "x"));
        reportCgi(500, null);
        drain();
        List<String> cached = cached("sdk");
        assertEquals(1, cached.size());
        // Nothing has been sent yet: the SDK edges in CONFIG send 5 s after the first record, and
        // the main looper has not been advanced.
        assertTrue(sdk.got.isEmpty());

        // Advancing the main looper by 5 s fires the send timer, and the drain that follows lets
        // the submit finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        drain();
        assertEquals(cached, sdk.got);
        JSONObject record = new JSONObject(sdk.got.get(0));
        assertEquals("cgi.load_failed", record.getString("name"));
        assertEquals("500", record.getJSONObject("data").getString("code"));
        // A missing body is reported as an empty string.
        assertEquals("", record.getJSONObject("data").getString("body"));
        // igg_id and game_id come from the Proxy when the record is made.
        assertEquals("1001", record.getString("igg_id"));
        assertEquals("g1", record.getString("game_id"));
        assertEquals(0, cached("sdk").size());

        // The listed IGGID gets the "user" levels (none), so its events are dropped.
        proxy.iggId = "vip";
        // A 500 report that would have been cached above leaves the cache empty for this user.
        reportCgi(500, "down");
        drain();
        assertEquals(0, cached("sdk").size());
    }

    @Test
    public void cacheKeepsNewestWithinLimitAndUntilTheServiceTakesThem() throws Exception {
        postConfig(CONFIG);
        hub.initialize(game, sdk, proxy);
        drain();
        // With the service refusing, records stay on disk after the timer fires.
        sdk.accept = false;
        // Three records against a limit of 2: the oldest, 501, is dropped, and 502 and 503 remain
        // in order.
        for (String code : new String[]{"501", "502", "503"}) {
            reportCgi(Integer.parseInt(code), code);
        }
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        drain();
        List<String> cached = cached("sdk");
        assertEquals(2, cached.size());
        assertTrue(cached.get(0).contains("502") && cached.get(1).contains("503"));

        sdk.accept = true;
        // Adding 504 pushes out 502, so the next send delivers 503 then 504.
        reportCgi(504, "504");
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        drain();
        assertEquals(2, sdk.got.size());
        assertTrue(sdk.got.get(0).contains("503") && sdk.got.get(1).contains("504"));
    }

    @Test
    public void idChangesSendWhatTheStreamsCached() throws Exception {
        postConfig(CONFIG);
        hub.initialize(game, sdk, proxy);
        // Sets the game id once to the Proxy's value, so the later call with the same id sends
        // nothing.
        hub.onGameIdChanged("g1");
        drain();
        hub.getGameStream().push("level.up", 4, new JSONObject().put("level", 3));
        reportCgi(500, "down");
        drain();
        // Neither stream sends before its interval, so both services are still empty.
        assertTrue(game.got.isEmpty() && sdk.got.isEmpty());

        // A changed IGGID flushes both streams at once, without waiting for the timer.
        hub.onIggIdChanged("2002");
        drain();
        assertEquals(1, game.got.size());
        assertEquals(1, sdk.got.size());

        hub.getGameStream().push("level.up", 4, null);
        hub.onGameIdChanged("g1");
        drain();
        assertEquals("same game id, nothing sent", 1, game.got.size());
        // Only a different game id flushes the game stream.
        hub.onGameIdChanged("g2");
        drain();
        assertEquals(2, game.got.size());
    }
}
