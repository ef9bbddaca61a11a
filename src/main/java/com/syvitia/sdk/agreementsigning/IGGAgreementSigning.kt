package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

/**
 * AgreementSigning API, this class works as an user agent used to communicate with
 * instance of [IGGAgreementSigningService].
 *
 * @see IGGAgreementSigningService
 * @see IGGSigningListener
 *
 */
class IGGAgreementSigning

/**
 * Controllers are created lazily and share this object's service and proxy. setCompatProxy passes
 * replacements on to any controller that already exists.
 */
constructor(val informType: String) {
    private var signingController: IGGAgreementSigningController? = null

    private var terminationController: IGGAgreementTerminationController? = null

    /**
     * Cached result of [requestAssignedAgreements].
     */
    private var assignedAgreements: IGGAssignedAgreements? = null

    private val storage: LocalStorage

    private var compatProxy: IGGAgreementSigningCompatProxy? = null

    private var agreementSigningService: IGGAgreementSigningService? = null

    init {
        val iggsdk = IGGSDK.sharedInstance()
        val application = iggsdk.getApplication()
        val applicationContext = application.getApplicationContext()
        storage = LocalStorage(applicationContext, SIGNING_STATUS_PROFILE)

        compatProxy = IGGAgreementSigningDefaultCompatProxy()
        // A null game id or secret key from the default proxy throws here, so no instance is ever
        // built without a service.
        val gameId = compatProxy?.getGameId() ?: throw NullPointerException()
        val secretKey = compatProxy?.getSecretKey() ?: throw NullPointerException()
        agreementSigningService = IGGAgreementSigningService(gameId, secretKey)
    }

    /**
     * Use to set compat proxy.
     *
     * @param proxy compat proxy for sdk usage
     */
    fun setCompatProxy(proxy: IGGAgreementSigningCompatProxy) {
        this.compatProxy = proxy
        // The proxy is assigned before these checks. If either one throws, compatProxy already
        // holds the new proxy while the previous service stays in place.
        val gameId = proxy.getGameId() ?: throw NullPointerException()
        val secretKey = proxy.getSecretKey() ?: throw NullPointerException()
        this.agreementSigningService = IGGAgreementSigningService(gameId, secretKey)

        // Existing controllers get the new service and proxy, so they build the same timestamp key
        // as this object.
        if (signingController != null) {
            signingController!!.setAgreementSigningService(agreementSigningService!!)
        }
        if (signingController != null) {
            signingController!!.setAgreementSigningCompatProxy(proxy)
        }

        if (terminationController != null) {
            terminationController!!.setAgreementSigningService(agreementSigningService!!)
        }
        if (terminationController != null) {
            terminationController!!.setAgreementSigningCompatProxy(proxy)
        }
    }

    /**
     * Use to obtain IGGAgreementSigningController.
     *
     * @return the IGGAgreementSigningController object
     */
    fun signing(): IGGAgreementSigningController {
        // Built once. Later calls return the same controller, so its inform type is always the one
        // given to this object's constructor.
        if (signingController == null) {
            signingController = IGGAgreementSigningController(informType)
            if (signingController != null) {
                signingController!!.setAgreementSigningService(agreementSigningService!!)
            }
            if (signingController != null) {
                signingController!!.setAgreementSigningCompatProxy(compatProxy!!)
            }
        }
        return signingController!!
    }

    /**
     * Use to obtain IGGAgreementTerminationController.
     *
     * @return the IGGAgreementTerminationController object
     */
    fun termination(): IGGAgreementTerminationController {
        if (terminationController == null) {
            terminationController = IGGAgreementTerminationController()
            if (terminationController != null) {
                terminationController!!.setAgreementSigningService(agreementSigningService!!)
            }
            if (terminationController != null) {
                terminationController!!.setAgreementSigningCompatProxy(compatProxy!!)
            }
        }
        return terminationController!!
    }

    /**
     * Immediately sign some agrrements that are passed through
     * [IGGAgreementSigningFile]. On success the signing time is stored locally.
     *
     * @param file     the  [IGGAgreementSigningFile] containing information of
     * agreements that needed to sign
     * @param listener - callback to receive result.
     */
    fun sign(file: IGGAgreementSigningFile, listener: IGGSigningListener) {
        // With null agreements nothing is sent and the listener is never called.
        if (file.getAgreements() != null) {
            agreementSigningService!!.sign(
                compatProxy?.getAccessKey(),
                file.getAgreements()!!,
                object : IGGSigningListener {
                    override fun onSigned(exception: IGGException) {
                        if (exception.isNone()) {
                            // The key is built from the proxy held when the callback runs, not the
                            // one held when the request started.
                            storage.writeLong(
                                lastSigningTimestampKey(compatProxy), System.currentTimeMillis())
                        }
                        listener.onSigned(exception)
                    }
                })
        }
    }

    /**
     * Request signing status from server. If the last signing was within 24 hours, no
     * request is sent and the callback receives status 3 without an error.
     *
     * @param listener callback to receive result.
     */
    fun requestStatus(listener: IGGStatusRequestListener) {
        val now = System.currentTimeMillis()
        val last = storage.readLong(lastSigningTimestampKey(compatProxy))
        // The window is 86,400,000 ms and the boundary is inclusive. A signing 10 hours ago gives
        // 36,000,000, which is within the window, so status 3 is returned with no request.
        if (now - last <= 24 * 60 * 60 * 1000) {
            // Signed within the last 24 hours; skip the server request.
            val status = IGGAgreementSigningStatus()
            status.setIGGAgreementSigningStatusValue(3)
            val exception = IGGException.noneException()
            listener.onResponse(exception, status)
            return
        }
        agreementSigningService!!.requestStatus(
            compatProxy?.getAccessKey(), object : IGGStatusRequestListener {

            override fun onResponse(
                exception: IGGException, status: IGGAgreementSigningStatus?) {
                if (exception.isNone()
                    && status != null
                    && status.getIGGAgreementSigningStatusValue() == 1) {
                    storage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis())
                }
                // The caller always receives the server's exception and status, whether or not the
                // timestamp was written.
                listener.onResponse(exception, status)
            }
        })
    }

    /**
     * Request assigned agreements that be used to display users for signing.
     * A cached, non-empty result is returned without a new request.
     *
     * @param listener callback to receive result.
     */
    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestListener) {
        // Only a non-null, non-empty list is served from the cache. A null or empty one triggers a
        // new request.
        if (assignedAgreements != null && assignedAgreements!!.getAgreements() != null && !assignedAgreements!!.getAgreements()!!.isEmpty()) {
            val exception = IGGException.noneException()
            listener.onResponse(exception, assignedAgreements)
            return
        }
        agreementSigningService!!.requestAssignedAgreementsForSetting(object : IGGAssignedAgreementsRequestListener {
            override fun onResponse(
                exception: IGGException, assignedAgreements: IGGAssignedAgreements?) {
                // Every response is cached as it arrives, including null or failed ones. Only a
                // non-empty result stops later requests.
                this@IGGAgreementSigning.assignedAgreements = assignedAgreements
                listener.onResponse(exception, assignedAgreements)
            }
        })
    }

    companion object {
        /**
         * Controllers open the same profile, so a signing stored here also suppresses their status
         * requests.
         */
        val SIGNING_STATUS_PROFILE = "signing_status.profile"
        val LAST_SIGNING_TIMESTAMP = "last_signing_timestamp"

        val INFORM_TYPE_ASAP = "asap"
        val INFORM_TYPE_KINDLY = "kindly"

        fun lastSigningTimestampKey(proxy: IGGAgreementSigningCompatProxy?): String {
            // The result looks like "last_signing_timestamp_<gameId>_<IGGID>", so timestamps are
            // kept per game and per IGG ID. With a null proxy, both parts become the text "null".
            return LAST_SIGNING_TIMESTAMP + "_" + proxy?.getGameId() + "_" + proxy?.getIGGID()
        }
    }
}
