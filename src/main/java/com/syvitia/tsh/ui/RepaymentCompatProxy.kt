package com.syvitia.tsh.ui

import com.syvitia.sdk.payment.DefaultRepaymentCompatProxy
import com.syvitia.sdk.payment.IGGRepaymentCompatProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager

/**
 * Repays for the player TSH knows through its compact proxy; without one, for the current
 * session's player.
 */
class RepaymentCompatProxy : IGGRepaymentCompatProxy {
    override fun getIGGID(): String? {
        return TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getIGGID()
            ?: DefaultRepaymentCompatProxy().getIGGID()
    }
}
