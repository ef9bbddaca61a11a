/*
 * feedback packs its five values into form parameters, posts them through the inherited post, and
 * maps the base client's three outcomes to one IGGException. A success ignores the reply body.
 * Server and transport failures are wrapped by IGGExceptionUtils under an app-rating error code,
 * with the raw code kept inside.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import org.json.JSONObject

/**
 * Sends feedback to the rating server, signed with IGGSDK's game id and secret key. Its request:
 * POST rating/feedback with game_id, iggid, score,
 * type and content; the answer is {"error":{"code":0}}.
 */
class IGGAppRatingService :
    IGGServiceClient(IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey()) {

    fun feedback(gameId: String?, IGGId: String?, score: Int, type: Int, content: String?,
                 listener: IGGFeedbackResultListener) {
        // Nulls become empty strings and numbers become their decimal text; for example, score 5
        // is sent as "5".
        val params = hashMapOf(
            "game_id" to (gameId ?: ""), "iggid" to (IGGId ?: ""), "score" to score.toString(),
            "type" to type.toString(), "content" to (content ?: ""))
        post("rating/feedback", params, null, object : ResponseListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                listener.onComplete(IGGException.noneException())
            }

            // The server's own code stays beneath the remote data error.
            override fun onBusinessError(code: Int, `object`: JSONObject?) {
                // Every server code, whatever its value, maps to the one remote-data error, and it
                // passes "10" where transport failures pass "20".
                listener.onComplete(IGGExceptionUtils.instantiatedIGGException(
                    IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "10", code))
            }

            // 5001 (unreadable answer) and 6000 are remote data errors, -1 (no connection), 3000
            // and 4000 network errors, anything else (an HTTP status) unknown.
            override fun onFail(code: Int) {
                // For example, onFail(5000) gives the remote-data code, onFail(-1) the network
                // code, and onFail(404) the unknown code, each with the raw code kept inside.
                val error = when (code) {
                    5000, 5001, 6000 -> IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA
                    -1, 3000, 4000 -> IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK
                    else -> IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW
                }
                listener.onComplete(IGGExceptionUtils.instantiatedIGGException(error, "20", code))
            }
        })
    }

    /** Goes into the IGG-Ver header (the base class passes it as the version). */
    override fun getSignKey(): String {
        return "1.0"
    }

    override fun getBaseUrl(): String {
        return IGGURLHelper.toServer(IGGURLHelper.getHttpHead() + "rating.example/")
    }
}
