package com.syvitia.tsh

/**
 * Receives the player's unread customer-service reply count each time UnreadMessageCenter fetches
 * it, on the main thread.
 */
interface TSHUnreadMessageCountCallback {
    fun onUnreadMessageCountChanged(count: Int)
}
