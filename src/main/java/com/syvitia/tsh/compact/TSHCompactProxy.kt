package com.syvitia.tsh.compact

/**
 * Gives TSH the player's IGG id and the game id, for the panel page and the unread count.
 */
interface TSHCompactProxy {
    fun getIGGID(): String
    fun getGameId(): String
}
