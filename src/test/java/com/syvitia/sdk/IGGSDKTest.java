/*
 * Robolectric tests of IGGSDK.initialize. They cover the device id chosen for each mix of stored
 * ids, emulator detection and device-id strategy. They also cover the order in which the app
 * config is fetched from the static, dynamic and origin paths before falling back to a cached
 * backup. setUp resets the IGGSDK and IGGAppProfile singletons by reflection and configures the
 * fresh instance, so no device id carries over between tests. Each test runs initialize, waits for
 * the listener's outcome, and then inspects the registered id, what IGGDeviceStorage holds and
 * which paths the server saw.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant.DeviceIdStrategy;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.sdk.utils.common.IGGAppProfile;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * IGGSDK.initialize as the application calls it: device registration on each branch, then the app
 * config chain against the stand-in server. A plain Application keeps GlobalApplication's own
 * start out of these runs.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGSDKTest extends StandInTestBase {

    private static final String STATIC = "/appconf/static/server_config";
    private static final String DYNAMIC = "/appconf/dynamic/server_config";
    private static final String ORIGIN = "/appconf/origin/server_config";

    private Application app;
    private IGGSDK sdk;

    /** The outcome handed to the init listener, held as [config or backup, time]. */
    private static class Outcome extends AtomicReference<Object[]> implements IGGSDK.IGGSDKInitFinishedListener {
        /**
         * Written before set() stores the array, so once get() returns a value the flag is already
         * in its final state for that call.
         */
        volatile boolean failback;

        @Override
        public void onInitialized(IGGAppConfig appConfig, IGGEasternStandardTime serverTime) {
            set(new Object[]{appConfig, serverTime});
        }

        @Override
        public void onFailback(IGGAppConfigBackup appConfigBackup, IGGEasternStandardTime serverTime) {
            failback = true;
            set(new Object[]{appConfigBackup, serverTime});
        }
    }

    /** The stand-in server is the base's; the singletons start afresh, without a device id. */
    @Before
    public void setUp() throws Exception {
        // Nulls the static instance fields so that sharedInstance builds a new object carrying no
        // previous game id or device id.
        clearSingleton(IGGSDK.class);
        clearSingleton(IGGAppProfile.class);
        app = RuntimeEnvironment.getApplication();
        sdk = IGGSDK.sharedInstance();
        sdk.setApplication(app);
        sdk.setGameId("YOUR_GAME_ID");
        sdk.setSecretKey("YOUR_SECRET_KEY");
    }

    /**
     * The class must have a static field named instance; setAccessible lets the test write it
     * whatever its access modifier.
     */
    static void clearSingleton(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private Outcome start() throws InterruptedException {
        // The test waits on this listener through await and returns it holding either a config or
        // a backup.
        Outcome outcome = new Outcome();
        sdk.initialize("server_config", outcome);
        await(outcome);
        return outcome;
    }

    private IGGSDK.IGGDeviceIdInfo register() throws InterruptedException {
        start();
        // A full start must always leave a registered device id behind.
        assertNotNull(sdk.getDeviceRegisterId());
        return sdk.getDeviceRegisterId();
    }

    /** Registers a game on the legacy device-id list that has this advertising id stored. */
    private IGGSDK.IGGDeviceIdInfo registerLegacy(String adid) throws InterruptedException {
        sdk.setGameId("1051029902");
        new IGGDeviceStorage(app).setADID(adid);
        return register();
    }

    private String storedDeviceUID() {
        return new IGGDeviceStorage(app).currentDeviceUID();
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (String line : server.requests()) {
            // Keeps the request target, the second space-separated token, without its query
            // string. For example, "GET /appconf/static/server_config?game_id=YOUR_GAME_ID
            // HTTP/1.1" gives /appconf/static/server_config.
            paths.add(line.split(" ")[1].split("\\?")[0]);
        }
        return paths;
    }

    private void fail(String... paths) {
        for (String path : paths) {
            // A 404 makes initialize treat that address as failed and move on to the next one.
            server.answer(path, 404, null, "");
        }
    }

    // ---- device registration ----

    @Test
    public void realDeviceWithNothingStoredGetsANewUuidAndLoadsTheConfig() throws Exception {
        // With nothing stored on a real device, a UUID is made and saved, the stored device UID
        // becomes the id's JSON, and only the static path is fetched.
        Outcome outcome = start();

        IGGSDK.IGGDeviceIdInfo id = sdk.getDeviceRegisterId();
        assertFalse(id.isEmulator);
        assertNull(id.gaid);
        assertEquals(new IGGDeviceStorage(app).getUUID(), id.uuid);
        assertEquals(id.toJson(), storedDeviceUID());

        assertFalse(outcome.failback);
        IGGAppConfig config = (IGGAppConfig) outcome.get()[0];
        assertEquals("kindly", config.getInformType());
        assertTrue(config.getMetaData().startsWith("{\"flags\":{\"game\":1},\"ec\":{\"v1\":"));
        assertEquals("127.0.0.1", config.getClientIP());
        assertFalse(config.isLocalConfig());
        assertEquals(Long.valueOf(1704067200L), ((IGGEasternStandardTime) outcome.get()[1]).getTimestamp());
        assertEquals(Collections.singletonList(STATIC), paths());
        // Agreement signing takes its inform type from the loaded config.
        assertEquals("kindly", sdk.getAgreementSigning().getInformType());
    }

    @Test
    public void realDeviceReusesAStoredUuid() throws Exception {
        // A stored UUID is reused as it is rather than replaced.
        new IGGDeviceStorage(app).setUUID("stored-uuid");
        IGGSDK.IGGDeviceIdInfo id = register();
        assertEquals("stored-uuid", id.uuid);
        assertFalse(id.isEmulator);
    }

    @Test
    public void realDevicePrefersTheAdvertisingIdOverANewUuid() throws Exception {
        // A stored advertising id wins over making a new UUID: gaid is set, uuid stays null, and
        // the advertising id serves as the guest device id.
        new IGGDeviceStorage(app).setADID("ad-id-1");
        IGGSDK.IGGDeviceIdInfo id = register();
        assertEquals("ad-id-1", id.gaid);
        assertNull(id.uuid);
        assertEquals("ad-id-1", id.toGuestDeviceId());
    }

    @Test
    public void realDeviceConvertsAStoredOldFormatDeviceUid() throws Exception {
        // The old comma-separated key=value form is parsed into uuid and gaid, then written back
        // as JSON.
        new IGGDeviceStorage(app).setDeviceUID("uuid=u-1,gaid=g-1");
        IGGSDK.IGGDeviceIdInfo id = register();
        assertEquals("u-1", id.uuid);
        assertEquals("g-1", id.gaid);
        assertEquals(id.toJson(), storedDeviceUID());
    }

    @Test
    public void validRestoredSessionKeepsItsDeviceUidEvenOnAnEmulator() throws Exception {
        // Setting this update_device_id.tmp flag to false skips the one-time access-key reset that
        // firstStartBlanksTheRestoredAccessKeyOnce checks.
        app.getSharedPreferences("update_device_id.tmp", Context.MODE_PRIVATE).edit()
                .putBoolean("20180511", false).commit();
        IGGSession.quickCreate(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
        new IGGDeviceStorage(app).setDeviceUID("{\"is_emulator\":false,\"uuid\":\"kept\"}");
        // An emulator fingerprint that would otherwise send registration down the emulator path.
        ShadowBuild.setFingerprint("generic/sdk/generic");

        IGGSDK.IGGDeviceIdInfo id = register();
        assertEquals("kept", id.uuid);
        assertFalse(id.isEmulator);
        // No UUID is generated, because the restored device UID is kept as it is.
        assertEquals("", new IGGDeviceStorage(app).getUUID());
    }

    @Test
    public void firstStartBlanksTheRestoredAccessKeyOnce() throws Exception {
        // With no flag stored, the first start invalidates the restored session and writes the
        // flag as false, so the reset happens only once.
        IGGSession.quickCreate(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
        new IGGDeviceStorage(app).setDeviceUID("{\"is_emulator\":false,\"uuid\":\"kept\"}");

        register();
        assertFalse(IGGSession.currentSession.isValid());
        assertFalse(app.getSharedPreferences("update_device_id.tmp", Context.MODE_PRIVATE)
                .getBoolean("20180511", true));
    }

    @Test
    public void emulatorWithStandardStrategyUsesAnEmulatorUuid() throws Exception {
        // An emulator fingerprint under the standard strategy produces an emulator UUID and stores
        // the emulator flag.
        ShadowBuild.setFingerprint("generic/sdk/generic");
        IGGSDK.IGGDeviceIdInfo id = register();
        assertTrue(id.isEmulator);
        assertEquals(new IGGDeviceStorage(app).getUUID(), id.uuid);
        assertTrue(new IGGDeviceStorage(app).getEmulatorFlag());
    }

    @Test
    public void legacyGameOnAnEmulatorTakesTheRealDevicePath() throws Exception {
        // The same fingerprint under a legacy game id isn't treated as an emulator: the
        // advertising id is used and the emulator flag stays false.
        ShadowBuild.setFingerprint("generic/sdk/generic");
        IGGSDK.IGGDeviceIdInfo id = registerLegacy("ad-id-2");
        assertFalse(id.isEmulator);
        assertEquals("ad-id-2", id.gaid);
        assertFalse(new IGGDeviceStorage(app).getEmulatorFlag());
    }

    @Test
    public void legacyGameOnAKapouEmulatorUsesAnEmulatorUuid() throws Exception {
        // A Kapou model counts as an emulator even for a legacy game; it ignores the stored
        // advertising id and uses its UUID as the guest id.
        ShadowBuild.setModel("Kapou A1");
        IGGSDK.IGGDeviceIdInfo id = registerLegacy("ad-id-3");
        assertTrue(id.isEmulator);
        assertNull(id.gaid);
        assertEquals(new IGGDeviceStorage(app).getUUID(), id.toGuestDeviceId());
    }

    // ---- app config chain ----

    @Test
    public void failingCdnAddressesFallBackToTheSndAddress() throws Exception {
        // With the first two addresses returning 404, all three paths are tried in order and the
        // config from the origin path is used.
        fail(STATIC, DYNAMIC);
        Outcome outcome = start();
        assertFalse(outcome.failback);
        assertEquals("kindly", ((IGGAppConfig) outcome.get()[0]).getInformType());
        assertEquals(Arrays.asList(STATIC, DYNAMIC, ORIGIN), paths());
    }

    @Test
    public void aReplyWithoutXIggGoesToTheNextAddress() throws Exception {
        // A 200 reply with this body isn't accepted, so the dynamic path is tried and its config
        // is used.
        server.answer(STATIC, 200, null, "{\"Misc\":{\"rating\":1}}");
        Outcome outcome = start();
        assertFalse(outcome.failback);
        assertEquals(Arrays.asList(STATIC, DYNAMIC), paths());
    }

    @Test
    public void allAddressesFailingGiveTheCachedConfigAsBackup() throws Exception {
        // The first start caches a config, so the failing second start has a backup to hand over.
        start();
        fail(STATIC, DYNAMIC, ORIGIN);

        Outcome outcome = start();
        assertTrue(outcome.failback);
        IGGAppConfigBackup backup = (IGGAppConfigBackup) outcome.get()[0];
        // The backup is the cached config marked as local, without the live reply's client IP,
        // along with a positive backup time stamp.
        assertTrue(backup.appConf.isLocalConfig());
        assertEquals("kindly", backup.appConf.getInformType());
        assertNull(backup.appConf.getClientIP());
        assertTrue(backup.backupsTimeStamp > 0);
        assertEquals("kindly", sdk.getAgreementSigning().getInformType());
    }

    @Test
    public void allAddressesFailingWithNoCacheGiveNoBackup() throws Exception {
        // With nothing cached, onFailback still fires, with a null backup but a server time, and
        // agreement signing falls back to asap.
        fail(STATIC, DYNAMIC, ORIGIN);
        Outcome outcome = start();
        assertTrue(outcome.failback);
        assertNull(outcome.get()[0]);
        assertNotNull(outcome.get()[1]);
        assertEquals("asap", sdk.getAgreementSigning().getInformType());
    }

    // ---- settings ----

    @Test
    public void listedGameIdSwitchesToLegacyAndObserversHearEachChange() {
        final List<String> heard = new ArrayList<>();
        sdk.addValueObservor(new IGGSDKObservior() {
            @Override
            public void SDKValueChanged(String key, String value) {
                heard.add(key + "=" + value);
            }
        });
        // 2000000001 keeps the standard strategy and 1051089911 switches to legacy; setting
        // 2000000001 again doesn't switch back.
        sdk.setGameId("2000000001");
        assertEquals(DeviceIdStrategy.STANDARD, sdk.getDeviceIdStrategy());
        sdk.setGameId("1051089911");
        assertEquals(DeviceIdStrategy.LEGACY, sdk.getDeviceIdStrategy());
        sdk.setGameId("2000000001");
        assertEquals(DeviceIdStrategy.LEGACY, sdk.getDeviceIdStrategy());

        // Observers hear every setGameId call as gameId=value, and the last id is also written
        // where IGGGeTuiPushStorageService reads it.
        assertEquals(Arrays.asList("gameId=2000000001", "gameId=1051089911", "gameId=2000000001"), heard);
        assertEquals("2000000001", new IGGGeTuiPushStorageService(app).getGameId());
    }
}
