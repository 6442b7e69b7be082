package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

// Emits the body data on code "200", otherwise fails with the server message
internal object HomeStringBodyParser : Function<Response<ObjectBody<String>>, SingleSource<out String>> {
    override fun apply(t: Response<ObjectBody<String>>): SingleSource<out String> =
        if ("200" == t.body()?.code) {
            Single.just(t.body()?.data ?: String::class.java.newInstance())
        } else {
            Single.error(MxHttpException(t.body()?.msg ?: "出错了"))
        }
}
