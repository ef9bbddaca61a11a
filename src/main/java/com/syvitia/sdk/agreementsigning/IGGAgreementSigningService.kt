/*
 * Each public method builds its parameters, calls the inherited get or post with a path relative
 * to getBaseUrl, and wraps the caller's listener in an Answer. Answer unwraps the reply's data
 * object and routes the base client's three outcomes into onData or onError. As a result, every
 * listener gets either a none-exception with a result or an exception with a null result.
 * getSignKey and getBaseUrl are the hooks the base client uses for each request.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Client of the agreement server, signed with the game id and secret key. Its requests:
 * GET agreement/status (access_key) answers data.status,
 * GET agreement/assigned answers data.agreements [{id, title, url}], POST agreement/sign
 * (access_key, agreements: JSON array of ids). A failure carries the server's error code or the
 * request layer's (5001 unreadable answer, -1 no connection, else the HTTP status).
 */
class IGGAgreementSigningService(gameId: String, secretKey: String) :
    IGGServiceClient(gameId, secretKey) {

    /**
     * The ids are sent in list order as one JSON-array string; an empty list sends "[]".
     */
    fun sign(accessKey: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener) {
        val ids = JSONArray()
        for (agreement in agreements) {
            ids.put(agreement.getId())
        }
        // A null access key is sent as an empty string rather than being left out.
        val params = hashMapOf("access_key" to (accessKey ?: ""), "agreements" to ids.toString())
        post("agreement/sign", params, null, object : Answer() {
            // Success carries no result, so any data in the reply is ignored.
            override fun onData(data: JSONObject) = listener.onSigned(IGGException.noneException())
            override fun onError(exception: IGGException) = listener.onSigned(exception)
        })
    }

    fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {
        get("agreement/status", hashMapOf("access_key" to (accessKey ?: "")), null, object : Answer() {
            override fun onData(data: JSONObject) {
                val status = IGGAgreementSigningStatus()
                // getInt throws when status is missing or not a number, and Answer turns that into
                // 5001.
                status.setIGGAgreementSigningStatusValue(data.getInt("status"))
                listener.onResponse(IGGException.noneException(), status)
            }

            override fun onError(exception: IGGException) = listener.onResponse(exception, null)
        })
    }

    fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
        get("agreement/assigned", HashMap(), null, object : Answer() {
            override fun onData(data: JSONObject) {
                // A missing agreements array throws JSONException, which is reported as 5001 with
                // no partial list.
                val list = data.getJSONArray("agreements")
                val agreements = ArrayList<IGGAgreement>()
                for (i in 0 until list.length()) {
                    val item = list.getJSONObject(i)
                    // id is required, while title and url fall back to empty strings; a single
                    // item without an id fails the whole list.
                    agreements.add(IGGAgreement(item.getString("id"), item.optString("title"), item.optString("url")))
                }
                listener.onResponse(IGGException.noneException(), IGGAssignedAgreements(agreements))
            }

            override fun onError(exception: IGGException) = listener.onResponse(exception, null)
        })
    }

    /** Goes into the IGG-Ver header (the base class passes it as the version). */
    override fun getSignKey(): String {
        return "1.0"
    }

    override fun getBaseUrl(): String {
        return IGGURLHelper.toServer(IGGURLHelper.getHttpHead() + "agreement.example/")
    }

    /** Turns the three outcomes of the base class into data or one exception; a missing field is 5001. */
    private abstract class Answer : ResponseListener {
        abstract fun onData(data: JSONObject)

        abstract fun onError(exception: IGGException)

        /**
         * A success with no data object hands onData an empty object, so any required field then
         * fails as 5001.
         */
        override fun onSuccess(jsonObject: JSONObject?) {
            try {
                onData(jsonObject?.optJSONObject("data") ?: JSONObject())
            } catch (e: JSONException) {
                // Only JSONException becomes 5001; any other exception from onData goes on to the
                // base class.
                onError(IGGException.exception("5001"))
            }
        }

        override fun onBusinessError(code: Int, `object`: JSONObject?) {
            // Business errors and transport failures both become an exception whose text is the
            // numeric code; for example, 401 becomes "401".
            onError(IGGException.exception(code.toString()))
        }

        override fun onFail(code: Int) {
            onError(IGGException.exception(code.toString()))
        }
    }
}
