package com.syvitia.sdk.compliance.bean

/** The daily period in which play is allowed, e.g. "08:00" to "22:00". */
class IGGComplianceTimeRestriction {
    var start: String? = null
    var end: String? = null
    var tips: String? = null
}
