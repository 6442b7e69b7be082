package com.mx.draberex.ext

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Delivers the result on the main thread; the work itself keeps the scheduler it already has (the
 * Retrofit adapter runs requests on io).
 */
fun <T> Single<T>.toMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.toMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

object RxSchedulers {
    /** The main-thread scheduler. */
    val ui: Scheduler
        get() = AndroidSchedulers.mainThread()
}
