package com.syvitia.sdk.agreementsigning

import android.text.TextUtils

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

/**
 * Answers status requests only for the inform type it was created with. It shares the profile and
 * key scheme with IGGAgreementSigning, so a signing recorded there also counts here.
 */
class IGGAgreementSigningController

constructor(val informType: String) {

    private var compatProxy: IGGAgreementSigningCompatProxy? = null

    private var agreementSigningService: IGGAgreementSigningService? = null

    private val storage: LocalStorage

    init {

        val iggsdk = IGGSDK.sharedInstance()
        val application = iggsdk.getApplication()
        // This is the same profile IGGAgreementSigning writes to, so the timestamps are shared.
        storage = LocalStorage(application, IGGAgreementSigning.SIGNING_STATUS_PROFILE)
    }

    /**
     * Use to set compat proxy.
     *
     * @param compatProxy compat proxy for sdk usage
     */
    fun setAgreementSigningCompatProxy(compatProxy: IGGAgreementSigningCompatProxy?) {
        this.compatProxy = compatProxy
    }

    /**
     * Use to set agreement signing service.
     *
     * @param service IGGAgreementSigningService for agreement signing usage
     *
     * @see IGGAgreementSigningService
     */
    fun setAgreementSigningService(service: IGGAgreementSigningService) {
        this.agreementSigningService = service
    }

    /**
     * Requests the signing status if this controller's inform type is
     * [IGGAgreementSigning.INFORM_TYPE_ASAP]; otherwise the callback receives status 4.
     *
     * @param listener callback to receive result.
     */
    fun informAsap(listener: IGGStatusRequestListener) {
        this.dispatchInform(IGGAgreementSigning.INFORM_TYPE_ASAP, listener)
    }

    /**
     * Requests the signing status if this controller's inform type is
     * [IGGAgreementSigning.INFORM_TYPE_KINDLY]; otherwise the callback receives status 4.
     *
     * @param listener callback to receive result.
     */
    fun informKindly(listener: IGGStatusRequestListener) {
        this.dispatchInform(IGGAgreementSigning.INFORM_TYPE_KINDLY, listener)
    }

    /**
     * Requests the signing status if the given inform type matches this controller's
     * inform type; otherwise the callback receives status 4.
     *
     * @param inform the inform type matches the game settings
     * @param listener   callback to receive result & status.
     */
    fun informMatches(inform: String, listener: IGGStatusRequestListener) {
        this.dispatchInform(inform, listener)
    }

    private fun matchesInformType(informType: String): Boolean {
        // The comparison is exact and case-sensitive, so "ASAP" does not match INFORM_TYPE_ASAP.
        return TextUtils.equals(informType, this.informType)
    }

    private fun dispatchInform(informType: String, listener: IGGStatusRequestListener) {
        if (this.matchesInformType(informType)) {
            requestStatus(listener)
        } else {
            val status = IGGAgreementSigningStatus()
            // A mismatched type gets status 4 with no error, and no server request is made.
            status.setIGGAgreementSigningStatusValue(4)
            val exception = IGGException.noneException()
            listener.onResponse(exception, status)
        }
    }

    private fun requestStatus(listener: IGGStatusRequestListener) {
        val currentTimeMillis = System.currentTimeMillis()
        val last = storage.readLong(IGGAgreementSigning.lastSigningTimestampKey(compatProxy))
        // Same 24-hour inclusive window as IGGAgreementSigning.requestStatus. Keep both in step,
        // or the two entry points will disagree.
        if (currentTimeMillis - last <= 24 * 60 * 60 * 1000) {
            // Signed within the last 24 hours; skip the server request.
            val status = IGGAgreementSigningStatus()
            status.setIGGAgreementSigningStatusValue(3)
            val exception = IGGException.noneException()
            listener.onResponse(exception, status)
            return
        }
        // The service must be set first. IGGAgreementSigning.signing() does this right after
        // construction; otherwise this throws.
        agreementSigningService!!.requestStatus(
            compatProxy?.getAccessKey(), object : IGGStatusRequestListener {

            override fun onResponse(
                exception: IGGException, status: IGGAgreementSigningStatus?) {
                if (exception.isNone()
                    && status != null
                    && status.getIGGAgreementSigningStatusValue() == 1) {
                    storage.writeLong(IGGAgreementSigning.lastSigningTimestampKey(compatProxy),
                        System.currentTimeMillis())
                }
                listener.onResponse(exception, status)
            }
        })
    }
}
