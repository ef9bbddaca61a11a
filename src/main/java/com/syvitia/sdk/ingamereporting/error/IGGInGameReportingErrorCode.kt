package com.syvitia.sdk.ingamereporting.error

/**
 * Error codes that ComplaintResponseListener reports through IGGInGameReportingListener.onFinish.
 */
interface IGGInGameReportingErrorCode {
    companion object {
        const val IN_GAME_REPORTING_ERROR_FOR_UNKNOW: String = "330101"
        const val IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK: String = "330102"
        const val IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA: String = "330103"
        const val IN_GAME_REPORTING_ERROR_FOR_BUSINESS: String = "330104"
    }
}
