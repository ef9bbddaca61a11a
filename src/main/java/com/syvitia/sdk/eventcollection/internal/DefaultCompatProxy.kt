/*
 * Reads both ids live on every call, so after a login or logout the next record and the next
 * filter check see the new ids without anything being rebuilt.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * Default source: game id from IGGSDK, IGGID from the current session (null without one).
 */
class DefaultCompatProxy : IGGEventCollectionCompatProxy {
    override fun getGameId(): String? {
        return IGGSDK.sharedInstance().getGameId()
    }

    override fun getIGGID(): String? {
        return IGGSession.currentSession?.getIGGId()
    }
}
