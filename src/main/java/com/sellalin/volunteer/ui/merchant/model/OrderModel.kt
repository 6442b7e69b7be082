/*
 * Backs a paged order list and a separate order-summary fetch. The base list view model calls
 * getList with a page number and a params map, and the map gets the paging keys written into it
 * before the request. orderData sends params, turns any body whose code is not "200" into an
 * error, and pushes the result to subscribers of observeOrderData.
 */
package com.sellalin.volunteer.ui.merchant.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class OrderModel : BaseListViewModel<OrderList>() {

    /**
     * A PublishSubject replays nothing, so only subscribers attached before a fetch completes
     * receive its result.
     */
    private val orderDataSubject = PublishSubject.create<OrderData>()

    fun observeOrderData(): Observable<OrderData> {
        return orderDataSubject.hide()
    }

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<OrderList>> {
        return Api.orderList(params.apply {
            // Paging keys are written into the caller's map, so each call overwrites the previous
            // page number; pages hold 20 items.
            this["currentPage"] = currentPage.toString()
            this["pageSize"] = "20"
        }).parsePage()
    }

    fun orderData() {
        Api.orderData(params)
            .flatMap {
                return@flatMap if (it.body()?.code == "200")
                    // RxJava 2 rejects null values, so a 200 response without data emits a
                    // reflectively created OrderData, which needs a no-arg constructor.
                    Single.just(it.body()?.data ?: OrderData::class.java.newInstance())
                else
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(
                {
                    orderDataSubject.onNext(it)
                }, {
                    // Failures, including the non-200 error above, show an error dialog and emit
                    // nothing to observers.
                    showErrorDialog(handlerErrorInfo(it))
                }
            )
    }

}
