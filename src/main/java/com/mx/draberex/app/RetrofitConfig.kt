/*
 * Holds the base URL, Retrofit and OkHttpClient as process-wide values that must be assigned
 * before they are read. Each getter throws MxHttpException while its value is still unset. The
 * object also supplies a Gson String adapter that turns nulls into empty strings.
 */
package com.mx.draberex.app

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.mx.draberex.net.MxHttpException
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object RetrofitConfig {

    private var okHttpClientValue: OkHttpClient? = null
    private var retrofitValue: Retrofit? = null
    private var baseUrlValue: String? = null;


    var baseUrl: String
        get() {
            return baseUrlValue ?: throw MxHttpException("missing base url")
        }
        set(value) {
            baseUrlValue = value
        }

    var retrofit: Retrofit
        get() {
            return retrofitValue ?: throw MxHttpException("missing retrofit")
        }
        set(value) {
            retrofitValue = value
        }
    var okHttpClient: OkHttpClient
        get() {
            return okHttpClientValue ?: throw MxHttpException("missing okHttpClient")
        }
        set(value) {
            okHttpClientValue = value
        }


    /**
     * JSON null reads as "", and a null String writes as "". For example, {"name":null} yields
     * name = "" instead of null.
     */
    val nullStringAdapter: TypeAdapter<String> = object : TypeAdapter<String>() {
        override fun write(out: JsonWriter?, value: String?) {
            if (value == null) {
                out?.value("")
            } else {
                out?.value(value)
            }
        }

        override fun read(reader: JsonReader?): String? {
            if (reader?.peek() == JsonToken.NULL) {
                reader?.nextNull()
                return ""
            }
            return reader?.nextString()
        }
    }
}
