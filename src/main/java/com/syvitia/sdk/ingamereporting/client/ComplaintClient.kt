package com.syvitia.sdk.ingamereporting.client

import android.text.TextUtils
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner

class ComplaintClient(val gameId: String, secretKey: String) :
    IGGServiceClient(gameId, secretKey) {

    fun submitComplaint(
        iggid: String,
        nickname: String,
        violation: IGGRuleViolation,
        listener: IGGInGameReportingListener
    ) {
        // Throws to the caller instead of reporting through the listener, so an empty character
        // name fails synchronously.
        if (TextUtils.isEmpty(nickname)) {
            throw RuntimeException("IGGGameDelegate.IGGCharacter.charName cannot be empty!")
        }
        // The reported player's iggid, content and nickname are required; type is not checked.
        if (TextUtils.isEmpty(violation.iggid) || TextUtils.isEmpty(violation.content) || TextUtils.isEmpty(
                violation.nickname
            )
        ) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        // Unix time in seconds: the first 10 digits of the millisecond value
        val timestamp = java.lang.String.valueOf(System.currentTimeMillis())
            .substring(0, 10)
        val params = java.util.HashMap<String, String?>(
            mapOf(
                "game_id" to gameId,
                "iggid" to iggid,
                "nickname" to nickname,
                "target_iggid" to violation.iggid,
                "target_nickname" to violation.nickname,
                "content" to violation.content,
                "timestamp" to timestamp,
                "type_id" to violation.type,
            )
        )
        // sign is computed over every other param and added last, so it is not part of its own
        // input.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)
        post("complain/do", params, null, ComplaintResponseListener(listener))
    }

    override fun getSignKey(): String {
        return "1.0"
    }

    override fun getBaseUrl(): String {
        return IGGURLHelper.getInGameReportingApi()
    }
}
