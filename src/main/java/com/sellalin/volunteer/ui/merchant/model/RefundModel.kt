/*
 * Backs a paged refund-order list and the action that audits one refund. getList adds paging keys
 * to the params map, as the order list does. auditRefundOrder posts the order id and status and
 * shows a loading dialog on subscribe. After a successful response it waits 3000 ms, then closes
 * the dialog and emits to observeRefund.
 */
package com.sellalin.volunteer.ui.merchant.model

import android.os.Handler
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

class RefundModel : BaseListViewModel<OrderList>() {

    /**
     * Typed Any because the audit result is passed through unread, so observers get it only as a
     * sign that an audit succeeded.
     */
    private val refundSubject = PublishSubject.create<Any>()

    fun observeRefund(): Observable<Any> {
        return refundSubject.hide()
    }

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<OrderList>> {
        return Api.refundOrderList(params.apply {
            this["currentPage"] = currentPage.toString()
            this["pageSize"] = "20"
        }).parsePage()
    }

    fun auditRefundOrder(orderId: String, status: String) {
        // This two-key map is built fresh for each call and is separate from the list params.
        Api.auditRefundOrder(hashMapOf("orderId" to orderId, "status" to status))
            .flatMap {
                return@flatMap if (it.body()?.code == "200")
                    // RxJava 2 rejects nulls, so a 200 response without data emits a fresh plain
                    // Object instead.
                    Single.just(it.body()?.data ?: Any::class.java.newInstance())
                else
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
            .toMain()
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(
                {
                    // keep the loading dialog up for a moment before reporting the result
                    Handler().postDelayed({
                        dismissDialog()
                        refundSubject.onNext(it)
                    }, 3000)

                }, {
                    // Failures show the error dialog straight away, without the 3000 ms delay used
                    // for success.
                    showErrorDialog(handlerErrorInfo(it))
                }
            )
    }
}
