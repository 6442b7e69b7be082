/*
 * Loads paged sign-up applications for an admin list and sends audit decisions on them.
 * BaseListViewModel calls getList with the page number and filter params, and gets back a parsed
 * MxPage. activityAudit runs on its own call. It shows a loading dialog while its request is
 * active. On success it emits the response data to subscribers of observeAudit.
 */
package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.sellalin.volunteer.ui.admin.adapter.ApplyList
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class ApplyListViewModel: BaseListViewModel<ApplyList>() {

    private val auditSubject = PublishSubject.create<Any>()

    fun observeAudit(): Observable<Any> = auditSubject.hide()

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<ApplyList>> {
        val map = HashMap<String, Any>()
        map["currentPage"] = currentPage.toString()
        // The page size is fixed at 20 whatever the caller wants, and both numbers are sent as
        // strings.
        map["pageSize"] = "20"
        // Filters are nested under extraParam. A key missing from params is sent as the text
        // "null", since toString on a null value gives that string.
        map["extraParam"] = hashMapOf(
            "activityId" to params["activityId"].toString(),
            "userName" to params["userName"].toString(),
            "status" to params["status"].toString()
        )
        return Api.getListlistApplyPage(map).parsePage()
    }

    /**
     * 活动报名审核
     */
    fun activityAudit(id: String, status: String) {
        Api.activityAudit(
            hashMapOf(
                "ids" to arrayOf(id),
                "reason" to "",
                "status" to status
            )
        ).flatMap {
            // Only a body code of "200" counts as success, and its data passes on, or a new Any
            // when data is null. Any other code becomes an MxHttpException with the server message
            // or a fixed fallback.
            if (it.body()?.code == "200") Single.just(it.body()?.data ?: Any::class.java.newInstance())
            else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }.toMain().doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                auditSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

}
