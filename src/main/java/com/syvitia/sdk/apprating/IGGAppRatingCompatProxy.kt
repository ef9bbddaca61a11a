/*
 * Each value may be null; when passed to the rating service, a null is sent as an empty string.
 */
package com.syvitia.sdk.apprating

/**
 * Who is rating: supplied by the game with [IGGStarndardAppRating].
 */
interface IGGAppRatingCompatProxy {
    val gameId: String?
    val IGGId: String?
    val accessKey: String?
}
