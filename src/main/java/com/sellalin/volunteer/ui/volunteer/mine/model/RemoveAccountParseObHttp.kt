package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * Emits the body's data (or a new empty object) when the code is "200",
 * otherwise fails with the server message.
 */
object RemoveAccountParseObHttp : Function<Response<ObjectBody<Any>>, SingleSource<out Any>> {
    @Throws(Exception::class)
    override fun apply(
        it: Response<ObjectBody<Any>>
    ): SingleSource<out Any> {
        // A null body makes this comparison false, so it takes the error branch.
        return if (it.body()?.code == "200") {
            // Single.just rejects null, so missing data becomes a fresh Any instance.
            Single.just(it.body()?.data ?: Any::class.java.newInstance())
        } else {
            Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }
}
