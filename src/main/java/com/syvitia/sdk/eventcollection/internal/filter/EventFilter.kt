/*
 * Base of the per-event checks that EventStream.push runs. Each subclass chooses between the
 * stream's values and the current-IGGID values again on every call.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * Decides per event whether it goes on. The current-IGGID values apply while the proxy's IGGID is
 * one of IGGIDs (the config's "vips").
 */
abstract class EventFilter(private val proxy: IGGEventCollectionCompatProxy, private val IGGIDs: Array<String>?) {
    abstract fun accept(name: String, level: Int): Boolean

    protected fun isCurrentIGGIDListed(): Boolean {
        return proxy.isListedIn(IGGIDs)
    }
}

fun IGGEventCollectionCompatProxy.isListedIn(IGGIDs: Array<String>?): Boolean {
    val id = getIGGID()
    // A null IGGID (no session) or a null list is never listed, and the match is exact.
    return id != null && IGGIDs != null && IGGIDs.contains(id)
}
