/*
 * parseFromJson reads the root's on flag strictly and every other part leniently, so an absent
 * real_name, guest or minors object becomes a null part. The helpers below share one convention:
 * text gives null for missing keys, cap gives -1.0 for a missing amount, duration gives 0.0 for
 * missing hours, and stages gives an empty map when there is no stages object. Any exception
 * during parsing is logged and turns the whole result into null.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * The "compliance" app config. Shape:
 * {"on":bool, "real_name":{"on","mode"},
 *  "guest":{"on","duration_allowed":{..},"period_allowed":{..},"payment_cap":{"cap":{"single","monthly"},"text"}},
 *  "minors":{"on","duration_allowed":{..},"period_allowed":{..},"staged_payment_cap":{"stages":{"<level>":{"cap","text"}}}}}
 * duration_allowed = {"general","legal_holidays","rotation","text"}, period_allowed = {"from","to","text"}.
 */
data class IGGComplianceConfig(
    val on: Boolean,
    val realNameConfig: RealNameConfig?,
    val guestComplianceConfig: GuestComplianceConfig?,
    val minorsComplianceConfig: MinorsComplianceConfig?
) {
    data class RealNameConfig(val on: Boolean, val mode: String?)
    data class GuestComplianceConfig(val on: Boolean, val durationAllowed: DurationAllowed?, val periodAllowed: PeriodAllowed?, val paymentCap: PaymentCap?)
    data class MinorsComplianceConfig(val on: Boolean, val durationAllowed: DurationAllowed?, val periodAllowed: PeriodAllowed?, val stagedPaymentCap: StagedPaymentCap?)
    data class PaymentCap(val cap: Cap?, val text: String?)
    data class StagedPaymentCap(val stages: Map<Int, Stage>)
    data class Stage(val cap: Cap?, val text: String?)
    data class Cap(val single: Double, val monthly: Double)
    data class DurationAllowed(val text: String?, val rotation: String?, val legalHolidays: Double, val general: Double)
    data class PeriodAllowed(val from: String?, val to: String?, val text: String?)

    companion object {
        private const val TAG = "IGGComplianceConfig"

        /** Returns null when the text is no JSON object or has no "on". */
        fun parseFromJson(json: String): IGGComplianceConfig? {
            return try {
                val root = JSONObject(json)
                val guest = root.optJSONObject("guest")
                val minors = root.optJSONObject("minors")
                IGGComplianceConfig(
                    root.getBoolean("on"),
                    root.optJSONObject("real_name")?.let { RealNameConfig(it.optBoolean("on"), text(it, "mode")) },
                    guest?.let {
                        GuestComplianceConfig(it.optBoolean("on"), duration(it), period(it),
                            it.optJSONObject("payment_cap")?.let { p -> PaymentCap(cap(p), text(p, "text")) })
                    },
                    minors?.let {
                        MinorsComplianceConfig(it.optBoolean("on"), duration(it), period(it),
                            it.optJSONObject("staged_payment_cap")?.let { s -> StagedPaymentCap(stages(s)) })
                    })
            } catch (e: Exception) {
                LogUtils.e(TAG, "parse compliance config failed.", e)
                null
            }
        }

        /**
         * isNull covers both a missing key and an explicit JSON null, so neither becomes the text
         * "null".
         */
        private fun text(o: JSONObject, key: String): String? = if (o.isNull(key)) null else o.getString(key)

        private fun cap(o: JSONObject): Cap? =
            o.optJSONObject("cap")?.let { Cap(it.optDouble("single", -1.0), it.optDouble("monthly", -1.0)) }

        private fun duration(o: JSONObject): DurationAllowed? = o.optJSONObject("duration_allowed")?.let {
            // For example, {"general":1.5} gives DurationAllowed(null, null, 0.0, 1.5); note that
            // the constructor takes general last.
            DurationAllowed(text(it, "text"), text(it, "rotation"), it.optDouble("legal_holidays", 0.0), it.optDouble("general", 0.0))
        }

        private fun period(o: JSONObject): PeriodAllowed? =
            o.optJSONObject("period_allowed")?.let { PeriodAllowed(text(it, "from"), text(it, "to"), text(it, "text")) }

        private fun stages(o: JSONObject): Map<Int, Stage> {
            val stages = HashMap<Int, Stage>()
            o.optJSONObject("stages")?.let { all ->
                for (key in all.keys()) {
                    val stage = all.getJSONObject(key)
                    // Each key must be an integer string and each value an object: "1" becomes
                    // stage 1, but a key like "a" throws and makes the whole config null.
                    stages[key.toInt()] = Stage(cap(stage), text(stage, "text"))
                }
            }
            return stages
        }
    }
}
