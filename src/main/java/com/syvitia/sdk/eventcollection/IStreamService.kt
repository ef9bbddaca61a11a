package com.syvitia.sdk.eventcollection

/**
 * The transport of one event stream, handed in by the game through EventHub.initialize. It is
 * called on the event-collection executor, so it may block.
 */
interface IStreamService {
    /**
     * Delivers the cached records, oldest first, each a JSON object string. Returning true drops
     * them from the cache; false keeps them for the next send.
     */
    fun submit(records: List<String>): Boolean
}
