/*
 * Implemented by the default proxy or by the game; every getter may return null, for example
 * before anyone logs in.
 */
package com.syvitia.sdk.agreementsigning

/**
 * Where agreement signing takes its credentials from. The game id and IGG id also name the key
 * under which the last signing time is stored.
 */
interface IGGAgreementSigningCompatProxy {
    fun getGameId(): String?

    fun getSecretKey(): String?

    fun getAccessKey(): String?

    fun getIGGID(): String?
}
