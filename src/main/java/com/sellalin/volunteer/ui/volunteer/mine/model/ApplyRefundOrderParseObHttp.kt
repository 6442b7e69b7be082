package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response

// Emits the body data when the code is "200", otherwise fails with the server message.
object ApplyRefundOrderParseObHttp : Function<Response<ObjectBody<Any>>, SingleSource<Any>> {
    override fun apply(it: Response<ObjectBody<Any>>): SingleSource<Any> {
        // Only the body code is checked, and a missing body also takes the error branch.
        return if (it.body()?.code == "200") {
            // Null data becomes a new Any, since RxJava 2 rejects null in Single.just.
            Single.just(it.body()?.data ?: Any::class.java.newInstance())
        } else {
            Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }
}
