/*
 * Loads an app config by trying three server addresses in turn, then falling back to a locally
 * cached copy. load claims a single-flight flag and stores the key, format and listener in fields
 * that the chained loaders read. A failure at the static address starts the dynamic loader, a
 * failure there starts the third loader, and a failure there reads the cache and reports on the
 * main thread. A success at any stage notifies observers, caches the config with a timestamp and
 * calls the listener. Both the success and the failure path clear the flag, so the next load can
 * start.
 */
package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.Base64;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.IOUtils;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGAppConfigService {

    /**
     * listener of appconfig loading.
     */
    public interface AppConfigListener {

        /**
         * get successfuly.
         *
         * @param appConfig      IGG App Config
         * @param serviceNowTime now timestamp of service.
         */
        void onAppConfigLoadFinished(IGGAppConfig appConfig, @NonNull IGGEasternStandardTime serviceNowTime);

        /**
         * load failed.
         *
         * @param backup the backup.
         * @param serviceNowTime now timestamp of service.
         * @param e error.
         */
        void onAppConfigLoadFailed(IGGAppConfigBackup backup, @NonNull IGGEasternStandardTime serviceNowTime, @NonNull IGGException e);
    }

    private static String TAG = "IGGAppConfigService";
    private static final String CACHE_TIMESTAMP_KEY = "app_config_cache_timestamp";

    /**
     * Set while a load chain is running. A second load call during that time is dropped with only
     * a warning, and its listener is never called.
     */
    private AtomicBoolean loading;
    /**
     * Listener of the current chain. Each accepted load replaces it, and the loading flag keeps
     * that from happening mid-chain.
     */
    private AppConfigListener listener;
    private LoadAppConfigFormServerRunnable staticAddressLoader;
    private LoadAppConfigFormServerRunnable dynamicAddressLoader;
    private LoadAppConfigFormServerRunnable sndAddressLoader;

    /**
     * Holds both the serialized configs and their save timestamps in the app_config_file store.
     */
    private LocalStorage storage;
    private String configKey;
    private IGGSDKConstant.IGGAppConfigContentFormat contentFormat;

    private IService service;

    public IGGAppConfigService() {
        loading = new AtomicBoolean(false);
        storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "app_config_file");
        service = ProviderRegistry.getRequestServiceProvider().createGeneralService();
    }

    /**
     * Load App Config.
     *
     * @param configKey Configuration ID.
     * @param listener Listener of load result.
     */
    public void load(String configKey, AppConfigListener listener) {
        // Uses the DEFAULT content format.
        load(configKey, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, listener);
    }

    /**
     * Load App Config.
     * It's not recommended to use load(String, IGGAppConfigContentFormat listener).
     *
     * @param configKey Configuration ID.
     * @param contentFormat The content format of returned data.
     * @param listener Listener of load result.
     */
    @Deprecated
    public void load(String configKey, IGGSDKConstant.IGGAppConfigContentFormat contentFormat, AppConfigListener listener) {
        // compareAndSet lets only one caller start a chain. handleLoadSuccess or handleLoadFailure
        // clears the flag again.
        if (!loading.compareAndSet(false, true)) {
            LogUtils.w(TAG, "A load on the unfinished, later again.");
            return;
        }
        LogUtils.logFlow("AppConf", "load:" + configKey);
        this.listener = listener;
        this.configKey = configKey;
        this.contentFormat = contentFormat;
        // Stage one of three. Each later stage starts only from the failure callback of the stage
        // before it.
        loadFromStaticAddress();
    }

    //begin============================== load from static address ==============================
    private void loadFromStaticAddress() {
        LogUtils.logFlow("AppConf", "load StaticAddress");
        // The URL is built from the configKey and contentFormat fields that load set.
        staticAddressLoader = new LoadAppConfigFormServerRunnable(service,
                IGGURLHelper.getAppConfigURL(configKey, contentFormat, IGGSDKConstant.CDNType.STATIC_ADDRESS));

        staticAddressLoader.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConfInfo) {
                LogUtils.logFlow("AppConf", "load StaticAddress succcess.");
                handleLoadSuccess(configKey, appConfInfo);
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {
                LogUtils.logFlow("AppConf", "load StaticAddress Falid:" + e.toString());
                loadFromDynamicAddress();
            }
        });
    }
    //==end============================== load from static address ==============================

    //begin============================== load from dynamic address ==============================
    private void loadFromDynamicAddress() {
        LogUtils.logFlow("AppConf", "load DynamicAddress");
        dynamicAddressLoader = new LoadAppConfigFormServerRunnable(service,
                IGGURLHelper.getAppConfigURL(configKey, contentFormat, IGGSDKConstant.CDNType.DYNAMIC_ADDRESS));

        dynamicAddressLoader.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConfInfo) {
                LogUtils.logFlow("AppConf", "load DynamicAddress succcess.");
                handleLoadSuccess(configKey, appConfInfo);
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + e.toString());
                loadFromSndAddress();
            }
        });
    }
    //==end============================== load from dynamic address ==============================

    //begin============================== load from snd address ==============================
    private void loadFromSndAddress() {
        LogUtils.logFlow("AppConf", "load SNDAddress");
        // The last stage uses the URL variant that takes no CDN type.
        sndAddressLoader = new LoadAppConfigFormServerRunnable(service,
                    IGGURLHelper.getAppConfigURL(configKey, contentFormat));
        sndAddressLoader.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConfInfo) {
                LogUtils.logFlow("AppConf", "load SNDAddress succcess.");
                handleLoadSuccess(configKey, appConfInfo);
            }

            @Override
            public void onAppConfigLoadFail(final IGGException e) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + e.toString());
                // The cache is read on the thread that delivered the failure, before control moves
                // to the main thread.
                final IGGAppConfig localConfig = getLocalConfig(configKey);
                if (localConfig == null) {
                    LogUtils.logFlow("AppConf", "load localAppconf Falid.");
                } else {
                    LogUtils.logFlow("AppConf", "load localAppconf success.");
                }

                // Only the failure report is posted to the main looper. Success callbacks call
                // handleLoadSuccess directly without re-posting.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the listener field as it stands when the posted task runs.
                        handleLoadFailure(listener, localConfig, e);
                    }
                });
            }
        });
    }
    //==end============================== load from snd address ==============================

    //begin============================== backup and save ==============================
    private void saveLocalConfig(String configKey, IGGAppConfig appConfig) {
        // First writes the save time under a key built from configKey. It then stores the
        // Java-serialized config as Base64 under a key that also includes the game ID, so
        // different games and config keys do not overwrite each other.
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oos = null;
        try {
            LogUtils.i(TAG, "saveLocalConfig");

            //Save current time stamp
            storage.writeLong(CACHE_TIMESTAMP_KEY + "_" + configKey, System.currentTimeMillis());

            //Save configuration,Instantiate object of ByteArrayOutputStream
            bo = new ByteArrayOutputStream();
            //Instantiate object of ObjectOutputStream
            oos = new ObjectOutputStream(bo);
            //Convert object of IGGAppConfig to byte stream, and save by ObjectOutputStream
            oos.writeObject(appConfig);
            //Get byte stream, encode Base64 and store it
            String sAppConfig = Base64.encode(bo.toByteArray());
            //Has bound gameId as key
            String key = IGGSDK.sharedInstance().getGameId() + "_" + configKey + ".cache";
            // An IOException during serialization skips this write, but the timestamp written
            // above stays.
            storage.writeString(key, sAppConfig);
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        } finally {
            // Closing the object stream is enough, since the byte array stream holds no system
            // resource.
            IOUtils.closeQuietly(oos);
        }
    }

    /**
     * Returns the cached config for this game and key, with its save time attached, or null when
     * nothing usable is stored.
     */
    private IGGAppConfig getLocalConfig(String configKey) {
        String sAppConfig;
        ObjectInputStream inputStream = null;
        try {

            LogUtils.i(TAG, "getLocalConfig");

            //Has bound gameId as key
            String key = IGGSDK.sharedInstance().getGameId() + "_" + configKey + ".cache";
            sAppConfig = storage.readString(key);

            // When the per-key entry is empty, falls back to an older single-entry key and then
            // blanks it, so that entry is read at most once.
            if (sAppConfig == null || sAppConfig.equals("")) {
                String oldKey = "app_config";
                sAppConfig = storage.readString(oldKey);
                storage.writeString(oldKey, "");
            }

            IGGAppConfig appConfig = null;
            if (sAppConfig != null && !sAppConfig.equals("")) {
                // Reverses saveLocalConfig: the string is Base64-decoded and then deserialized
                // back into an IGGAppConfig.
                byte[] encodedBytes = sAppConfig.getBytes();
                byte[] appConfByte = Base64.decode(encodedBytes);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(appConfByte);
                inputStream = new ObjectInputStream(byteArrayInputStream);
                appConfig = (IGGAppConfig) inputStream.readObject();
            }

            appConfig.setLocalConfig(true);
            // The millisecond value that saveLocalConfig wrote for the same configKey.
            appConfig.setLocalTimestamp(storage.readLong(CACHE_TIMESTAMP_KEY + "_" + configKey));
            //Local configuration carries no client IP or node
            appConfig.setClientIP(null);
            appConfig.setNode(null);
            return appConfig;
        } catch (Exception e) {
        }
        // Every exception in the block above ends here as a null return, including the case where
        // no cached string exists.
        return null;
    }
    //==end============================== backup and save ==============================

    //begin============================== notifiy appconfig ==============================
    protected void handleLoadSuccess(String configKey, IGGAppConfData appConfData) {
        // With no listener, the config is neither announced nor cached, but the loading flag is
        // still cleared.
        if (listener != null) {
            //Log
            logLoadSuccess();
            //Notification
            postConfigNotification(appConfData.appConf);

            //Save the configuration locally
            saveLocalConfig(configKey, appConfData.appConf);

            // serviceTime is null when fromResponse could not read the time from the X-IGG header.
            listener.onAppConfigLoadFinished(appConfData.appConf, appConfData.serviceTime);
        }

        // Cleared last, after the listener returns, so a load started from inside the callback is
        // rejected.
        loading.set(false);
    }

    /**
     * Ends a failed chain. The cached config, if there is one, is delivered as a backup together
     * with the error.
     */
    protected void handleLoadFailure(AppConfigListener listener, final IGGAppConfig appConf, IGGException err) {
        LogUtils.e(TAG, "onAppConfigLoadFromLocal:" + err.getCode() + "," + err.getBaseErrorCode());
        // The load has ended, so a new load may start
        loading.set(false);
        if (listener == null) {
            return;
        }

        // A cached config still counts as a successful load in the business log and is announced
        // to observers like a fresh one.
        if (appConf != null) {
            //Log
            logLoadSuccess();

            IGGAppConfigBackup appConfigBackup = new IGGAppConfigBackup();
            appConfigBackup.appConf = appConf;
            // This config's cache timestamp in milliseconds, as written by saveLocalConfig.
            appConfigBackup.backupsTimeStamp = appConf.getLocalTimestamp();
            //Notification
            postConfigNotification(appConfigBackup.appConf);

            IGGEasternStandardTime serviceTime = new IGGEasternStandardTime();
            // No server time is available on failure, so the device clock is used in seconds, for
            // example 1234567 ms becomes 1234 s.
            serviceTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);

            listener.onAppConfigLoadFailed(appConfigBackup, serviceTime, err);
        } else {
            //Log
            logLoadFailure();

            IGGEasternStandardTime serviceTime = new IGGEasternStandardTime();
            serviceTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);

            // Without a cache, the backup argument is null.
            listener.onAppConfigLoadFailed(null, serviceTime, err);
        }
    }
    //end============================== notifiy appconfig ==============================

    //begin============================== Log ==============================
    private void logLoadSuccess() {
        IGGBusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    private void logLoadFailure() {
        IGGBusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }
    //==end============================== Log ==============================



    private void postConfigNotification(IGGAppConfig appConf) {
        LogUtils.i(TAG, "postAppConfigNotification:" + appConf);
        // Observers registered under the name app_config_notification receive the config object.
        IGGNotification notification = new IGGNotification("app_config_notification", appConf);
        // A failure inside the notification center is logged and does not stop the load from
        // completing.
        try {
            IGGNotificationCenter.sharedInstance().postNotification(notification);
        } catch (Exception e) {
            LogUtils.e(TAG, "Notify appconfig exception.", e);
        }
    }
}
