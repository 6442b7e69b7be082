package com.sellalin.volunteer.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {

    const val YMD_BREAK = "yyyy-MM-dd"
    const val YMDHMS_BREAK = "yyyy-MM-dd HH:mm:ss"

    /**
     * Server times are parsed with this; a trailing ":ss" is ignored by the parse.
     */
    const val YMDHMS_BREAK_HALF = "yyyy-MM-dd HH:mm"

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    fun getNowDateText(pattern: String): String {
        return getDateText(Date(), pattern)
    }

    fun getDateText(date: Date, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.CHINA).format(date)
    }

    /**
     * Null when text is null or does not start with the pattern.
     */
    fun getDate(text: String?, pattern: String): Date? {
        if (text.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(pattern, Locale.CHINA).parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Relative text for a past time: 刚刚, n分钟前, n小时前, n天前 (up to 30 days), else the date.
     */
    fun showTimeText(date: Date?): String {
        if (date == null) return ""
        val diff = System.currentTimeMillis() - date.time
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            diff < DAY -> "${diff / HOUR}小时前"
            diff < 30 * DAY -> "${diff / DAY}天前"
            else -> getDateText(date, YMD_BREAK)
        }
    }

    /**
     * The first and last day of the current month, e.g. "2024-02-01,2024-02-29".
     */
    fun getFirstDayAndLastDayOfMonth(): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val first = getDateText(calendar.time, YMD_BREAK)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        val last = getDateText(calendar.time, YMD_BREAK)
        return "$first,$last"
    }
}
