package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.account.IGGSession

/**
 * Default source: game id and secret key from IGGSDK, IGGID from the current session.
 */
class IGGInGameReportingDefaultCompatProxy : IGGInGameReportingCompatProxy {
    override fun getSecretKey(): String? {
        return IGGSDK.sharedInstance().getSecretKey()
    }

    override fun getGameId(): String? {
        return IGGSDK.sharedInstance().getGameId()
    }

    override fun getIGGID(): String? {
        return IGGSession.currentSession.getIGGId()
    }
}
