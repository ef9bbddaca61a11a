/*
 * Each event is checked against one of two level masks.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * Keeps an event whose level bit is set in the mask (511 keeps all nine levels, 0 none).
 */
class EventLevelFilter(private val eventLevel: Int,
                       proxy: IGGEventCollectionCompatProxy,
                       IGGIDs: Array<String>?,
                       private val currentIGGIDEventLevel: Int) : EventFilter(proxy, IGGIDs) {
    override fun accept(name: String, level: Int): Boolean {
        val mask = if (isCurrentIGGIDListed()) currentIGGIDEventLevel else eventLevel
        // Accepts when the level shares any bit with the mask. With mask 15, level 16 gives 0 and
        // is dropped; with 511 it is kept. Level 0 is always dropped.
        return mask and level != 0
    }
}
