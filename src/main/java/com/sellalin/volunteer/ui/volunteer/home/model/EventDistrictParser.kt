package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.District
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

// Emits the response body, or an empty District when the body is missing
internal object EventDistrictParser : Function<Response<District>, SingleSource<out District>> {
    override fun apply(t: Response<District>): SingleSource<out District> =
        if (t.isSuccessful) {
            Single.just(t.body() ?: District::class.java.newInstance())
        } else {
            Single.error(MxHttpException("出错了"))
        }
}
