/*
 * Loads a paged list of organisation activities and runs four actions on one item by id: delete,
 * over, start and audit. The base list view model calls getList with a page number and a params
 * map. All four actions share one pipeline. It checks the response body code, switches threads
 * with toMain and shows a loading dialog on subscribe. On success it dismisses the dialog and
 * pushes the result through manageSubject, which screens observe via observeManage. On failure it
 * shows an error dialog.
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
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class EventManagementModel : BaseListViewModel<EventManage>() {
    /**
     * Emits the data of each action that succeeds. Being a PublishSubject, it only reaches
     * subscribers already attached at that moment.
     */
    private val manageSubject: PublishSubject<Any> = PublishSubject.create()
    /**
     * hide() returns a view that callers can observe but cannot push values into.
     */
    fun observeManage(): Observable<Any> = manageSubject.hide()
    /**
     * Writes into the caller's params map itself. For example, page 3 sends currentPage "3" and
     * pageSize "20".
     */
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<EventManage>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"//分页每页条数
        return Api.listOrgActivityPage(params).parsePage()
    }

    fun deleteManage(id: String) {
        Api.deleteManage(id)
            .flatMap {
                // Only a body code of "200" counts as success. A null body or any other code takes
                // the error branch.
                if (it.body()?.code == "200") {
                    // Null data becomes a new Any(), so observers still receive an emission on
                    // success.
                    return@flatMap Single.just(it.body()?.data ?: Any())
                }
                // Uses the server's msg when present, otherwise a fixed fallback text.
                return@flatMap Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                manageSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun overManage(id: String) {
        Api.overManage(id)
            .flatMap {
                if (it.body()?.code == "200") {
                    return@flatMap Single.just(it.body()?.data ?: Any())
                }
                return@flatMap Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                manageSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun startManage(id: String) {
        Api.startManage(id)
            .flatMap {
                if (it.body()?.code == "200") {
                    return@flatMap Single.just(it.body()?.data ?: Any())
                }
                return@flatMap Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                manageSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    /**
     * The status sent with the id is "1" unless the caller passes another.
     */
    fun auditManage(id: String, status: String = "1") {
        Api.auditManage(hashMapOf("id" to id, "status" to status))
            .flatMap {
                if (it.body()?.code == "200") {
                    return@flatMap Single.just(it.body()?.data ?: Any())
                }
                return@flatMap Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                manageSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }
}
