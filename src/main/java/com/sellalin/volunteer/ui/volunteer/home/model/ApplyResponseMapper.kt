/*
 * Turns a Retrofit response into a Single: body code "200" emits the Boolean data, and any other
 * code or a null body fails with MxHttpException.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

object ApplyResponseMapper : Function<Response<ObjectBody<Boolean>>, SingleSource<out Boolean>> {
    override fun apply(t: Response<ObjectBody<Boolean>>): SingleSource<out Boolean> {
        return if (t.body()?.code == "200") {
            // Missing data emits false rather than failing.
            Single.just(t.body()?.data ?: false)
        } else {
            Single.error(MxHttpException(t.body()?.msg ?: "出错了"))
        }
    }

}
