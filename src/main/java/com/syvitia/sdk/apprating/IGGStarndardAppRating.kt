/*
 * Handles app-rating actions using the distributor store and the compat proxy's game id, account
 * id and access key. Liking opens the store, feedback goes to the rating service, and the feedback
 * page URL is built as a query string.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import com.syvitia.sdk.error.IGGException

class IGGStarndardAppRating(private val distributorAppStore: IGGDistributorAppStore, private val appRatingCompatProxy: IGGAppRatingCompatProxy) {

    private val appRatingService = IGGAppRatingService()

    fun like(context: Context, listener: IGGAppRatingResultListener) {
        distributorAppStore.openStore(context)
        // Success is reported with the no-error exception as soon as openStore returns, and no
        // rating outcome from the store is awaited.
        listener.onComplete(IGGException.noneException())
    }

    fun feedback(feedback: IGGAppRatingFeedback, listener: IGGFeedbackResultListener) {
        appRatingService.feedback(appRatingCompatProxy.gameId, appRatingCompatProxy.IGGId, feedback.score, feedback.type, feedback.content, listener)
    }

    fun getFeedbackWebPageURL(listener: IGGFeedbackWebPageURLResultListener) {
        listener.onResult("https://report-info.example/score?game_id=${appRatingCompatProxy.gameId}&signed_key=${appRatingCompatProxy.accessKey}")
    }

}
