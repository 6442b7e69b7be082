/*
 * Lists volunteers awaiting organisation audit in pages of 20 and submits an audit status for a
 * single entry. The status is checked the same way throughout: a body code other than "200"
 * becomes an MxHttpException. A success is pushed to a hidden PublishSubject so the view can
 * react, typically by reloading.
 */
package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class MemberAuditModel : BaseListViewModel<ListOrgAuditVolunteer>() {
    private val auditSubject = PublishSubject.create<Any>()
    fun observeAudit() = auditSubject.hide()
    override fun getList(
        currentPage: Int,
        params: HashMap<String, String>
    ): Single<MxPage<ListOrgAuditVolunteer>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"
        // Mutates the passed params map with the page values before the call.
        return Api.listOrgAuditVolunteer(params)
            .parsePage()
    }

    fun audit(id: String, status: String) {
        // Sends the single id as a one-element array, with an empty reason for every status.
        Api.audit(hashMapOf<String, Any>("ids" to arrayOf(id), "reason" to "", "status" to status))
            .flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: Any::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }
            .toMain()
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // Closes the loading dialog opened in doOnSubscribe before notifying observers; on
                // error the error dialog is shown instead.
                dismissDialog()
                auditSubject.onNext(it)
            }, { showErrorDialog(handlerErrorInfo(it)) })
    }
}
