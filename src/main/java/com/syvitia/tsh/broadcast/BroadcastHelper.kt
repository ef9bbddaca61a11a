package com.syvitia.tsh.broadcast

import java.util.concurrent.ConcurrentHashMap

/**
 * In-process broadcasts: one listener per action, reached through ActionBroadcaster.send. A new
 * register for an action replaces the previous listener.
 */
object BroadcastHelper {
    interface BroadcastListener {
        fun onReceive()
    }

    private val listeners = ConcurrentHashMap<String, BroadcastListener>()

    fun register(action: String, listener: BroadcastListener) {
        listeners[action] = listener
    }

    fun unregister(action: String) {
        listeners.remove(action)
    }

    internal fun listenerOf(action: String): BroadcastListener? = listeners[action]
}
