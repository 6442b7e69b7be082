/*
 * Adds Authorization, mobile and source-type headers to every outgoing request, reading the token
 * and phone from AppHolder each time a request is made.
 */
package com.sellalin.volunteer.net

import com.sellalin.volunteer.app.AppHolder
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request().newBuilder()
            .addHeader("Authorization", AppHolder.token)
            .addHeader("mobile", AppHolder.phone)
            .addHeader("source-type", "android")
            .build()
        return chain.proceed(request)
    }

}
