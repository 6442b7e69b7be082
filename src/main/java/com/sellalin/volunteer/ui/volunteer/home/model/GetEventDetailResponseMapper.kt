/*
 * Turns a Retrofit event-detail response into a Single: body code "200" emits the EventDetail, and
 * any other code or a null body fails with MxHttpException.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

object GetEventDetailResponseMapper :
    Function<Response<ObjectBody<EventDetail>>, SingleSource<out EventDetail>> {
    override fun apply(t: Response<ObjectBody<EventDetail>>): SingleSource<out EventDetail> {
        return if (t.body()?.code == "200") {
            // Null data is replaced by an EventDetail built reflectively, which needs a public
            // no-argument constructor.
            Single.just(t.body()?.data ?: EventDetail::class.java.newInstance())
        } else {
            Single.error(MxHttpException(t.body()?.msg ?: "出错了"))
        }
    }

}
