/*
 * Backs a member-detail screen: it pages DynamicBean items through BaseListViewModel, loads one
 * member's MemInfo, and sends prised put and cancel requests. Each request unwraps the response
 * body and turns any code other than "200" into an MxHttpException carrying the server message or
 * a fixed fallback. Each request then moves to the main thread and is bound to this view model's
 * lifecycle by AutoDispose. Results reach the view through two hidden PublishSubjects.
 */
package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.sellalin.volunteer.ui.volunteer.circle.model.DynamicBean
import com.sellalin.volunteer.ui.volunteer.circle.model.ReqPrised
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class MemInfoViewModel : BaseListViewModel<DynamicBean>() {
    /**
     * A PublishSubject replays nothing, so the view must subscribe before manageQuery runs or the
     * info is lost.
     */
    private val infoSubject = PublishSubject.create<MemInfo>()
    /**
     * Carries list positions whose prised state changed; put and cancel share it, so an emission
     * does not say which one succeeded.
     */
    private val prisedPutSubject=PublishSubject.create<Int>()
    fun observeInfo(): Observable<MemInfo> = infoSubject.hide()
    fun observePrisedPut()=prisedPutSubject.hide()
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<DynamicBean>> {
        // Writes the paging keys into the caller's map, so it is modified in place; page size is
        // fixed at 20.
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"
        return Api.getUActionPageList(params)
            .parsePage()
    }

    fun manageQuery(refresh: Boolean, id: String) {
        Api.manageQuery(id)
            .flatMap {
                if (it.body()?.code == "200") {
                    // A null data field falls back to a reflectively built MemInfo, which needs a
                    // no-argument constructor; a Single cannot emit null.
                    Single.just(it.body()?.data ?: MemInfo::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe { if (!refresh) showLoading() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // The info is published before refreshData, so the header is set before the list
                // reload starts.
                restoreView()
                infoSubject.onNext(it)
                refreshData(refresh)
            }, {
                // Errors go to the full-view error state, while prised failures below only show a
                // dialog.
                showError(handlerErrorInfo(it))
            })
    }

    fun prisedPut(req: ReqPrised,pos:Int) {
        Api.prisedPut(req)
            .flatMap {
                if (it.body()?.code == "200") {
                    // A missing data field becomes a plain Object, because the value is unused and
                    // only success matters.
                    Single.just(it.body()?.data ?: Any::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // Passes back the position received from the caller so the view can update just
                // that row.
                prisedPutSubject.onNext(pos)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    fun prisedCancelPut(id:String,pos: Int) {
        Api.prisedCancelPut(id)
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just(it.body()?.data ?: Any::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                prisedPutSubject.onNext(pos)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }
}
