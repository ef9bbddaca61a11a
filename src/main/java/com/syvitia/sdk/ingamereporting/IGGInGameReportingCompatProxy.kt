/*
 * Three separate getters; their nullable results let an implementation report a missing value.
 */
package com.syvitia.sdk.ingamereporting

/**
 * Supplies the reporter's game id, secret key and IGGID.
 */
interface IGGInGameReportingCompatProxy {
    fun getSecretKey(): String?

    fun getGameId(): String?

    fun getIGGID(): String?
}
