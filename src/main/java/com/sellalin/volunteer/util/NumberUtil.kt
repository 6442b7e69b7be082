/*
 * Formatting helpers that turn numbers or numeric strings into display strings.
 */
package com.sellalin.volunteer.util

import java.math.RoundingMode
import java.text.DecimalFormat

fun spaceOutDigits(d: String): String {
    val list = mutableListOf<Int>()
    val str = d
        .split(Regex("[.]"))[0]
        .toCharArray()
    println(str.size - 3)
    // Collects the positions after which a separator goes, counted from the right. For
    // "1234567.89", the fraction is dropped, the size is 7, and the list is [4, 1]. The result is
    // "1 , 2 3 4 , 5 6 7 ", with every digit followed by a space.
    for (i in str.size - 3 downTo 1 step 3) {
        list.add(i)
    }
    var number = ""
    for (i in str.indices) {
        number += str[i]
        number += if (list.contains(i + 1)) " , " else " "
    }


    return number
}

fun autoGenericCode(code: String, num: Int): String {
    var result = "";
    if (code.isEmpty()) {
        // Zero-pads to a minimum width of `num`: ("", 3) gives "000" and ("42", 4) gives "0042".
        // Longer values are not truncated, and a non-integer `code` makes `toInt` throw.
        result = String.format("%0" + num + "d", 0);
    } else {
        val resultInt = code.toInt();
        result = String.format("%0" + num + "d", resultInt);
    }
    return result;
}

@JvmName("getNoMoreThanTwoDigitsOf") fun Double.getNoMoreThanTwoDigits(): String = getNoMoreThanTwoDigits(this)

fun getNoMoreThanTwoDigits(number: Double): String {
    val df = DecimalFormat("0.##")
    // FLOOR rounds toward negative infinity: 1.239 gives "1.23" and -1.231 gives "-1.24". The "##"
    // pattern drops trailing zeros, so 2.50 gives "2.5".
    df.roundingMode = RoundingMode.FLOOR
    return df.format(number)
}
