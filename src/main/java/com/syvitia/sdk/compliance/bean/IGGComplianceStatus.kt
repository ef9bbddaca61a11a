/*
 * A mutable result holder: the switches start false, the mode starts as gracefully, the result
 * starts null and the timestamp 0 until a check fills them.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult

/**
 * What a compliance check found: the real-name result, which parts are on, and the time (ms) the
 * restrictions are judged against.
 */
class IGGComplianceStatus {
    var realNameVerificationResult: IGGRealNameVerificationResult? = null
    var isRealNameVerficationEnable = false
    var realNameVerficationMode = RealnameMode.MODE_GRACEFULLY
    var isGuestRestrictEnable = false
    var isMinorsRestrictEnable = false
    var timestamp: Long = 0

    /** "forcibly" in the config asks for verification before play; anything else lets it wait. */
    enum class RealnameMode {
        MODE_GRACEFULLY, MODE_FORCIBLY;

        companion object {
            /**
             * The match is exact and case-sensitive, so "Forcibly" or null gives MODE_GRACEFULLY.
             */
            fun getMode(mode: String?): RealnameMode = if ("forcibly" == mode) MODE_FORCIBLY else MODE_GRACEFULLY
        }
    }
}
