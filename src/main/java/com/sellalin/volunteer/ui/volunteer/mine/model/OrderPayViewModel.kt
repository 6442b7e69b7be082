/*
 * Loads the user's orders page by page and lets the screen request a refund or delete an order.
 * Each action sends its request through its matching parse function and shows a loading dialog
 * while subscribed. On success it dismisses the dialog and pushes a result into a subject the
 * screen observes; on failure it shows an error dialog instead.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.autoDisposable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class OrderPayViewModel : BaseListViewModel<Order>() {

    /**
     * Carries the data parsed from a successful refund reply; as a PublishSubject it reaches only
     * observers already subscribed when it emits.
     */
    private val refundSubject = PublishSubject.create<Any>()
    fun observeRefund() =
            refundSubject.hide()

    private val deleteSubject = PublishSubject.create<Int>()
    fun observeDelete() =
            deleteSubject.hide()

    /**
     * Writes the paging keys into the map it was given, so page 3 sends currentPage "3" and
     * pageSize "20".
     */
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<Order>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"
        return Api.getUserOrderList(params).parsePage()
    }

    fun applyRefundOrder(orderId: String, refundReason: String) {
        val params = HashMap<String, String>().apply {
            this["orderId"] = orderId
            this["refundReason"] = refundReason
        }
        Api.applyRefundOrder(params).flatMap(ApplyRefundOrderParseObHttp)
                .toMain()
                .doOnSubscribe { showLoadingDialog() }
                .autoDisposable(this)
                .subscribe(
                        {
                            dismissDialog()
                            refundSubject.onNext(it)
                        },
                        {
                            showErrorDialog(it.handlerErrorInfo())
                        }
                )
    }

    /**
     * The position is not sent with the request; it is only passed on to delete observers so the
     * screen can tell which row was removed.
     */
    fun deleteUserOrder(orderId: String, pos: Int) {
        Api.deleteUserOrder(orderId).flatMap(DeleteUserOrderParseObHttp)
                .toMain()
                .doOnSubscribe { showLoadingDialog() }
                .autoDisposable(this)
                .subscribe(
                        {
                            dismissDialog()
                            deleteSubject.onNext(pos)
                        },
                        {
                            showErrorDialog(it.handlerErrorInfo())
                        }
                )
    }

}
