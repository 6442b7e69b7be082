package com.sellalin.volunteer.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks a mainland resident ID number: 18 digits (the last may be X) with the GB 11643 check
 * digit, or the old 15-digit form; both need a known province code and a real birth date.
 */
object IDCardUtil {

    class Result(val isLegal: Boolean, val error: String?)

    private val PROVINCES = setOf(
        "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
        "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
        "65", "71", "81", "82", "91"
    )
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    fun validateIDNum(idNum: String): Result {
        val id = idNum.trim().uppercase(Locale.ROOT)
        if (id.isEmpty()) return Result(false, "请输入证件号码")
        val birth = when {
            id.length == 18 && id.matches(Regex("\\d{17}[\\dX]")) -> id.substring(6, 14)
            id.length == 15 && id.matches(Regex("\\d{15}")) -> "19" + id.substring(6, 12)
            else -> return Result(false, "身份证号码应为15位或18位")
        }
        if (id.substring(0, 2) !in PROVINCES) return Result(false, "身份证号码地区编码错误")
        if (!isBirthDate(birth)) return Result(false, "身份证号码出生日期无效")
        if (id.length == 18) {
            var sum = 0
            for (i in 0 until 17) {
                sum += (id[i] - '0') * WEIGHTS[i]
            }
            if (CHECK_CODES[sum % 11] != id[17]) return Result(false, "身份证号码校验位错误")
        }
        return Result(true, null)
    }

    // yyyyMMdd that exists in the calendar, from 1900 up to today.
    private fun isBirthDate(text: String): Boolean {
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        format.isLenient = false
        return try {
            val date = format.parse(text)
            date != null && text.substring(0, 4).toInt() >= 1900 && !date.after(Date())
        } catch (e: ParseException) {
            false
        }
    }
}
