/*
 * When enabled, logs each request's method, URL and body, and the body of a successful response,
 * to logcat as one block. The request body is serialized into a throwaway buffer. The response
 * body is buffered in full and a clone is read, so the response returned down the chain still has
 * its content.
 */
package com.sellalin.volunteer.net

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset

class LogInterceptor(private val isShowLog: Boolean) : Interceptor {
    private val TAG = "HttpLog"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Logging happens only after proceed returns, so the request and its response appear
        // together in one entry.
        val response = chain.proceed(request)
        if (isShowLog) {

            val logString = String.format(
                " \n=============================================================\n" +
                        "=请求方法：%s\n" +
                        "=请求地址：%s\n" +
                        "=请求参数：%s\n" +
                        "=请求响应：%s\n" +
                        "=============================================================",
                request.method(), request.url(),
                getRequestInfo(request), getResponseInfo(response)
            )
            Log.d(TAG, logString)

        }

        return response
    }

    fun getRequestInfo(request: Request?): String {

        var string = ""
        // A request without a body, such as a GET, logs an empty string.
        if (request == null) return string
        request.body()?.run {
            try {
                val requestBuffer = okio.Buffer()
                // The body is decoded as UTF-8 whatever charset its content type declares.
                this.writeTo(requestBuffer)
                val utf8: Charset = Charset.forName("utf-8")

                string = requestBuffer.readString(utf8)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return string
    }

    fun getResponseInfo(originalResponse: Response?): String {
        var string = ""
        // A non-2xx response logs an empty response string.
        if (originalResponse == null || !originalResponse.isSuccessful) {
            return string
        } else {

            val responseBody = originalResponse.body()
            val contentLength = responseBody?.contentLength()
            val source = responseBody?.source()
            try {
                // Buffer the whole body so it can be read without consuming it
                source?.request(java.lang.Long.MAX_VALUE)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val buffer = source?.buffer
            val utf8 = Charset.forName("utf-8")
            // A content length of 0 skips reading, while an unknown length of -1 still reads the
            // buffered data. If there is no body, buffer is null and toString turns the null
            // result into the text "null".
            return if (contentLength != 0L) {
                string = buffer?.clone()?.readString(utf8).toString()
                string
            } else string
        }

    }
}
