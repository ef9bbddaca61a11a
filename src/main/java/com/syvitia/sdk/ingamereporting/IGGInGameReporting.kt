package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.ingamereporting.client.ComplaintClient
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener

class IGGInGameReporting {
    private var compatProxy: IGGInGameReportingCompatProxy = IGGInGameReportingDefaultCompatProxy()

    fun setCompatProxy(proxy: IGGInGameReportingCompatProxy) {
        this.compatProxy = proxy
    }

    fun report(violation: IGGRuleViolation, listener: IGGInGameReportingListener) {
        // A null game id or secret key from the proxy throws NullPointerException here, before any
        // request is built.
        val complaintClient = ComplaintClient(
            compatProxy.getGameId()!!, compatProxy.getSecretKey()!!
        )
        // A null IGGID also throws; the character name comes from the game delegate, not the
        // proxy.
        complaintClient.submitComplaint(
            compatProxy.getIGGID()!!, IGGSDK.sharedInstance().getGameDelegate()
                .getCharacter().getCharName(), violation, listener
        )
    }
}
