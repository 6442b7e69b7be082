/*
 * Rx extension functions that unwrap Retrofit responses carrying the server's JSON envelope. A
 * body code of "200" yields the payload. Any other code, including a missing body, becomes an
 * MxHttpException with the server message or a fixed fallback. There are variants for an object, a
 * list, a page and a result that is ignored, in both Observable and Single forms.
 */
package com.sellalin.volunteer.net

import com.sellalin.volunteer.model.ArrayBody
import com.sellalin.volunteer.model.EmptyBody
import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.ui.list.MxPage
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response

inline fun <reified T : Any> Observable<Response<ObjectBody<T>>>.parseObHttp(): Observable<T> =
    this.flatMap {
        if (it.body()?.code == "200") {
            // A null data field falls back to a reflective no-arg instance, so T needs an
            // accessible no-arg constructor. Otherwise newInstance throws inside flatMap and the
            // stream errors.
            Observable.just(it.body()?.data ?: T::class.java.newInstance())
        } else {
            Observable.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }

fun Observable<Response<EmptyBody<Void>>>.parseIgnoreResult(): Observable<Any> =
    this.flatMap {
        if (it.body()?.code == "200") {
            Observable.just(Any())
        } else {
            Observable.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }

inline fun <reified T : Any> Single<Response<ObjectBody<T>>>.parseObHttp(): Single<T> =
    this.flatMap {
        if (it.body()?.code == "200") {
            Single.just(it.body()?.data ?: T::class.java.newInstance())
        } else {
            Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }

fun <T> Single<Response<ArrayBody<T>>>.parseAyHttp(): Single<List<T>> =
    this.flatMap {
        if (it.body()?.code == "200") {
            // Null list data becomes an empty list rather than an error.
            val listData = it.body()?.data ?: emptyList()
            Single.just(listData)
        } else {
            Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }


fun Single<Response<EmptyBody<Void>>>.parseIgnoreResult(): Single<Any> =
    this.flatMap {
        if (it.body()?.code == "200") {
            Single.just(Any())
        } else {
            Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }


fun <T> Single<Response<ArrayBody<T>>>.parsePage(): Single<MxPage<T>> =
    this.flatMap {
        if (it.body()?.code == "200") {
            val page =
                if (it.body()?.data != null && it.body()?.total != null) PageModel(it.body()!!.data!!, totalNum = it.body()!!.total!!) else PageModel.emptyPage()
            Single.just(page)
        } else {
            Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }
    }


inline fun <reified T : Any> Single<Response<T>>.parseObHttpNoType(): Single<T> =
    this.flatMap {
        // Only the HTTP status is checked here, not an envelope code, and a failure carries no
        // server message.
        if (it.isSuccessful) {
            Single.just(it.body() ?: T::class.java.newInstance())
        } else {
            Single.error(MxHttpException("出错了"))
        }
    }
