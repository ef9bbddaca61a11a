/*
 * The fields start as null and 0.0, so a restriction that was never filled reads as zero time
 * rather than UNLIMITED.
 */
package com.syvitia.sdk.compliance.bean

/** Allowed play time per rotation (e.g. "daily"), in the config's unit, or UNLIMITED. */
class IGGComplianceDurationRestriction {
    var tips: String? = null
    var rotation: String? = null
    var duration: Double = 0.0

    companion object {
        const val UNLIMITED: Double = -1.0
    }
}
