/*
 * Holds one instant as three linked values: epoch seconds, a Date, and a "yyyy-MM-dd HH:mm:ss"
 * string rendered at a fixed GMT-5 offset. All three are filled together by an init method, from
 * either a timestamp or a string. Until an init succeeds they all stay null, and a failed parse
 * leaves them as they were, so every getter may return null.
 */
package com.syvitia.sdk.bean

import com.syvitia.util.LogUtils
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class IGGEasternStandardTime : Serializable {
    // timestamp value is second
    private var timestamp: Long? = null
    // dateValue value is Eastern Standard Time
    private var dateValue: Date? = null
    private var stringValue: String? = null

    companion object {
        var TAG = "IGGEasternStandardTime"
            private set
        var FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
            private set
        var FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
            private set

        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US)
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US)

        init {
            // A fixed offset has no daylight saving, so formatting is always five hours behind
            // UTC, e.g. an instant at 05:00 UTC formats as 00:00.
            DATE_FORMAT_WITH_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
            DATE_FORMAT_WITHOUT_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }

    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // Seconds are scaled to milliseconds for Date, so 2 becomes 2000.
        dateValue = Date(this.timestamp!! * 1000)
        stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue!!)
    }

    fun initFromString(dateStr: String) {
        val date = parseDate(dateStr)

        date?.apply {
            timestamp = toEpochSeconds(this)
            dateValue = this
            stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue!!)
        }
    }

    /**
     * Parsing uses the caller's pattern in the device's default time zone, while the stored string
     * is still re-formatted at GMT-5. An invalid pattern makes the SimpleDateFormat constructor
     * throw IllegalArgumentException, which lands in the general catch.
     */
    fun initFromString(dateStr: String, dateFormatStr: String) {
        try {
            val date = SimpleDateFormat(dateFormatStr, Locale.US).parse(dateStr)
            timestamp = toEpochSeconds(date)
            dateValue = date
            stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue!!)
        } catch (e: ParseException) {
            LogUtils.e(TAG, "Please checking date format is $dateFormatStr.", e)
        } catch (e: Exception) {
            LogUtils.e(TAG, "Please checking $dateFormatStr is valid.", e)
        }
    }

    /**
     * @return time of second.
     */
    fun getTimestamp(): Long? {
        return timestamp
    }

    /**
     * @return date of EST.
     */
    fun getDateValue(): Date? {
        return dateValue
    }

    fun getStringValue(): String? {
        return stringValue
    }

    private fun parseDate(s: String): Date? {
        var date: Date? = null

        try {
            // The pattern with seconds is tried first. A string without a seconds part fails it
            // and falls back to the minutes pattern, giving second 00, and if both fail null is
            // returned after logging.
            date = DATE_FORMAT_WITH_SECOND.parse(s)
        } catch (e: ParseException) {
            try {
                date = DATE_FORMAT_WITHOUT_SECOND.parse(s)
            } catch (e2: ParseException) {
                LogUtils.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e2)
            }
        }

        return date
    }

    private fun toEpochSeconds(date: Date): Long {
        // Integer division truncates, so 1999 ms becomes 1 s.
        return date.time / 1000
    }

    override fun toString(): String {
        return "IGGEasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

}
