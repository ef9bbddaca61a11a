/*
 * Holds process-wide SDK settings in a lazily created singleton and runs the startup sequence.
 * initialize prepares logging, the app profile, push messaging, service URLs and the event hub,
 * and starts a background advertising-id fetch. It then resolves a device id, and only after that
 * step reports ready through SdkReadyCallback does it load the app configuration and pass the
 * result to the caller's listener. The application must be set first, because device registration
 * reads its shared preferences. The game id should also be set first, since it can switch the
 * device id strategy read during registration.
 */
package com.syvitia.sdk;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant.DeviceIdStrategy;
import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGAppRatingMode;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.internal.hub.EventHub;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.utils.common.IGGAppProfile;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.sdk.utils.common.ServiceUrlBuilder;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.EmulatorDetector;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGSDK {

    private static final String TAG = "IGGSDK";

    /**
     * Created on the first sharedInstance call; the method is synchronized, so concurrent first
     * calls still share one object.
     */
    private static IGGSDK instance;
    /**
     * Plain ArrayList with no synchronization; duplicates are kept, and removal drops only the
     * first matching entry.
     */
    private List<IGGSDKObservior> observers = new ArrayList<IGGSDKObservior>();
    private Application application;
    private String appId;
    private String gameId;
    /**
     * In-memory copy of the id chosen during registration; it stays null until a registration path
     * sets it, and one path sets it from a worker thread.
     */
    private IGGDeviceIdInfo deviceRegisterId;
    @Deprecated
    private String gcmSenderId;
    private String secretKey;
    private String paymentKey;
    private boolean switchHttps;
    /**
     * Starts as STANDARD; setGameId may switch it to LEGACY, and nothing in this class switches it
     * back.
     */
    private DeviceIdStrategy deviceIdStrategy = DeviceIdStrategy.STANDARD;

    private IGGIDC dataCenter;
    private IGGIDC regionalCenter;
    /**
     * The family the game is in.
     * Default is {@link IGGFamily#IGG}.
     */
    private IGGFamily family;
    /**
     * The key for getting access key.
     * Default is same as {@link #secretKey}.
     */
    private String enhancedSecretKey;
    private boolean chinaMainland;
    private boolean useExternalStorage;
    private IGGGameDelegate gameDelegate;

    private SdkVersion version;
    private IGGAppConfig appConfig;
    private boolean umsTransportSecurityEnabled = false;

    /**
     * Overwritten by the argument passed to initialize, even when that argument is null.
     */
    private String primaryServerConfig = "server_config";

    /**
     * A non-null value alone puts the SDK in compliance review mode; setting null leaves it.
     */
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;

    private IGGSDK() {
    }

    public static synchronized IGGSDK sharedInstance() {
        if (instance == null) {
            instance = new IGGSDK();
        }
        return instance;
    }

    /**
     * Subsystems are set up before device registration, and the app config load is chained to the
     * registration callback. The listener therefore always sees a config loaded after a device id
     * was chosen.
     */
    public void initialize(final String serverConfig, final IGGSDKInitFinishedListener listener) {
        LogUtils.init(getApplication());
        IGGAppProfile.sharedInstance().initialize();
        IGGNotificationMessageCenter.sharedInstance().init(getApplication());
        ServiceUrlBuilder.sharedInstance().init();
        EventHub.Companion.getInstance().init();

        primaryServerConfig = serverConfig;

        // Fire-and-forget: the result listener is empty, so neither the returned value nor any
        // error from this fetch is used here.
        prefetchAdvertisingId();
        // onReady may arrive synchronously, on the emulator detector's callback, or on the worker
        // thread started by resolveRealDeviceId. loadAppConfig and the caller's listener run on
        // whichever thread that is.
        startDeviceRegistration(new SdkReadyCallback() {
            @Override
            public void onReady() {
                loadAppConfig(listener);
            }
        });
    }

    private void prefetchAdvertisingId() {
        IGGSDKTask task = new IGGSDKTask();
        task.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
            @Override
            public Object run() throws Exception {
                DeviceUtil.getAdvertisingId(getApplication());
                return null;
            }
        }, new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
            @Override
            public void onResult(IGGException e, Object o) {

            }
        });
    }

    /**
     * On success the loaded config replaces appConfig. On failure the backup's config is stored
     * only when a backup exists; otherwise appConfig keeps its previous value and the listener
     * gets a null backup. Each outcome calls the listener once.
     */
    private void loadAppConfig(final IGGSDKInitFinishedListener listener) {
        new IGGAppConfigService().load(primaryServerConfig, new IGGAppConfigService.AppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGAppConfig appConfig, IGGEasternStandardTime serverTime) {
                IGGSDK.this.appConfig = appConfig;
                listener.onInitialized(appConfig, serverTime);
            }

            @Override
            public void onAppConfigLoadFailed(IGGAppConfigBackup appConfigBackup, IGGEasternStandardTime serverTime,
                                              IGGException e) {
                LogUtils.e(TAG, "onAppConfigLoadFailed:" + e.getCode() + "," + e.getBaseErrorCode());
                if (appConfigBackup != null) {
                    IGGSDK.this.appConfig = appConfigBackup.appConf;
                    listener.onFailback(appConfigBackup, serverTime);
                } else {
                    listener.onFailback(null, serverTime);
                }
            }
        });
    }

    public SdkVersion getVersion() {
        // A new SdkVersion is built on every call, and the field only keeps the latest one.
        version = new SdkVersion(VersionUtil.getIGGSDKVersion());
        return version;
    }

    public void setPrimaryServerConfig(String primaryServerConfig) {
        this.primaryServerConfig = primaryServerConfig;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        // Steps run in order: persist the id for push storage if an application is present, check
        // the legacy list, tell the event hub (again only with an application), then notify
        // observers under the key "gameId".
        this.gameId = gameId;
        if (application != null) {
            new IGGGeTuiPushStorageService(application).setGameId(this.gameId);
        }
        // 使用旧版设备ID策略的游戏ID
        if ("1051029902,1051019902,1051039902,1051049902,1051059902,1051069902,1051079902,1051089902,1051099902,1051109902,1051119902,1051129902,1051139902,1051149902,1051159902,1051169902,1051179902,1051189902,1051199902,1051209902,1051219902,1051019905,1051029905,1051039905,1051049905,1051059905,1051069905,1051079905,1051089905,1051099905,1051109905,1051119905,1051129905,1051139905,1051149905,1051159905,1051169905,1051179905,1051189905,1051089911"
                .contains(gameId)) {
            // Reached when String.contains finds the id text within the comma-joined list above.
            // The switch to LEGACY then holds for the rest of the process.
            LogUtils.i(TAG, "IGGSDKConstant.LO_GAME_IDS.contains(" + gameId + ")");
            deviceIdStrategy = DeviceIdStrategy.LEGACY;
        }
        if (application != null) {
            EventHub.Companion.getInstance().onGameIdChanged(this.gameId);
        }
        notifyValueChanged("gameId", this.gameId);
    }

    public boolean inComplianceReview() {
        return complianceReviewConfiguration != null;
    }

    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration configuration) {
        this.complianceReviewConfiguration = configuration;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    /**
     * Iterates by index and rechecks size each pass, so an observer added by a callback during the
     * loop is also called.
     */
    private void notifyValueChanged(String key, String value) {
        for (int i = 0; i < observers.size(); i++) {
            IGGSDKObservior observior = observers.get(i);
            observior.SDKValueChanged(key, value);
        }
    }

    public void addValueObservor(IGGSDKObservior observior) {
        observers.add(observior);
    }

    public void removeValueObservor(IGGSDKObservior observior) {
        observers.remove(observior);
    }

    public IGGDeviceIdInfo getDeviceRegisterId() {
        return deviceRegisterId;
    }

    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * The enhanced key copies only the first secret key set. For example, setSecretKey("a") then
     * setSecretKey("b") leaves the enhanced key at "a" unless it is set directly.
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        if (getEnhancedSecretKey() == null) {
            setEnhancedSecretKey(secretKey);
        }
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        // appId is replaced by the package name, so a value given to setAppId earlier is lost.
        // Whichever of this method or setGameId runs later is the one that writes the game id to
        // push storage.
        this.application = application;
        if (gameId != null) {
            new IGGGeTuiPushStorageService(application).setGameId(gameId);
        }
        appId = application.getPackageName();
    }

    public void setPushMessageCustomHandle(Context context, boolean handled) {
        IGGNotificationMessageCenter.sharedInstance().getConfig().setCustomHandle(context, handled);
    }

    @Deprecated
    public String getGCMSenderId() {
        return gcmSenderId;
    }

    @Deprecated
    public void setGCMSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setRegionalCenter(IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public IGGFamily getFamily() {
        // A null family falls back to IGG, so callers never get null here.
        if (family == null) {
            return IGGFamily.IGG;
        }
        return family;
    }

    public DeviceIdStrategy getDeviceIdStrategy() {
        return deviceIdStrategy;
    }

    public void setFamily(IGGFamily family) {
        this.family = family;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return umsTransportSecurityEnabled;
    }

    public void setUMSTransportSecurityEnabled(boolean umsTransportSecurityEnabled) {
        this.umsTransportSecurityEnabled = umsTransportSecurityEnabled;
    }

    public IGGAgreementSigning getAgreementSigning() {
        // Before any config has loaded, the signing falls back to the ASAP inform type.
        if (appConfig != null) {
            return new IGGAgreementSigning(appConfig.getInformType());
        }
        return new IGGAgreementSigning(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP());
    }

    public IGGAppRating getAppRating() {
        // Falls back to the Minimized rating mode when no config is loaded or the config has no
        // rating status.
        if (appConfig != null && appConfig.getAppRatingStatus() != null) {
            return new IGGAppRating(appConfig.getAppRatingStatus());
        }
        return new IGGAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Minimized));
    }

    private static final String DEVICE_ID_KEY = "DEVICE_ID";
    /**
     * Preferences file holding the one-time device id migration flag.
     */
    private static final String UPDATE_DEVICE_ID_FILE = "update_device_id.tmp";
    /**
     * Key of that flag; it reads true until written, so the migration block runs only while the
     * key is absent or true.
     */
    private static final String DEVICE_ID_UPDATE_VERSION = "20180511";

    /**
     * Picks the device id and then calls callback.onReady. With a valid restored session, the
     * stored id is converted to JSON format synchronously. Otherwise emulator detection runs
     * first, and its result decides between a UUID-based id and resolveRealDeviceId.
     */
    private void startDeviceRegistration(final SdkReadyCallback callback) {

        // Restores the saved session as current; its validity later selects the branch.
        IGGSession session = IGGSession.restoreAsCurrent();
        // commit writes false synchronously before the key is cleared, so later starts skip this
        // block while the preferences survive.
        if (IGGSDK.sharedInstance().getApplication().getSharedPreferences(UPDATE_DEVICE_ID_FILE, Context.MODE_PRIVATE)
                .getBoolean(DEVICE_ID_UPDATE_VERSION, true)) {
            // 当前sdk版本下，只执行一次， 用户更新设备ID
            IGGSDK.sharedInstance().getApplication().getSharedPreferences(UPDATE_DEVICE_ID_FILE,
                    Context.MODE_PRIVATE).edit().putBoolean(DEVICE_ID_UPDATE_VERSION, false).commit();
            //将已经存入的session里面的access 置空
            session.setAccesskey("");
        }

        final IdsManager idsManager = new IdsManager(application);
        // Ensures a UIID exists before either branch runs; the returned value is not used here.
        idsManager.getOrCreateUIID();

        final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(application);
        if (!session.isValid()) {

            // 判断是否是模拟器
            EmulatorDetector emulatorDetector = EmulatorDetector.with(IGGSDK.sharedInstance().getApplication())
                    .addPackageName("com.bluestacks").setDebug(true);
            // onReady is called from inside this listener, so readiness waits for detection to
            // finish.
            emulatorDetector.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
                @Override
                public void onResult(boolean isEmulator, boolean isKapouEmulator) {
                    LogUtils.i(TAG, "isEmulator:" + isEmulator);
                    LogUtils.i(TAG, "isKapouEmulator:" + isKapouEmulator);
                    if (isEmulator) {
                        if (deviceIdStrategy == DeviceIdStrategy.LEGACY) {
                            LogUtils.i(TAG, "deviceIdStrategy == IGGSDKConstant.DeviceIdStrategy.LEGACY");
                        } else {
                            LogUtils.i(TAG, "deviceIdStrategy != IGGSDKConstant.DeviceIdStrategy.LEGACY");
                        }
                        // Worked cases: LEGACY with a non-Kapou emulator gives false (real-device
                        // path). STANDARD gives true, and LEGACY with a Kapou emulator also gives
                        // true.
                        final boolean isGenerateFromUUID = (deviceIdStrategy == DeviceIdStrategy.LEGACY && !isKapouEmulator) ? false : true;
                        LogUtils.i(TAG, "isGenerateFromUUID:" + isGenerateFromUUID);

                        if (isGenerateFromUUID) {
                            LogUtils.i(TAG, "Emulator-uuid as deviceid");
                            String uuid = idsManager.getOrCreateUUID();
                            // When no UUID is available, nothing is stored and the register id
                            // keeps its prior value, yet onReady still fires below.
                            if (uuid != null) {
                                IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();
                                iggDeviceIdInfo.isEmulator = true;
                                iggDeviceIdInfo.uuid = uuid;
                                setDeviceRegisterId(iggDeviceIdInfo);
                                deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
                                LogUtils.i(TAG, "Emulator-uuid=" + uuid);
                                // The emulator flag is recorded in storage alongside the JSON id.
                                deviceStorage.setEmulatorFlag(true);
                            }
                            callback.onReady();
                        } else {
                            LogUtils.i(TAG, "Emulator-device id as deviceid");
                            resolveRealDeviceId(deviceStorage, callback);
                        }
                    } else {
                        resolveRealDeviceId(deviceStorage, callback);
                    }
                }
            });

        } else {

            //根据之前存储的IGGDeviceStorage的currentDeviceUID 来生成deviceUID，
            String currentDeviceUIDStr = deviceStorage.currentDeviceUID();
            // Converts the stored string, whether JSON or the older key=value form, and writes it
            // back as JSON. After this branch the storage holds the new format.
            IGGDeviceIdInfo iggDeviceIdInfo = IGGUpdateDeviceIdHelper.createNewFormatDeviceId(application, currentDeviceUIDStr);
            //获取新的deviceId 进行存储
            deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
            setDeviceRegisterId(iggDeviceIdInfo);
            callback.onReady();
            // Safe to dereference here because setDeviceRegisterId ran just above on the same
            // thread.
            LogUtils.d(TAG, "IGGSDK.sharedInstance().getDeviceRegisterId():" + IGGSDK.sharedInstance().getDeviceRegisterId().toJson());
            LogUtils.i(TAG, "auto start currentDeviceUID:" + deviceStorage.currentDeviceUID());
        }
    }

    /**
     * Starts a new thread on each call, and onReady runs on that thread. An empty UUID means
     * "derive the id", a non-empty one is used directly, and a null UUID runs neither branch, so
     * the callback is not called.
     */
    private void resolveRealDeviceId(final IGGDeviceStorage deviceStorage, final SdkReadyCallback callback) {
        Thread getAdvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final IdsManager idsManager = new IdsManager(application);
                String uuid = idsManager.getUUID();
                if (uuid != null) {
                    if (uuid.equals("")) {
                        String currentDeviceUIDstr = deviceStorage.currentDeviceUID();
                        // An empty stored string is treated as no saved device id.
                        if (currentDeviceUIDstr.equals("")) {
                            // 没有已存的设备号时 优先选择 gaid，取不到再用 uuid
                            IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();
                            // The advertising id is tried first; the UUID is created only when
                            // that comes back empty.
                            iggDeviceIdInfo.gaid = idsManager.fetchADID();
                            LogUtils.i(TAG, "TextUtils.isEmpty(iggDeviceIdInfo.gaid).");
                            if (TextUtils.isEmpty(iggDeviceIdInfo.gaid))
                                iggDeviceIdInfo.uuid = idsManager.getOrCreateUUID();
                            LogUtils.i(TAG, "TextUtils.isEmpty(iggDeviceIdInfo.gaid) end.");
                            deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
                            setDeviceRegisterId(iggDeviceIdInfo);
                            LogUtils.i(TAG, " first currentDeviceUID:" + deviceStorage.currentDeviceUID());
                        } else {
                            // Reuses the stored id, normalized to the JSON form before saving.
                            IGGDeviceIdInfo iggDeviceIdInfo = IGGUpdateDeviceIdHelper.createNewFormatDeviceId(application, currentDeviceUIDstr);
                            deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
                            setDeviceRegisterId(iggDeviceIdInfo);
                        }
                        callback.onReady();
                        LogUtils.e(TAG, " two currentDeviceUID:" + deviceStorage.currentDeviceUID());
                        LogUtils.e(TAG, "FISRST IGGSDK.sharedInstance().getDeviceRegisterId():" + IGGSDK.sharedInstance().getDeviceRegisterId().toJson());
                    } else {
                        LogUtils.i(TAG, "Not Emulator-uuid=" + uuid);
                        IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();
                        // Only the UUID is set here, so the gaid is left null and isEmulator stays
                        // false.
                        iggDeviceIdInfo.uuid = uuid;
                        // 把uuid存起来
                        setDeviceRegisterId(iggDeviceIdInfo);
                        deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());

                        callback.onReady();
                    }
                }
            }
        });
        getAdvThread.start();
    }

    /**
     * Converts stored device id strings from the key=value format into IGGDeviceIdInfo, passing
     * JSON strings through fromJson.
     */
    public static class IGGUpdateDeviceIdHelper {

        /**
         * Example: "uuid=abc,gaid=" splits into "uuid=abc" and "gaid=". The second piece splits to
         * one part because trailing empty strings are dropped, so it is skipped and gaid stays
         * empty. An advertising id is then fetched, and if that is also empty, uuid is replaced by
         * getOrCreateUUID.
         */
        public static IGGDeviceIdInfo createNewFormatDeviceId(Context context, String oldDeviceIdStr) {
            if (!TextUtils.isEmpty(oldDeviceIdStr)) {
                //判断是否为新格式 新格式为json
                boolean isJsonFormat = true;
                // Any string that parses as a JSONObject counts as the new format; a parse failure
                // marks it as the old one.
                try {
                    new JSONObject(oldDeviceIdStr);
                } catch (JSONException e) {
                    isJsonFormat = false;
                }

                if (!isJsonFormat) {
                    //获取旧格式的数据 (key=value，以逗号分隔)
                    String uuid = "";
                    String gaid = "";
                    String[] keyValueStrs = oldDeviceIdStr.split(",");
                    for (int j = 0; j < keyValueStrs.length; j++) {
                        String[] keyvalues = keyValueStrs[j].split("=");
                        // Only pieces with exactly one "=" are used; "a=b=c" yields three parts
                        // and is ignored.
                        if (keyvalues.length == 2) {
                            String key = keyvalues[0];
                            String value = keyvalues[1];
                            if ("uuid".equals(key)) uuid = value;
                            if ("gaid".equals(key)) gaid = value;
                        }
                    }
                    //gaid 为空时重新获取
                    if (TextUtils.isEmpty(gaid)) {
                        final IdsManager idsManager = new IdsManager(context);
                        gaid = idsManager.fetchADID();
                        //如果还是空 选择 uuid
                        if (TextUtils.isEmpty(gaid))
                            uuid = idsManager.getOrCreateUUID();
                    }
                    IGGDeviceIdInfo newdevice = new IGGDeviceIdInfo();
                    newdevice.gaid = gaid;
                    newdevice.uuid = uuid;
                    LogUtils.i(TAG, "createNewFormatDeviceId:" + newdevice.toGuestDeviceId());
                    return newdevice;
                }
                return IGGDeviceIdInfo.fromJson(oldDeviceIdStr);
            } else {
                LogUtils.i(TAG, "createNewFormatDeviceId:");
                IGGDeviceIdInfo newdevice = new IGGDeviceIdInfo();
                return newdevice;
            }
        }
    }

    /**
     * Device id record. Emulator ids rely on uuid, while real devices prefer gaid; it round-trips
     * through toJson and fromJson for storage.
     */
    public static class IGGDeviceIdInfo {
        /**
         * 模拟器
         */
        public boolean isEmulator = false;
        public String uuid;
        public String gaid;

        /**
         * Same priority as toGuestDeviceId, except a non-emulator with both ids empty returns ""
         * instead of a possibly null uuid. An emulator still returns uuid as is.
         */
        public String toGooglePlusDeviceId() {
            String ret = "";
            if (isEmulator) {
                ret = uuid;
            } else {
                if (!TextUtils.isEmpty(gaid)) {
                    ret = gaid;
                } else if (!TextUtils.isEmpty(uuid)) {
                    ret = uuid;
                }
            }
            return ret;
        }

        /**
         * 返回值优先顺序  模拟器的uuid > 谷歌id > uuid
         */
        public String toGuestDeviceId() {
            String ret = "";
            if (isEmulator) {
                ret = uuid;
                LogUtils.i(TAG, "toGuestDeviceId uuid:" + ret);
            } else {
                if (!TextUtils.isEmpty(gaid)) {
                    ret = gaid;
                    LogUtils.i(TAG, "toGuestDeviceId gaid:" + ret);
                } else {
                    ret = uuid;
                    LogUtils.i(TAG, "toGuestDeviceId uuid:" + ret);
                }
            }
            return ret;
        }

        /**
         * is_emulator is always written, but uuid and gaid only when non-empty. For example, an
         * emulator with uuid "u" gives {"is_emulator":true,"uuid":"u"}, and the missing gaid reads
         * back as null.
         */
        public String toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("is_emulator", isEmulator);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
            if (!TextUtils.isEmpty(uuid)) {
                try {
                    jsonObj.put("uuid", uuid);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            if (!TextUtils.isEmpty(gaid)) {
                try {
                    jsonObj.put("gaid", gaid);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            return jsonObj.toString();
        }

        /**
         * Absent keys keep their defaults. On a parse or type error, the error is logged and the
         * instance is returned with whatever fields were read before the failure.
         */
        public static IGGDeviceIdInfo fromJson(String body) {
            IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();
            try {
                JSONObject jsonObj = new JSONObject(body);
                if (jsonObj.has("is_emulator"))
                    iggDeviceIdInfo.isEmulator = jsonObj.getBoolean("is_emulator");
                if (jsonObj.has("uuid"))
                    iggDeviceIdInfo.uuid = jsonObj.getString("uuid");
                if (jsonObj.has("gaid"))
                    iggDeviceIdInfo.gaid = jsonObj.getString("gaid");
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
            return iggDeviceIdInfo;
        }
    }

    /**
     * Receives the outcome of initialize; exactly one method fires per app config load result.
     */
    public interface IGGSDKInitFinishedListener {
        /**
         * Called on success of setting up IGG SDK.
         *
         * @param appConfig   loaded app configurations.
         * @param serverTime  the server time.
         */
        void onInitialized(IGGAppConfig appConfig, @NonNull IGGEasternStandardTime serverTime);

        /**
         * Called on failure of setting up IGG SDK.
         *
         * @param appConfigBackup  backup of app configurations, or null.
         * @param serverTime       the server time.
         */
        void onFailback(IGGAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime serverTime);
    }

    /**
     * Signals that a device register id step has finished and config loading may start.
     */
    public interface SdkReadyCallback {
        void onReady();
    }

    public class PreferenceKeys {
        public static final String FIRST_START_UP = "FIRST_START_UP";
        public static final String FIRST_LOGIN = "FIRST_LOGIN";
        public static final String APP_CONFIG_NOTIFICATION = "app_config_notification";
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";
    }
}
