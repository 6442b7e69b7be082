/*
 * Pages the admin notice list and releases or deletes single notices. getList fills in the paging
 * parameters and parses the response into a page for the base list model. release and delete each
 * call an endpoint and turn any body code other than "200" into an MxHttpException. While the call
 * runs, a loading dialog is shown. Success emits the returned data on manageSubject, so callers of
 * observeManage can refresh.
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

class MsgManagerModel : BaseListViewModel<Inform>() {

    /**
     * A PublishSubject has no replay, so only observers already subscribed see a result.
     */
    private val manageSubject = PublishSubject.create<Any>()

    fun observeManage(): Observable<Any> = manageSubject.hide()

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<Inform>> {
        params["currentPage"] = currentPage.toString()
        // The page size is fixed at 20, and both keys are written into the caller's map.
        params["pageSize"] = "20"
        return Api.getOrgAdminNoticeList(params)
            .parsePage()
    }

    fun release(id: String) {
        Api.release(id)
            .flatMap {
                if (it.body()?.code == "200") {
                    // A null body fails the "200" check, so only missing data reaches this line.
                    // It becomes a plain Any() because RxJava rejects null items.
                    Single.just((it.body()?.data ?: Any()))
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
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

    fun delete(type: String, id: String) {
        (if (type == "4") {
            Api.noticeActivity(id)
        } else {
            Api.noticeOrg(id)
        })
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just((it.body()?.data ?: Any()))
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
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
