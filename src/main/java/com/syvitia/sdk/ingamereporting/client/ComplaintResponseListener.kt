package com.syvitia.sdk.ingamereporting.client

import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode.Companion.IN_GAME_REPORTING_ERROR_FOR_BUSINESS
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode.Companion.IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode.Companion.IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode.Companion.IN_GAME_REPORTING_ERROR_FOR_UNKNOW
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.request.client.IGGServiceClient
import org.json.JSONObject

/**
 * Every outcome ends in exactly one onFinish call; success passes noneException rather than null.
 */
class ComplaintResponseListener(private val listener: IGGInGameReportingListener) :
    IGGServiceClient.ResponseListener {
    override fun onSuccess(jsonData: JSONObject?) {
        listener.onFinish(IGGException.noneException())
    }

    /**
     * Server-reported business errors use the business code with "10" and the API response code;
     * transport failures below use "20".
     */
    override fun onBusinessError(apiResponseCode: Int, jsonData: JSONObject?) {
        listener.onFinish(
            IGGExceptionUtils.instantiatedIGGException(
                IN_GAME_REPORTING_ERROR_FOR_BUSINESS,
                "10",
                apiResponseCode
            )
        )
    }

    /**
     * Starts as the unknown error, so any response code without a case below keeps it.
     */
    override fun onFail(responseCode: Int) {
        var iggException =
            IGGExceptionUtils.instantiatedIGGException(
                IN_GAME_REPORTING_ERROR_FOR_UNKNOW,
                "20",
                responseCode
            )
        when (responseCode) {
            // 5000, 5001 and 6000 all map to the remote data error.
            5000, 5001 -> {
                iggException =
                    IGGExceptionUtils.instantiatedIGGException(
                        IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA,
                        "20",
                        responseCode
                    )
            }

            6000 -> {
                iggException =
                    IGGExceptionUtils.instantiatedIGGException(
                        IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA,
                        "20",
                        responseCode
                    )
            }

            // 3000 and 4000 map to the network error.
            3000, 4000 -> {
                iggException =
                    IGGExceptionUtils.instantiatedIGGException(
                        IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK,
                        "20",
                        responseCode
                    )
            }
        }
        listener.onFinish(iggException)
    }
}
