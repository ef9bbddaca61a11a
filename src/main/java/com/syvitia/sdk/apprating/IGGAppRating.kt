package com.syvitia.sdk.apprating

import com.syvitia.sdk.bean.IGGAppRatingStatus

/**
 * What IGGSDK.getAppRating() hands the game: the rating status (its mode) from the app config.
 * The game shows the flow the mode asks for, through [IGGStarndardAppRating] built with its store
 * and proxy.
 */
class IGGAppRating(val status: IGGAppRatingStatus)
