/*
 * Normalizes each HTTP response into a JSON envelope with code and msg fields. The body is read
 * once into a string and parsed with Gson, and a new body is attached to a rebuilt response. A
 * successful response whose code is "401" posts a UserKickEvent on the app bus with the server
 * message or a fixed fallback. A non-2xx response, or a body that cannot be read as an EmptyBody,
 * is replaced by an envelope with code "-1" and a fixed message, keeping the original status.
 */
package com.sellalin.volunteer.net

import com.sellalin.volunteer.event.UserKickEvent
import com.sellalin.volunteer.model.EmptyBody
import com.google.gson.Gson
import com.mx.draberex.app.MxGlobal
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class ErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        val contentType = response.body()?.contentType()
        // string() consumes the body stream, so every branch below must attach a new body built
        // from this string or from a fresh envelope.
        var responseString = response.body()?.string()

        val gson = Gson()

        var newBody: ResponseBody?
        response = if (response.isSuccessful) {
            try {
                val emptyBody = gson.fromJson(responseString, EmptyBody::class.java)
                // A "401" code means the session is no longer valid: kick the user out
                if ("401" == emptyBody.code) {
                    MxGlobal.bus.post(
                        UserKickEvent(
                            if (emptyBody.msg.isNullOrEmpty())
                                "登录信息已失效, 请重新登录"
                            else
                                emptyBody.msg
                        )
                    )

                    // The body sent on is re-serialized from the parsed envelope, not the raw
                    // string.
                    newBody = ResponseBody.create(contentType, gson.toJson(emptyBody))
                } else {
                    newBody = ResponseBody.create(contentType, responseString)
                }

                response.newBuilder().body(newBody).build()
            } catch (e: Throwable) {
                // Reached when the body isn't JSON that Gson can map to EmptyBody, or when
                // fromJson returns null and reading code throws.
                val emptyBody = EmptyBody<Void>()
                emptyBody.code = "-1"
                emptyBody.msg = "网络异常"

                newBody = ResponseBody.create(contentType, gson.toJson(emptyBody))

                response.newBuilder().body(newBody).build()
            }

        } else {
            val emptyBody = EmptyBody<Void>()
            emptyBody.code = "-1"
            emptyBody.msg = "网络异常"

            newBody = ResponseBody.create(contentType, gson.toJson(emptyBody))

            response.newBuilder().body(newBody).build()
        }

        return response
    }

}
