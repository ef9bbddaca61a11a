/*
 * IGGSession holds one signed-in user's state: login type, id, access key, expiry time, binding
 * flag, third-party id, SSO token and extras. The nested SessionCache persists it in two places:
 * plain fields go to a named LocalStorage, while the access key and SSO token go to an
 * EncryptedStorage keyed by the account id. The static restoreAsCurrent rebuilds a session from
 * storage and replaces the static currentSession; quickCreate writes a new session and then
 * returns that restored copy. verifyIfNeed uses the stored expiry and a once-a-day refresh
 * timestamp to decide whether to report the session as usable, as expired, or to ask the server to
 * re-verify the key. The SessionService-backed requests route a session error to
 * handleSessionExpired, which back-dates the stored expiry and notifies IGGLogin.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.session.SessionService;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenService;
import com.syvitia.sdk.account.storage.EncryptedStorage;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.internal.hub.EventHub;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户会话。
 * 提供对用户认证信息及相关信息的操作。
 */
public class IGGSession {


    public static final String TAG = "IGGSession";

    /**
     * 请求用户会话过期后验证AccessKey完成的回调。
     */
    public static interface IGGVerifyAccessKeyListener {
        /**
         * verifyResult is the JSON text that verifyIfNeed reads for its "iggid" and "lifecycle"
         * keys once isVerified is true and e reports no error.
         */
        public void onComplete(IGGException e, boolean isVerified, String verifyResult);
    }

    public static interface IGGSessionListener {
        /**
         * In every call made by verifyIfNeed, needLogin is false; sessionRestored is true only
         * when the stored expiry time has already passed.
         */
        public void onSessionExpired(IGGException e, boolean sessionRestored, boolean needLogin, IGGSession session);
    }

    public static interface BindResultListener {
        public void onComplete(IGGException e);
    }

    public static interface CheckBoundResultListener {
        public void onComplete(IGGException e, List<String> isBound);
    }

    public static interface IGGBindThirdPartyAccountListener{
        public void onComplete(IGGException e,String operationType,IGGUserBindingProfile iggUserBindingProfile);
    }

    public static interface IGGBindEmailListener{
        public void onBind(IGGException e,boolean newBindFlag,String code);
    }

    public static interface IGGAccountInfoListener{
        public void onComplete(IGGException e,String jsonString);
    }

    public static interface IGGRequestSSOTokenForWebListener {
        public void onComplete(IGGException e ,String ssoToken);
    }

    public static interface IGGRequestAuthCodeForAppListener {
        public void onComplete(IGGException e ,String authCode);
    }

    /**
     * Splits persistence in two: plain fields go to LocalStorage under storageName, while the
     * access key and SSO token go through the shared EncryptedStorage, scoped by setAccountId.
     */
    private static class SessionCache {

        private static final String TAG = "SessionCache";

        /** 名称空间 **/
        public static final String storageName = "igg_login_session";

        /** 最后一次刷新时间 **/
        private static final String lastRefreshTimestampKey = "igg_last_refresh_session_timestamp";

        /** extra前缀名称 **/
        private static final String extraKeyPrefix = "com.syvitia.sdk.account.session.extra.";

        /**
         * Per-instance handle on the same namespace; the refresh timestamp and both dump methods
         * use it.
         */
        private LocalStorage storage;

        /**
         * Static and shared by every SessionCache, and created by the first constructor call.
         * restoreSession is static but relies on it, which works because it constructs an
         * IGGSession (and so a SessionCache) before it first touches tokenStore.
         */
        private static EncryptedStorage tokenStore;

        private SessionCache() {
            storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);

            if (tokenStore == null) {
                // The encryption material is based under the application's cache directory, taken
                // as a URI path.
                final String encryptionKeyBaseDir = IGGSDK.sharedInstance().getApplication().getCacheDir().toURI().getPath();

                tokenStore = new EncryptedStorage(encryptionKeyBaseDir);
            }
        }

        /**
         * Reads a session back from storage. Plaintext credentials written by older storage
         * layouts are migrated or cleared along the way, so the returned object reflects only what
         * is stored now.
         */
        public static IGGSession restoreSession() {

            LocalStorage storage = new LocalStorage(
                    IGGSDK.sharedInstance().getApplication(), storageName);

            IGGLoginType loginType;
            try {
                // An unknown enum name falls back to NONE, and isValid then reports the session as
                // unusable.
                loginType = IGGLoginType.valueOf(storage.readString("loginType"));
            } catch (IllegalArgumentException e) {
                loginType = IGGLoginType.NONE;
            }

            IGGSession session = new IGGSession();

            // NOTE: The following must be read from LocalStorage
            session.loginType = loginType;
            session.iggId = storage.readString("IGGId");
            session.hasBind = storage.readBoolean("hasBind");

            // Any stored plaintext third-party key is blanked, and the in-memory value is always
            // set to empty, so it never survives a restore.
            String accessKeyMigrationString = storage.readString("thirdPlatformAccessKey");
            if (!TextUtils.isEmpty(accessKeyMigrationString)) {
                storage.writeString("thirdPlatformAccessKey","");
            }
            session.thirdPlatformAccessKey = "";
            session.thirdPlatformId = storage.readString("thirdPlatformId");

            // The account id must be set before migrating or loading, so the credentials are read
            // and written under this session's id.
            tokenStore.setAccountId(session.iggId);

            // A plaintext access key left in LocalStorage is moved into encrypted storage and then
            // blanked, so this migration happens at most once per stored key.
            String accessKeyToMigrate = storage.readString("accesskey");
            if (!TextUtils.isEmpty(accessKeyToMigrate)) {
                EncryptedStorage.Credentials credentialToMigrate = new EncryptedStorage.Credentials();
                credentialToMigrate.accessKey = accessKeyToMigrate;

                tokenStore.saveCredentials(credentialToMigrate);
                storage.writeString("accesskey", "");
            }

            // If nothing is stored, accesskey and ssoToken are left unset on the new object.
            EncryptedStorage.Credentials credentials = tokenStore.load();
            if (null != credentials) {
                session.accesskey = credentials.accessKey;
                if(!TextUtils.isEmpty(credentials.ssoToken)){
                    session.ssoToken = IGGSSOToken.createFormPersistenceJson(credentials.ssoToken);
                }
            }

            LogUtils.d(TAG,"read local storage UTC Time:"+storage.readString("timetoverify"));
            // The expiry is stored as a UTC string and converted here to a local-time string,
            // which verifyIfNeed and isSessionExpired parse with TIME_FORMAT_LOCAL.
            if (!storage.readString("timetoverify").equals("")) {
                session.timeToVerify = DeviceUtil.UTCTimeToLocal(storage.readString("timetoverify"));
            } else {
                session.timeToVerify = "";
            }

            LogUtils.d(TAG, "restoreAsCurrent=>loginType: " + loginType.name()
                    + "|IGGId: " + session.iggId
                    + "|accesskey: " + maskSecret(session.accesskey)
                    + "|hasBind: " + session.hasBind
                    + "|timeToVerify(local):" + session.timeToVerify
                    + "|thirdPlatformAccessKey:" + maskSecret(session.thirdPlatformAccessKey)
                    + "|thirdPlatformId:" + session.thirdPlatformId);

            return session;
        }

        /**
         * The plain fields are grouped in one LocalStorage transaction between start and end; the
         * access key is deliberately not among them and goes to encrypted storage afterwards.
         */
        public void saveSession(IGGSession session) {
            LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);
            LocalStorage.Transaction transaction = storage.getTransaction();

            transaction.start();
            transaction.writeString("timetoverify", session.timeToVerify);
            transaction.writeBoolean("hasBind", session.hasBind);
            transaction.writeString("loginType", session.loginType.name());
            transaction.writeString("IGGId", session.iggId);
            transaction.writeString("thirdPlatformId", session.thirdPlatformId);

            Map<String,String> extras = session.getExtra();
            if(extras != null && extras.size() > 0){
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    // Each extra is stored as extraKeyPrefix plus its key; dumpExtra strips the
                    // same prefix back off.
                    transaction.writeString(extraKeyPrefix + entry.getKey(), entry.getValue());
                }
            }
            transaction.end();

            // The account id is switched before saving credentials, so they are filed under the id
            // just written.
            tokenStore.setAccountId(session.iggId);

            savePersistentToken(session);
        }

        /**
         * An absent or already invalid SSO token is not copied into the credentials object written
         * here.
         */
        private void savePersistentToken(IGGSession session) {
            EncryptedStorage.Credentials credentials = new EncryptedStorage.Credentials();
            credentials.accessKey = session.accesskey;
            if(session.ssoToken != null && session.ssoToken.isValid()){
                credentials.ssoToken = session.ssoToken.toPersistenceJson();
            }

            tokenStore.saveCredentials(credentials);
        }

        /**
         * Epoch milliseconds of the last server re-verification, used by verifyIfNeed to allow at
         * most one refresh per 24 hours.
         */
        private void setLastRefreshTimestamp(long newTimestamp) {
            storage.writeLong(lastRefreshTimestampKey, newTimestamp);
        }

        private long getLastRefreshTimestamp() {
            return storage.readLong(lastRefreshTimestampKey);
        }

        /**
         * Lists only prefixed keys, without the prefix; for example, extraKeyPrefix + "channel" is
         * logged as "channel". A null value is logged at error level.
         */
        public synchronized void dumpExtra() {
            LogUtils.i(TAG, "dumpExtra start");
            for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
                if (entry.getKey().startsWith(extraKeyPrefix)) {
                    final String newKey = entry
                            .getKey()
                            .substring(extraKeyPrefix.length(),
                                    entry.getKey().length());
                    if (entry.getValue() != null) {
                        LogUtils.i(TAG,
                                String.format("%s:%s", newKey, entry
                                        .getValue().toString()));
                    } else {
                        LogUtils.e(TAG, String.format("%s:null", newKey));
                    }
                }
            }
            LogUtils.i(TAG, "dumpExtra end");
        }

        /**
         * Logs every key in the namespace, including the refresh timestamp and extras.
         */
        public void dumpAll() {
            for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
                LogUtils.i(TAG,
                        String.format("%s:%s", entry.getKey(), entry.getValue()
                                .toString()));
            }
        }
    }

    /**
     * The format of timeToVerify once restoreSession has converted it to local time; Locale.US
     * keeps the digits fixed whatever the device locale.
     */
    private static final String TIME_FORMAT_LOCAL = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each IGGSession creates its own SessionCache, but all of them write to the same namespace
     * and the same static tokenStore.
     */
    private SessionCache cache;

    private IGGLoginType loginType;

    private String iggId;

    /** 授权码 **/
    private String accesskey;

    /** 授权码的过期时间 **/
    private String timeToVerify;

    /** igg帐号保存状态 **/
    private boolean hasBind;

    /** 授权的第三方平台Id **/
    private String thirdPlatformId;

    /** 授权的第三方平台用户授权码access key **/
    private String thirdPlatformAccessKey;

    /**
     * Kept in memory and reused by requestSSOTokenForWeb while valid; savePersistentToken persists
     * it only while it is valid.
     */
    private IGGSSOToken ssoToken;

    /** 扩展参数 **/
    private Map<String,String> extras = null;

    /**
     * Performs the network calls; each wrapper below passes it this session's access key.
     */
    private SessionService accountRequester;

    /** 日志中不输出密钥原文 **/
    private static String maskSecret(String secret) {
        return TextUtils.isEmpty(secret) ? "" : "***";
    }

    /**
     * The setters turn null strings into "". timeToVerify arrives as epoch milliseconds in a
     * string and is converted to UTC before saving, while "" is stored unchanged. The object built
     * here is not returned: it is written to storage, then restoreAsCurrent reads it back. As a
     * result, currentSession is replaced and the returned thirdPlatformAccessKey is always empty.
     */
    public static IGGSession quickCreate(IGGLoginType loginType, String iggId,
                                         String accesskey, boolean hasBind, String timeToVerify,
                                         String thirdPlatformAccessKey, String thirdPlatformId) {

        IGGSession session = new IGGSession();
        session.setLoginType(loginType);
        session.setIGGId(iggId);
        session.setHasBind(hasBind);
        session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        session.setThirdPlatformId(thirdPlatformId);
        session.setAccesskey(accesskey);
        if(!timeToVerify.equals("")) {
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        }
        session.setTimeToVerify(timeToVerify);

        LogUtils.d(TAG, "quickCreate => loginType: " + loginType.name()
                + "|IGGId: " + iggId
                + "|accesskey: " + maskSecret(accesskey)
                + "|hasBind: " + hasBind
                + "|timeToVerify(UTC):" + timeToVerify
                + "|thirdPlatformAccessKey:" + maskSecret(session.thirdPlatformAccessKey)
                + "|thirdPlatformId:" + session.thirdPlatformId);

        session.storeToCache();

        return restoreAsCurrent();
    }


    /**
     * Unlike quickCreate, this only fills a detached object. It does not normalize nulls, convert
     * timeToVerify, notify EventHub, write to storage or touch currentSession.
     */
    public static IGGSession generateSession(IGGLoginType loginType, String iggId,
                                             String accesskey, boolean hasBind, String timeToVerify,
                                             String thirdPlatformAccessKey, String thirdPlatformId){
        IGGSession iggSession = new IGGSession();
        iggSession.loginType = loginType;
        iggSession.iggId = iggId;
        iggSession.accesskey = accesskey;
        iggSession.hasBind = hasBind;
        iggSession.timeToVerify = timeToVerify;
        iggSession.thirdPlatformAccessKey = thirdPlatformAccessKey;
        iggSession.thirdPlatformId = thirdPlatformId;
        return iggSession;
    }

    /**
     * 常规操作过程中检测到用户会话不可用时调用此方法。
     * 将使本地缓存的会话过期，发送会话失效通知并返回null。
     */
    public static IGGSession invalidateCurrentSession() {

        // Observers are notified before the stored expiry is back-dated.
        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("session_has_been_invalid"));

        LogUtils.d(TAG, "invalidateCurrentSession");

        // expire the cached session
        expireSessionCache();
        // expireSessionCache has just set currentSession through restoreAsCurrent; it is cleared
        // here afterwards, so this always returns null.
        currentSession = null;
        return currentSession;
    }

    /**
     * Marks the stored session as expired without deleting it, so id and key stay available while
     * verifyIfNeed takes its expired branch.
     */
    private static void expireSessionCache() {

        // Two days in milliseconds is 2 × 86,400,000 = 172,800,000, so the new expiry always lies
        // in the past.
        long expireTime = new Date().getTime() - (long) (60 * 60 * 24 * 1000 * 2);
        LogUtils.e(TAG,"expireTime:" + expireTime + " " + DeviceUtil.timestampToUTC("" + expireTime));

        // The session is read back from storage rather than using an in-memory object, so only the
        // expiry changes and the other stored fields are rewritten as they were.
        IGGSession session = restoreAsCurrent();
        LogUtils.e(TAG, "session.getTimeToVerify(): " + session.getTimeToVerify());
        if (!TextUtils.isEmpty("" + expireTime)) {
            session.setTimeToVerify(DeviceUtil.timestampToUTC("" + expireTime));
            session.storeToCache();
        }

    }

    /**
     * 获取当前工作的会话。
     * 不保证返回的会话是否可用。
     * 若之前已经通过注册认证建立了会话，则返回该会话。
     */
    public static IGGSession currentSession;

    /**
     * 若本地存储存在将返回本地存储的会话否则创建并返回一个新的无效会话，且此新会话不存在本地存储中。
     */
    public static IGGSession restoreAsCurrent() {
        currentSession = SessionCache.restoreSession();
        return currentSession;
    }

    /**
     * Building the cache here is also what first creates the shared tokenStore.
     */
    private IGGSession() {
        cache = new SessionCache();
        accountRequester = new SessionService();
    }

    /**
     * 验证会话是否可以，如果根据授权码的生命周期判断会话不可用，且本地仍然存储了足够生命周期的授权码。将会尝试使用服务器刷新已验证的授权码。
     *
     * 1.当前会话有效性判断
     * 1.1.无效：在回调中返回noneException且无需登录
     * 2.是否过期判断
     * 2.1.本地验证时间未过期：在回调中返回noneException不登录
     * 2.2.本地验证时间已过期：在回调中返回过期异常且需要登录
     * 3.登录时间刷新判断
     * 3.1.最后一次刷新时间与当前时间相差小于一天：在回调中返回noneException不登录
     * 3.2.最后一次刷新时间与当前时间相差不小于一天：进行刷新
     *
     * @param listener
     */
    public void verifyIfNeed(final IGGSessionListener listener) {

        // Works on a freshly restored session rather than this object; this object supplies only
        // the refresh-timestamp cache, which shares the same namespace.
        final IGGSession session = restoreAsCurrent();

        if (session.isValid() == false) { // no previous session available

            listener.onSessionExpired(IGGException.noneException(), false, false, session);
        } else {
            // previous session available
            LogUtils.i(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();
            String timeToVerify = session.getTimeToVerify();
            final String accessKey = session.getAccesskey();

            // "1" means a server re-verification is needed; every branch that leaves it at "0" has
            // already called the listener.
            String nextVerifyFlag = "0"; // 表示是否需要去请求verifyAccessToken

            try {
                if (!timeToVerify.equals("")) {

                    Date currentTime = new Date();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT_LOCAL, Locale.US);

                    // The stored UTC value was converted to local time on restore, so it is parsed
                    // here in local time to match new Date().
                    Date requestTime = simpleDateFormat.parse(timeToVerify);

                    LogUtils.i(TAG, currentTime.getTime()+"=>"+requestTime.getTime());
                    LogUtils.i(TAG, simpleDateFormat.format(currentTime)+"=>"+timeToVerify);

                    // 当前时间大于等于验证时间，需要登录
                    if (currentTime.getTime() >= requestTime.getTime()) {

                        LogUtils.i(TAG, "The current time is greater than the period of time");

                        listener.onSessionExpired(IGGException.exception(
                                "111906",
                                "10").underlyingException(
                                        IGGException.exception("7000")), true, false, session);

                    } else { // 当前时间小于验证时间

                        // 取得最后一次更新的时间
                        long lastRefreshTimestamp = cache.getLastRefreshTimestamp();

                        long currentDate = currentTime.getTime();

                        // 当前时间与最后一次刷新时间相差达到一天，则进行刷新操作
                        if (currentDate - lastRefreshTimestamp >= 60 * 60 * 24 * 1000) {

                            LogUtils.i(TAG, "The current time period of time of less than One hour away");

                            // The timestamp is written before the request is sent, so a failed
                            // verification still delays the next attempt by a day.
                            cache.setLastRefreshTimestamp(currentDate);

                            nextVerifyFlag = "1";
                        } else {

                            LogUtils.i(TAG, "Local seesion normal, not expired");

                            listener.onSessionExpired(IGGException.noneException(), false, false, session);
                        }
                    }

                } else {

                    // 当前session不为空，需要刷新
                    if (!accessKey.equals("")) {

                        LogUtils.i(TAG, "Local effective time is empty, Session accessKey is not empty");

                        nextVerifyFlag = "1";

                    } else {

                        LogUtils.i(TAG, "No Local seesion");

                        listener.onSessionExpired(IGGException.noneException(), false, false, session);
                    }
                }

                if (nextVerifyFlag.equals("1")) {

                    // 访问服务器,尝试刷新AccessToken
                    requestVerifyAccessKey(new IGGVerifyAccessKeyListener() {
                        @Override
                        public void onComplete(IGGException e, boolean isVerified, String verifyResult) {
                            // Only a verified result with no error counts; a network failure or a
                            // rejected key falls through to the else branch with e passed on.
                            if (e.isOccurred() == false && isVerified) {

                                try {
                                    // if verified,keep Login
                                    JSONObject jsonObject = new JSONObject(verifyResult);

                                    String iggid = jsonObject.getString("iggid");

                                    long lifecycle = jsonObject.getLong("lifecycle");

                                    long currentTimeMillis = System.currentTimeMillis();

                                    // lifecycle is in seconds; for example, 3600 gives now +
                                    // 3,600,000 ms. quickCreate converts this to UTC, saves it and
                                    // restores it.
                                    long expireTimestamp = currentTimeMillis + (lifecycle * 1000);

                                    // This writes storage and replaces currentSession; the other
                                    // fields are carried over from the restored session.
                                    IGGSession newSession = IGGSession.quickCreate(
                                            session.loginType,
                                            iggid,accessKey,session.hasBind,
                                            expireTimestamp + "",
                                            session.thirdPlatformAccessKey,
                                            session.thirdPlatformId);

                                    LogUtils.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                    session.dumpToLogCat();
                                    listener.onSessionExpired(IGGException.noneException(), false, false, newSession);

                                } catch (JSONException jsonException) {
                                    LogUtils.e(TAG, "", jsonException);
                                    // A missing "iggid" or "lifecycle", or malformed JSON, is
                                    // reported with the old session and no new expiry.
                                    listener.onSessionExpired(IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001")), false, false, session);
                                }
                            } else {
                                // 由于网络不能连接，accesskey不能校验
                                LogUtils.e(TAG," Because the network can not connect, accesskey could not be verified");
                                listener.onSessionExpired(e,false,false,session);
                            }
                        }
                    });
                }

            } catch (ParseException e1) {
                LogUtils.e(TAG, "", e1);
            }

        }
    }

    /**
     * 判断当前会话是否可用。
     *
     * @return true - 可用;false - 不可用。
     */
    public boolean isValid() {

        boolean acceptable = false;

        LogUtils.i(TAG, "In isAcceptable");

        if (loginType == IGGLoginType.NONE) {
            acceptable = false;
        } else {
            acceptable = !accesskey.equals("");
        }

        if (acceptable) {

            LogUtils.i(TAG, "Session is valid");
        } else {
            LogUtils.w(TAG, "Session is invalid");
        }

        LogUtils.i(TAG, "Out isAcceptable");

        return acceptable;
    }

    /**
     * 判断当前会话授权是否过期。
     *
     * @return true - 过期;false - 还未过期。
     */
    public boolean isSessionExpired() {

        try {

            String timeToVerify = getTimeToVerify();
            if (!TextUtils.equals("", timeToVerify)) {
                Date currentTime = new Date();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT_LOCAL, Locale.US);

                Date requestTime = simpleDateFormat.parse(timeToVerify);
                if (currentTime.getTime() >= requestTime.getTime()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return false;
    }

    /**
     * 获取当前用户的账号信息
     *
     * @param listener
     */
    public void requestAccountInfo(final IGGAccountInfoListener listener){
        // If SessionService reports a session error, handleSessionExpired runs, and this method
        // never forwards anything to the caller's listener.
        accountRequester.getAccountInfo(accesskey, new SessionService.AccountInfoListener() {
            @Override
            public void onComplete(IGGException e, String jsonString) {
                listener.onComplete(e,jsonString);
            }

            @Override
            public void onSessionError(int errorId) {
               handleSessionExpired();
            }
        });
    }


    /**
     * 在当前认证会话下请求验证授权码。
     * <p>
     * 由于授权码具有生命周期,当接近失效时可使用此方法重新获得新的授权码和生命周期。
     * </p>
     *
     * @param listener
     */
    public void requestVerifyAccessKey(final IGGVerifyAccessKeyListener listener) {

        accountRequester.verifyAccessToken(accesskey, new SessionService.VerifyAccessTokenListener() {
            @Override
            public void onComplete(IGGException e, boolean isVerified, String verifyResult) {
                listener.onComplete(e, isVerified, verifyResult);
            }

            @Override
            public void onSessionError(int errorId) {
                // errorId is ignored; every session error is treated as an expiry.
                handleSessionExpired();
            }

        });
    }

    /**
     * 获取当前用户绑定资料
     *
     * @param listener
     */
    public void requestBindingProfile(String platform, final CheckBoundResultListener listener) {

        // platform is passed through unchanged to SessionService to choose which binding is
        // checked.
        accountRequester.getBoundMembers(accesskey, platform, new SessionService.CheckBoundListener() {
            @Override
            public void onComplete(IGGException e, List<String> isBound) {
                listener.onComplete(e, isBound);
            }

            @Override
            public void onSessionError(int errorId){
                handleSessionExpired();
            }
        });
    }

    /**
     * 绑定第三方平台账号
     *
     * @param thirdPartyAuthorizationProfile
     * @param listener
     */
    public void bindToThirdPartyAccount(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,
                                                final IGGBindThirdPartyAccountListener listener){

        // The result and operation type come straight from SessionService; only session errors are
        // handled here.
        accountRequester.bindThirdPartyAccount(accesskey, thirdPartyAuthorizationProfile, new SessionService.BindPlatformListener() {
            @Override
            public void onComplete(IGGException e, String operationType, IGGUserBindingProfile iggUserBindingProfile){
                listener.onComplete(e, operationType, iggUserBindingProfile);
            }

            @Override
            public void onSessionError(int errorId) {
                handleSessionExpired();
            }
        });
    }

    /**
     * 绑定到邮件账号
     *
     * @param emailAddress
     * @param password
     * @param listener
     */
    public void bindToEmail(String emailAddress, String password, final IGGBindEmailListener listener){

        // Password variant; the verification-code overload below takes a securityCode as well, and
        // both handle session errors the same way.
        accountRequester.bindEmailWithPassword(accesskey, emailAddress, password, new SessionService.BindEmailListener() {
            @Override
            public void onBind(IGGException e, boolean newBindFlag, String code){
                listener.onBind(e, newBindFlag, code);
            }

            @Override
            public void onSessionError(int errorId) {
                handleSessionExpired();
            }
        });
    }

    /**
     * 绑定到邮件账号
     *
     * @param emailAddress
     * @param password
     * @param securityCode
     * @param listener
     */
    public void bindToEmail(String emailAddress, String password, String securityCode, final IGGBindEmailListener listener){

        accountRequester.bindEmailWithVerificationCode(accesskey, emailAddress, password, securityCode,
                new SessionService.BindEmailListener() {
                    @Override
                    public void onBind(IGGException e, boolean newBindFlag, String code) {
                        listener.onBind(e, newBindFlag, code);
                    }

                    @Override
                    public void onSessionError(int errorId) {
                        handleSessionExpired();
                    }
                });
    }

    /**
     * Static form that takes the key from the caller, so it needs no IGGSession instance.
     */
    public static void requestAuthCodeForApp(String userAccessKey, String targetAppCode, final IGGRequestAuthCodeForAppListener listener){
        SessionService.requestAuthCodeForApp(userAccessKey, targetAppCode, listener);
    }

    /**
     * 获取特定AppId下的授权码。
     * 此方法只能在当前会话有效的前提下调用。内部不会对会话有效性进行验证。
     *
     * @param targetAppCode
     * @param listener
     */
    public void requestAuthCodeForApp(String targetAppCode, IGGRequestAuthCodeForAppListener listener) {
        // Uses currentSession's key rather than this object's, so the two can differ after
        // currentSession has been replaced.
        requestAuthCodeForApp(currentSession.getAccesskey(), targetAppCode, listener);
    }

    /**
     * Order matters: expireSessionCache refreshes currentSession from storage, and that freshly
     * restored object is what IGGLogin receives.
     */
    private void handleSessionExpired(){
        expireSessionCache();
        IGGLogin.sharedInstance().notifySessionExpired(IGGSession.currentSession);
    }

    /**
     * The accessors are synchronized on this object; the string setters below replace null with
     * "".
     */
    public synchronized String getAccesskey() {
        return accesskey;
    }

    public synchronized void setAccesskey(String accesskey) {
        if (accesskey == null) {
            accesskey = "";
        }
        this.accesskey = accesskey;
    }

    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        if (timeToVerify == null) {
            timeToVerify = "";
        }
        this.timeToVerify = timeToVerify;
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public synchronized IGGLoginType getLoginType() {
        return loginType;
    }

    public synchronized void setLoginType(IGGLoginType loginType) {
        this.loginType = loginType;
    }

    public synchronized String getIGGId() {
        return iggId;
    }

    /**
     * EventHub is notified on every call with the normalized id, even when the id has not changed.
     */
    public synchronized void setIGGId(String iggId) {

        if (iggId == null) {
            iggId = "";
        }
        this.iggId = iggId;
        EventHub.Companion.getInstance().onIggIdChanged(iggId);
    }

    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {

        if (thirdPlatformId == null) {
            thirdPlatformId = "";
        }
        this.thirdPlatformId = thirdPlatformId;

    }

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        if (thirdPlatformAccessKey == null) {
            thirdPlatformAccessKey = "";
        }
        this.thirdPlatformAccessKey = thirdPlatformAccessKey;
    }

    /**
     * Returns the field's map itself, not a copy; its entries are persisted with the key prefix on
     * the next storeToCache.
     */
    public synchronized Map<String, String> getExtra() {
        return extras;
    }

    public synchronized void setExtra(Map<String, String> extras) {
        this.extras = extras;
    }

    public synchronized void dumpAll() {
        cache.dumpAll();
    }

    /**
     * The secrets are masked, but the extras logged at the end come from stored data, not from the
     * in-memory map.
     */
    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + loginType);
        LogUtils.i(TAG, "Session IGG Id: " + iggId);
        LogUtils.i(TAG, "Session accessKey: " + maskSecret(accesskey));
        LogUtils.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        LogUtils.i(TAG, "Session bind state: " + hasBind);
        LogUtils.i(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        LogUtils.i(TAG, "Session thirdPlatformAccessKey: " + maskSecret(thirdPlatformAccessKey));
        dumpExtra();
    }

    public synchronized void dumpExtra() {
        cache.dumpExtra();
    }

    /**
     * Persists this object through its own cache; currentSession is not updated.
     */
    public synchronized void storeToCache() {
        cache.saveSession(this);
    }

    /**
     * Synchronized only while the request is issued; the callback runs later and sets ssoToken
     * without holding the lock.
     */
    public synchronized void requestSSOTokenForWeb(final IGGRequestSSOTokenForWebListener listener){

        if(this.ssoToken != null){
            LogUtils.d(TAG,"Web SSO Token memory cache exist.");

            // A valid cached token is returned directly, with no network call.
            if(this.ssoToken.isValid()){
                LogUtils.d(TAG,"cached Web SSO Token is valid. ExoiresAt:" + this.ssoToken.getExpiresAt());
                listener.onComplete(IGGException.noneException(),this.ssoToken.getSsoToken());
                return;
            }
        }

        new IGGSSOTokenService().request(this.accesskey, new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException error, String response) {
                if(error.isOccurred()){
                    LogUtils.d(TAG,"request is error:" + error.getReadableUniqueCode());
                    // The error is mapped through REQUEST_SSO_TOKEN_MAP with "115004" as the
                    // fallback code.
                    listener.onComplete(IGGException.createException(error,IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP,"115004"),null);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // The new token is built with this object's access key and assigned to this
                    // object's field, whether or not it gets persisted below.
                    ssoToken = IGGSSOToken.createFormJson(accesskey,dataObject);

                    // The new token is persisted through currentSession when it holds the same
                    // access key; an invalidated or other account's session is left as it is.
                    IGGSession current = IGGSession.currentSession;
                    if (current != null && TextUtils.equals(accesskey, current.getAccesskey())) {
                        current.ssoToken = ssoToken;
                        current.storeToCache();
                    }

                    listener.onComplete(IGGException.noneException(),ssoToken.getSsoToken());

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    LogUtils.d(TAG,"json data is invalid.");
                    listener.onComplete(IGGException.exception("115005", "10")
                            .underlyingException(IGGException.exception("5001")),null);
                }
            }
        });
    }

}
