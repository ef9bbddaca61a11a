/*
 * Implemented by DefaultCompatProxy; both ids are asked for again on every event, never kept.
 */
package com.syvitia.sdk.eventcollection

/**
 * Tells event collection the ids of the moment: every record carries them, and the current IGGID
 * decides whether the config's current-IGGID ("user") values apply.
 */
interface IGGEventCollectionCompatProxy {
    fun getGameId(): String?

    fun getIGGID(): String?
}
