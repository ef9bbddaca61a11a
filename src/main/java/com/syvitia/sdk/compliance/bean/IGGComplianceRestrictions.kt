/*
 * Three independent nullable parts, all null until filled, so each must be checked before use.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction

/** The restrictions for a guest or a minor; each part is null when its config part is absent. */
class IGGComplianceRestrictions {
    var duration: IGGComplianceDurationRestriction? = null
    var time: IGGComplianceTimeRestriction? = null
    var purchase: IGGPurchaseRestriction? = null
}
