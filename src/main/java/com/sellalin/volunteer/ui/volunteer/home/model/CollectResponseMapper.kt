/*
 * Turns a Retrofit response into a Single: body code "200" emits the Int data, and any other code
 * or a null body fails with MxHttpException.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

object CollectResponseMapper : Function<Response<ObjectBody<Int>>, SingleSource<out Int>> {
    override fun apply(t: Response<ObjectBody<Int>>): SingleSource<out Int> {
        return if (t.body()?.code == "200") {
            // Missing data emits 0 rather than failing.
            Single.just(t.body()?.data ?: 0)
        } else {
            Single.error(MxHttpException(t.body()?.msg ?: "出错了"))
        }
    }

}
