/*
 * Keeps one shared hub that turns a stored JSON event-collection config into two event streams,
 * one for game events and one for SDK events. Config arrives through an app config notification
 * and is saved to local storage. The next initialize call reads it back, parses it into an
 * EventCollectionConfig and copies it into the per-stream limits. Streams are built only after
 * applyConfig has set initialized. Each stream gets a stage chain, level and name filters and a
 * processor, all sharing the current proxy and IGG ID list. Game ID and IGG ID changes are passed
 * to both streams on the event collection executor.
 */
package com.syvitia.sdk.eventcollection.internal.hub

import android.text.TextUtils
import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.IStreamService
import com.syvitia.sdk.eventcollection.internal.DefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.EventStreamRegistry
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.chain.ProcessorsChain
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.processor.EventProcessor
import com.syvitia.sdk.eventcollection.internal.stage.CacheStage
import com.syvitia.sdk.eventcollection.internal.stage.DefaultStage
import com.syvitia.sdk.eventcollection.internal.stage.SendIntervalStage
import com.syvitia.sdk.eventcollection.internal.stage.StageChain
import com.syvitia.sdk.notification.IGGNotification
import com.syvitia.sdk.notification.IGGNotificationCenter
import com.syvitia.util.DeviceUtil
import com.syvitia.util.IGGExcutor
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils
import com.syvitia.util.VersionUtil
import com.syvitia.util.collection.Arrays
import org.json.JSONObject

/**
 * Becomes the observer for "app_config_notification" only after init is called; updates then reach
 * storage and clientIp without rebuilding any stream.
 */
class EventHub : IGGNotificationCenter.NotificationObserver {
    companion object {
        private const val TAG = "EventHub"
        private const val CONFIG_KEY = "config"
        private const val IGG_ID_KEY = "igg_id"
        /**
         * Lazily created and guarded by the synchronized getInstance, so concurrent first calls
         * build one hub; the init block reads IGGSDK's application, which must already be set.
         */
        private var instance: EventHub? = null
        @Synchronized
        fun getInstance(): EventHub {
            if (null == instance) {
                instance = EventHub()
            }
            return instance!!
        }
    }

    /**
     * Backs "event_collection.profile", holding the raw config JSON under "config" and the last
     * IGG ID under "igg_id".
     */
    private val storage: LocalStorage
    private val appVersion: String
    private var iggId: String? = null
    private var gameId: String? = null
    private var clientIp: String? = null
    /**
     * Handed to every stage and filter, which receive both the stream's own settings and the
     * currentIGGID* settings.
     */
    private var IGGIDs: Array<String>? = null
    private var sdkEventNameFilters: Array<String>? = null
    private var gameEventNameFilters: Array<String>? = null
    private var currentIGGIDEventNameFilters: Array<String>? = null
    private var gameStream: EventStream? = null
    private var sdkStream: EventStream? = null
    private lateinit var proxy: IGGEventCollectionCompatProxy
    /**
     * Set only by applyConfig with a non-null config and cleared by reset; stream creation does
     * nothing while it is false.
     */
    private var initialized: Boolean = false
    /**
     * Passed to each new EventStream, so a mode change from applyConfig only reaches streams
     * created after it.
     */
    private var mode: EventCollectionConfig.Mode

    /**
     * reset does not restore this sdk group, so these keep the last applied values until the next
     * applyConfig.
     */
    private var sdkMaxRecordCount: Int = 100
    private var sdkMaxCacheSize: Int = 1
    private var sdkSendInterval: Int = 30
    private var sdkEventLevel = 511

    private var gameMaxRecordCount = 100
    private var gameMaxCacheSize = 1
    private var gameSendInterval = 30
    private var gameEventLevel = 511

    private var currentIGGIDMaxRecordCount = 100
    private var currentIGGIDMaxCacheSize = 1
    private var currentIGGIDSendInterval = 30
    private var currentIGGIDEventLevel = 511

    /**
     * Read from storage on every access, so a config saved by a later notification is seen by the
     * next initialize or generateConfig.
     */
    val data: String?
        get() = storage.readString(CONFIG_KEY)

    init {
        val sdk = IGGSDK.sharedInstance()
        val context = sdk.application
        storage = LocalStorage(context, "event_collection.profile")
        appVersion = DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().application)
        mode = EventCollectionConfig.Mode.Normal
        // reset is what first assigns the lateinit proxy, so createStream cannot reach an
        // unassigned proxy even if setProxy is never called.
        reset()
        // Restoring the persisted ID lets onIggIdChanged detect a change across app restarts and
        // hand the old ID to the streams.
        iggId = storage.readString(IGG_ID_KEY)
    }

    /**
     * Restores game and current-IGG-ID limits to defaults, drops both stream references, resets
     * the proxy and clears initialized, so streams must be rebuilt after a new applyConfig.
     */
    fun reset() {
        gameMaxRecordCount = 100
        gameMaxCacheSize = 1
        gameSendInterval = 30
        gameEventLevel = 511
        gameEventNameFilters = null
        IGGIDs = null
        currentIGGIDEventNameFilters = null
        currentIGGIDMaxRecordCount = 100
        currentIGGIDMaxCacheSize = 1
        currentIGGIDSendInterval = 30
        currentIGGIDEventLevel = 511
        sdkStream = null
        gameStream = null
        // Any proxy set earlier is replaced here, which is why initialize sets the caller's proxy
        // only after reset.
        proxy = DefaultCompatProxy()
        initialized = false
    }

    fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
    }

    /**
     * Order matters: config is applied first so limits are in place and initialized is true, then
     * the proxy is set so new stages capture it, then streams are built. On a fresh hub with no
     * stored config, nothing is applied, both streams stay null and the flush does nothing.
     */
    @Synchronized
    fun initialize(game: IStreamService, sdk: IStreamService, proxy: IGGEventCollectionCompatProxy?) {
        // apply local cache config
        val cache = getInstance().data
        if (!TextUtils.isEmpty(cache)) {
            // Clearing first keeps streams and IGG ID data from an earlier config from mixing with
            // the new one.
            getInstance().reset()
            // If create yields null, applyConfig returns at once and the hub stays uninitialized.
            getInstance().applyConfig(EventCollectionConfig.create(cache, appVersion))
        }

        if (null != proxy) {
            getInstance().setProxy(proxy)
        }

        // init processors chain
        ProcessorsChain.instance().init(IGGSDK.sharedInstance().application)

        // init
        createGameStream(game)
        // Only the SDK stream is registered with EventStreamRegistry; the game stream is reached
        // through getGameStream.
        val stream = getInstance().createSdkStream(sdk)
        EventStreamRegistry.instance().registerEventStream(stream)

        LogUtils.d(TAG, "EventHub flush at initialization.")
        // Flushing on the event collection executor sends records cached by earlier sessions
        // without blocking the caller; the null-safe calls cover streams that were not built.
        IGGExcutor.EventCollection.instance().execute {
            gameStream?.flush()
            sdkStream?.flush()
        }
    }

    /**
     * Reads storage directly rather than the applied fields, so it reflects the latest saved
     * notification even before initialize runs again.
     */
    @Synchronized
    fun generateConfig(): AWSKinesisStreamConfig? {
        // LocalStorage gives "" when no config was ever stored, so validation returns null then,
        // as it does for an empty or malformed one.
        val data = getInstance().data!!
        // Every section check must pass; any parse or range error yields null here instead of an
        // exception.
        if (validateConfig(data, appVersion)) {
            return AWSKinesisStreamConfig.create(data)
        }
        return null
    }

    @Synchronized
    fun createGameStream(streamService: IStreamService): EventStream? {
        // Without an applied config the existing gameStream, null after reset, is returned
        // unchanged.
        if (initialized) {
            gameStream = createStream(streamService,
                    EventHubClientType.GAME,
                    IGGSDK.sharedInstance().application.cacheDir.absolutePath + "/EventCollection/game/KinesisRecorder",
                    gameMaxRecordCount,
                    gameMaxCacheSize,
                    gameSendInterval,
                    gameEventLevel,
                    gameEventNameFilters)
        }
        return gameStream
    }

    fun getGameStream(): EventStream? {
        return gameStream
    }

    /**
     * Mirrors the game path with the sdk limits and its own cache directory, so the two streams
     * keep separate on-disk records.
     */
    @Synchronized
    fun createSdkStream(streamService: IStreamService): EventStream? {
        if (initialized) {
            sdkStream = createStream(streamService,
                    EventHubClientType.SDK,
                    IGGSDK.sharedInstance().application.cacheDir.absolutePath + "/EventCollection/sdk/KinesisRecorder",
                    sdkMaxRecordCount,
                    sdkMaxCacheSize,
                    sdkSendInterval,
                    sdkEventLevel,
                    sdkEventNameFilters)
        }
        return sdkStream
    }

    /**
     * Without this call config notifications are never saved, and storage keeps only what an
     * earlier run wrote.
     */
    fun init() {
        IGGNotificationCenter.sharedInstance().addObserver("app_config_notification", this)
    }

    fun onGameIdChanged(newGameId: String) {
        LogUtils.i(TAG, "onGameIdChanged:" + newGameId + ", current gameId:" + gameId)
        // The check and update run on the executor, keeping them in order with other event
        // collection work. While gameId is null nothing is passed on: null to "A" only records A,
        // then "A" to "B" calls changeGameId("A", "B") on both streams.
        IGGExcutor.EventCollection.instance().execute {
            if (gameId != null && newGameId != gameId) {
                gameStream?.changeGameId(gameId, newGameId)
                sdkStream?.changeGameId(gameId, newGameId)
            }
            gameId = newGameId
        }
    }

    fun onIggIdChanged(newIggId: String) {
        LogUtils.i(TAG, "onIGGIdChanged:$newIggId, current iggid:$iggId")
        IGGExcutor.EventCollection.instance().execute {
            // Unlike the game ID, a change from null is still passed on, with null as the old ID;
            // the new ID is persisted only when it differs.
            if (newIggId != iggId) {
                gameStream?.changeIggId(iggId, newIggId)
                sdkStream?.changeIggId(iggId, newIggId)
                storage.writeString(IGG_ID_KEY, newIggId)
            }
            iggId = newIggId
        }
    }

    /**
     * Builds a fresh pipeline on each call, capturing the current proxy, IGGIDs, clientIp and
     * currentIGGID* values; later changes to these fields need a new stream to take effect.
     */
    private fun createStream(service: IStreamService,
                             type: EventHubClientType,
                             path: String,
                             maxRecordCount: Int,
                             maxCacheSize: Int,
                             sendInterval: Int,
                             eventLevel: Int,
                             eventNameFilters: Array<String>?): EventStream {

        val stages = StageChain()
        stages.add(DefaultStage())
        // The cache and send-interval stages get both the stream's limits and the currentIGGID*
        // limits together with IGGIDs.
        stages.add(CacheStage(IGGSDK.sharedInstance().application, type, path, proxy, IGGIDs,
                maxRecordCount, maxCacheSize, currentIGGIDMaxRecordCount, currentIGGIDMaxCacheSize))
        stages.add(SendIntervalStage(IGGSDK.sharedInstance().application, type, proxy, IGGIDs,
                sendInterval, currentIGGIDSendInterval))

        // A null eventNameFilters array is passed to the name filter as is.
        val filters = arrayListOf<EventFilter>(
                EventLevelFilter(eventLevel, proxy, IGGIDs, currentIGGIDEventLevel),
                EventNameFilter(eventNameFilters, proxy, IGGIDs, currentIGGIDEventNameFilters)
        )

        val processor = EventProcessor(proxy)

        // clientIp is whatever the last notification set, so a stream built before any
        // notification gets null.
        return EventStream(type, mode, service, stages, filters, processor, clientIp, appVersion)
    }

    /**
     * Copies every config section into fields but builds no streams; createGameStream and
     * createSdkStream must run afterwards for the values to apply.
     */
    fun applyConfig(config: EventCollectionConfig?) {
        if (null == config) return
        initialized = true
        mode = config.mode

        sdkMaxRecordCount = config.sdkMaxRecordCount
        sdkMaxCacheSize = config.sdkMaxCacheSize
        sdkSendInterval = config.sdkSendInterval
        sdkEventLevel = config.sdkEventLevel
        sdkEventNameFilters = config.sdkEventNameFilters

        gameMaxRecordCount = config.gameMaxRecordCount
        gameMaxCacheSize = config.gameMaxCacheSize
        gameSendInterval = config.gameSendInterval
        gameEventLevel = config.gameEventLevel
        gameEventNameFilters = config.gameEventNameFilters

        currentIGGIDMaxRecordCount = config.currentIGGIDMaxRecordCount
        currentIGGIDMaxCacheSize = config.currentIGGIDMaxCacheSize
        currentIGGIDSendInterval = config.currentIGGIDSendInterval
        currentIGGIDEventLevel = config.currentIGGIDEventLevel
        currentIGGIDEventNameFilters = config.currentIGGIDEventNameFilters
        IGGIDs = config.currentIGGIDs

        // clientIp comes from the last notification, not from this config.
        LogUtils.i(TAG, "ip:$clientIp")
        LogUtils.i(TAG, "mode:$mode")

        LogUtils.i(TAG, "sdkMaxRecordCount:$sdkMaxRecordCount")
        LogUtils.i(TAG, "sdkMaxCacheSize:$sdkMaxCacheSize")
        LogUtils.i(TAG, "sdkSendInternal:$sdkSendInterval")
        LogUtils.i(TAG, "sdkEventLevel:$sdkEventLevel")
        LogUtils.i(TAG, "sdkEventNameFilters:" + Arrays.toString(sdkEventNameFilters))

        LogUtils.i(TAG, "gameMaxRecordCount:$gameMaxRecordCount")
        LogUtils.i(TAG, "gameMaxCacheSize:$gameMaxCacheSize")
        LogUtils.i(TAG, "gameSendInternal:$gameSendInterval")
        LogUtils.i(TAG, "gameEventLevel:$gameEventLevel")
        LogUtils.i(TAG, "gameEventNameFilters:" + Arrays.toString(gameEventNameFilters))

        LogUtils.i(TAG, "currentIGGIDMaxRecordCount:$currentIGGIDMaxRecordCount")
        LogUtils.i(TAG, "currentIGGIDMaxCacheSize:$currentIGGIDMaxCacheSize")
        LogUtils.i(TAG, "currentIGGIDSendInternal:$currentIGGIDSendInterval")
        LogUtils.i(TAG, "currentIGGIDEventLevel:$currentIGGIDEventLevel")
        LogUtils.i(TAG, "currentIGGIDEventNameFilters:" + Arrays.toString(currentIGGIDEventNameFilters))

        LogUtils.i(TAG, "IGGIDs:" + Arrays.toString(IGGIDs))
    }

    /**
     * Saves the metadata for the next initialize or generateConfig and updates clientIp, which
     * only streams created afterwards receive.
     */
    override fun onNotification(notification: IGGNotification?) {
        if (null != notification) {
            val config: IGGAppConfig = notification.`object` as IGGAppConfig
            saveMetaData(config.metaData)
            clientIp = config.clientIP
        }
    }

    private fun saveMetaData(metaData: String?) {
        // A null metadata keeps the previously stored config rather than clearing it.
        if (metaData != null) {
            storage.writeString(CONFIG_KEY, metaData)
        }
    }

    // Checks the stored app config against the event collection schema ("ec" -> "v1").
    private fun validateConfig(json: String?, appVersion: String): Boolean {
        if (TextUtils.isEmpty(json)) return false
        try {
            // A missing "ec" or "v1" object throws here and is caught below.
            val node = JSONObject(json).getJSONObject("ec").getJSONObject("v1")
            // Each check throws at its first bad field; "streams" and "global" with its "edges"
            // are required, the other sections only checked when present.
            validateStreams(node)
            validateGlobal(node)
            validateSdk(node)
            validateSdkVersion(node)
            validateGame(node)
            validateGameVersion(node, appVersion)
            validateUser(node)
            validateVips(node)
        } catch (e: Exception) {
            LogUtils.e("IGGEventCollection", "validate eventcollectionAppconfigSchema error.", e)
            return false
        }

        LogUtils.i("IGGEventCollection", "validate eventcollectionAppconfigSchema ok.")
        return true
    }

    /**
     * Requires at least four entries, each readable by getString; a three-entry array fails.
     */
    private fun validateStreams(root: JSONObject) {
        val children = root.getJSONArray("streams")
        val size = children.length()

        if (size < 4) throw RuntimeException("streams.length() < 4")
        for (i in 0 until size) {
            children.getString(i)
        }
    }

    /**
     * Here "edges" must exist, unlike in other sections where validateEdges skips it when absent.
     */
    private fun validateGlobal(root: JSONObject) {
        val global = root.getJSONObject("global")
        global.getJSONArray("edges")

        validateCommon(global)
    }

    private fun validateSdk(root: JSONObject) {
        if (root.has("sdk")) {
            val sdk = root.getJSONObject("sdk")
            validateCommon(sdk)
        }
    }

    private fun validateSdkVersion(root: JSONObject) {
        // The key joins "sdk-" with the running SDK version, so only the section for this SDK
        // version is checked.
        if (root.has("sdk-" + VersionUtil.getIGGSDKVersion())) {
            val sdk = root.getJSONObject("sdk-" + VersionUtil.getIGGSDKVersion())
            validateCommon(sdk)
        }
    }

    private fun validateGame(root: JSONObject) {
        if (root.has("game")) {
            val game = root.getJSONObject("game")
            validateCommon(game)
        }
    }

    private fun validateGameVersion(root: JSONObject, appVersion: String) {
        // For an appVersion of "1.2.0" this checks the "game-1.2.0" section.
        if (root.has("game-$appVersion")) {
            val game = root.getJSONObject("game-$appVersion")
            validateCommon(game)
        }
    }

    private fun validateUser(root: JSONObject) {
        if (root.has("user")) {
            val user = root.getJSONObject("user")
            validateCommon(user)
        }
    }

    private fun validateVips(root: JSONObject) {
        // When present, "vips" must be an array whose entries getString can read.
        if (root.has("vips")) {
            val vips = root.getJSONArray("vips")
            val size = vips.length()
            for (i in 0 until size) {
                vips.getString(i)
            }
        }
    }

    @Throws(Exception::class)
    private fun validateCommon(root: JSONObject) {
        validateEdges(root)
        validateDiscarded(root)
        validateLevels(root)
    }

    private fun validateLevels(root: JSONObject) {
        if (root.has("levels")) {
            val levels = root.getInt("levels")
            // The range is inclusive: 0 and 511 pass, -1 and 512 fail.
            if (!(levels >= 0 && levels <= 511)) throw RuntimeException("!(levels >= 0 && levels <= 511)")
        }
    }

    @Throws(Exception::class)
    private fun validateDiscarded(root: JSONObject) {
        if (root.has("discarded")) {
            val discarded = root.getJSONArray("discarded")
            val size = discarded.length()
            for (i in 0 until size) {
                discarded.getString(i)
            }
        }
    }

    @Throws(Exception::class)
    private fun validateEdges(root: JSONObject) {
        // When present, at least three entries each read by getInt; [10, 20] fails on length.
        if (root.has("edges")) {
            val edges = root.getJSONArray("edges")
            val size = edges.length()
            if (size < 3) throw RuntimeException("edges.length() < 3")
            for (i in 0 until size) {
                edges.getInt(i)
            }
        }
    }
}
