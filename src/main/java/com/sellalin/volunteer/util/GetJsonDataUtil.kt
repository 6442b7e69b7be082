package com.sellalin.volunteer.util

import android.content.Context
import java.io.IOException

class GetJsonDataUtil {

    /**
     * The text of an assets file, or "" when it can't be read.
     */
    fun getJson(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
