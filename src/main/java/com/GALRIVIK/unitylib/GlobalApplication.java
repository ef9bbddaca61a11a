/*
 * Keeps the running Application in a static field. When the process starts, it gives the SDK the
 * game id and secret key, then asks the SDK to initialize. Either outcome, a fresh config or the
 * fallback, starts event collection and logs the device id, so collection does not wait on the
 * server answering. The WeChat API object is made lazily on first request and kept for the life of
 * the process.
 */
package com.GALRIVIK.unitylib;

import android.app.Application;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.bean.AWSKinesisStreamConfig;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.eventcollection.internal.hub.EventHub;
import com.syvitia.util.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import kinesis.KinesisStreamService;

/**
 * The game's application: keeps its instance and sets the SDK up when the process starts.
 */
public class GlobalApplication extends Application {

    private static final String TAG = "GlobalApplication";
    private static final String GAME_ID = "YOUR_GAME_ID";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static GlobalApplication instance;
    private IWXAPI weixinAPI;
    private BaseResp resp;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any SDK call, so getInstance() returns this object from here on; before
        // onCreate it returns null.
        instance = this;
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(this);
        sdk.setGameId(GAME_ID);
        sdk.setSecretKey(SECRET_KEY);
        sdk.initialize("server_config", new IGGSDK.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGAppConfig appConfig, IGGEasternStandardTime serverTime) {
                startEventCollection();
                LogUtils.i(TAG, "SDK initialized, device id: " + deviceId() + ", app config: " + appConfig
                        + ", server time: " + serverTime);
            }

            @Override
            public void onFailback(IGGAppConfigBackup appConfigBackup, IGGEasternStandardTime serverTime) {
                startEventCollection();
                // A null backup logs "null" for the config rather than failing on appConf.
                LogUtils.w(TAG, "SDK initialized from the fallback, device id: " + deviceId() + ", app config: "
                        + (appConfigBackup == null ? null : appConfigBackup.appConf) + ", time: " + serverTime);
            }
        });
    }

    /**
     * Starts the event hub's game and SDK streams on the Kinesis transports, made from the stored
     * app config's event-collection settings; without settings nothing is started.
     */
    private static void startEventCollection() {
        EventHub hub = EventHub.Companion.getInstance();
        AWSKinesisStreamConfig config = hub.generateConfig();
        // Without settings neither stream is created and the hub is not initialized.
        if (config == null) {
            LogUtils.i(TAG, "No event collection settings, event collection not started.");
            return;
        }
        // Both streams share one config and differ only by the GAME or SDK type constant.
        KinesisStreamService game = new KinesisStreamService(config, KinesisStreamService.GAME);
        KinesisStreamService sdk = new KinesisStreamService(config, KinesisStreamService.SDK);
        hub.initialize(game, sdk, null);
        LogUtils.i(TAG, "Event collection started: " + game + ", " + sdk);
    }

    /** The WeChat API of this app, made on first use. */
    public synchronized IWXAPI getWeixinAPI() {
        // synchronized keeps two threads calling at once from creating two instances; after the
        // first call the same object is returned.
        if (weixinAPI == null) {
            weixinAPI = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        }
        return weixinAPI;
    }

    /** Keeps the last WeChat response. */
    public void setResp(BaseResp resp) {
        this.resp = resp;
    }

    private static String deviceId() {
        IGGSDK.IGGDeviceIdInfo id = IGGSDK.sharedInstance().getDeviceRegisterId();
        // Null when the SDK has no registered id, which the log lines then print as "null".
        return id == null ? null : id.toJson();
    }
}
