package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

internal object HomeNoticeNumBodyParser : Function<Response<ObjectBody<Int>>, SingleSource<out Int>> {
    override fun apply(t: Response<ObjectBody<Int>>): SingleSource<out Int> =
        if ("200" == t.body()?.code) {
            Single.just(t.body()?.data ?: 0)
        } else {
            Single.error(MxHttpException(t.body()?.msg ?: "出错了"))
        }
}
