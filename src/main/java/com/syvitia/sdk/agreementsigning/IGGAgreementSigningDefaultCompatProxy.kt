/*
 * Reads every value fresh on each call and caches nothing. A login or logout between calls
 * therefore changes what the next signing request sends.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.account.IGGSession

/**
 * Default source: game id and secret key from IGGSDK, IGG id and access key from the current
 * session (null while nobody is logged in).
 */
class IGGAgreementSigningDefaultCompatProxy : IGGAgreementSigningCompatProxy {
    override fun getGameId(): String? {
        return IGGSDK.sharedInstance().getGameId()
    }

    override fun getSecretKey(): String? {
        return IGGSDK.sharedInstance().getSecretKey()
    }

    override fun getAccessKey(): String? {
        // A null here reaches the agreement service, which then sends an empty access_key.
        return IGGSession.currentSession?.getAccesskey()
    }

    override fun getIGGID(): String? {
        return IGGSession.currentSession?.getIGGId()
    }
}
