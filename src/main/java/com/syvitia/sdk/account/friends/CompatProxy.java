package com.syvitia.sdk.account.friends;

/**
 * @ingroup IGGFriends
 * @brief Compatible proxy for integrating with compatible account
 */
public interface CompatProxy {

    /**
     * Get accessToken(access key from passport).
     * @return access key.
     */
    String getAccessKey();

    /**
     * Get gameId
     * @return game id.
     */
    String getGameId();
}
