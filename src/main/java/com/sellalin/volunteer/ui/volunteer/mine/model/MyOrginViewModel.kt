/*
 * Lists the organizations the user belongs to and lets the user leave one. The list comes from a
 * single request that has no paging. The result of leaving is pushed to a subject the screen
 * observes, and failures show an error dialog.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.HashMap

class MyOrginViewModel : BaseListViewModel<OrginBean>() {
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<OrginBean>> {
        // currentPage and params are ignored, so every page request calls the same endpoint and
        // gets the same result.
        return Api.getUserOrganization().parsePage()
    }

    private val exitOrginSubject = PublishSubject.create<Any>()
    fun observeExitOrgin(): Observable<Any> = exitOrginSubject.hide()
    fun exitOrgin(id: String) {
        // The loading dialog is shown when the request is subscribed, before any response check
        // runs.
        Api.exitOrg(id).doOnSubscribe {
            showLoadingDialog()
        }.flatMap {
            val data = it.body()
            // Only code "200" counts as success. Other codes, or a null body, become an
            // MxHttpException with the server msg or the fallback text.
            if (data?.code == "200") Single.just(data?.data ?: Any())
            else Single.error(MxHttpException(data?.msg ?: "出错了"))
        }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                // Observers subscribed through observeExitOrgin receive the response data, or
                // Any() when it was null.
                exitOrginSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }
}
