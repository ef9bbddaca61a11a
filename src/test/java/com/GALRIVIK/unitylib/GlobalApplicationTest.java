package com.GALRIVIK.unitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.util.LocalStorage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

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
        assertSame(app, GlobalApplication.getInstance());
        IGGSDK sdk = IGGSDK.sharedInstance();
        assertSame(app, sdk.getApplication());
        assertEquals("YOUR_GAME_ID", sdk.getGameId());

        LocalStorage cache = new LocalStorage(app, "app_config_file");
        for (int i = 0; i < 300 && !cache.keyExists("YOUR_GAME_ID_server_config.cache"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cache.keyExists("YOUR_GAME_ID_server_config.cache"));
        assertEquals(new IGGDeviceStorage(app).currentDeviceUID(), sdk.getDeviceRegisterId().toJson());
        assertTrue(server.lastRequest("/appconf/static/server_config").startsWith("GET /appconf/static/server_config?game_id=YOUR_GAME_ID"));
    }
}
