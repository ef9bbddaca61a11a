package com.syvitia.sdk.apprating

/**
 * A player's feedback, built by the game: a score, a feedback type and free text.
 */
class IGGAppRatingFeedback(val score: Int, val type: Int, val content: String?)
