/*
 * Each event is checked against one of two discard lists.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * Drops an event whose name is listed as discarded.
 */
class EventNameFilter(private val filters: Array<String>?,
                      proxy: IGGEventCollectionCompatProxy,
                      IGGIDs: Array<String>?,
                      private val currentIGGIDFilters: Array<String>?) : EventFilter(proxy, IGGIDs) {
    override fun accept(name: String, level: Int): Boolean {
        // A listed IGGID uses currentIGGIDFilters even when that is null, so then nothing is
        // dropped rather than falling back to filters. Names match exactly, case included.
        val discarded = if (isCurrentIGGIDListed()) currentIGGIDFilters else filters
        return discarded == null || !discarded.contains(name)
    }
}
