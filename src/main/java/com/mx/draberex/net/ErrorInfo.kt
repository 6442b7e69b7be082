package com.mx.draberex.net

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns a failure into a text that can be shown to the user: the message of an MxHttpException as
 * it is, fixed texts for network and parse failures.
 */
fun handlerErrorInfo(t: Throwable): String = when (t) {
    is MxHttpException -> t.message ?: "出错了"
    is SocketTimeoutException -> "网络连接超时，请稍后重试"
    is ConnectException, is UnknownHostException -> "网络连接失败，请检查网络"
    is HttpException -> "服务器错误(${t.code()})"
    is JsonParseException -> "数据解析错误"
    else -> t.message ?: "出错了"
}

@JvmName("handlerErrorInfoOf")
fun Throwable.handlerErrorInfo(): String = handlerErrorInfo(this)
