/*
 * Both fields start as null and stay null until the signing object calls the setters, so readers
 * must handle null. The setters are the only writers because the property setters are private.
 */
package com.syvitia.sdk.agreementsigning

/**
 * Handed out by [IGGAgreementSigning.termination]; it holds the service and proxy of the signing
 * object it came from, which passes on replacements through the two setters.
 */
class IGGAgreementTerminationController {

    var service: IGGAgreementSigningService? = null
        private set

    var compatProxy: IGGAgreementSigningCompatProxy? = null
        private set

    fun setAgreementSigningService(service: IGGAgreementSigningService) {
        this.service = service
    }

    fun setAgreementSigningCompatProxy(compatProxy: IGGAgreementSigningCompatProxy?) {
        this.compatProxy = compatProxy
    }
}
