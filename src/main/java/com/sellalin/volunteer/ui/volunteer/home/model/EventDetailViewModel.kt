/*
 * Backs an event-detail screen. Each public action calls an Api endpoint, runs the response
 * through its matching mapper, then toMain, and pushes the result into a private PublishSubject
 * that views read through the observe methods. AutoDispose ties every subscription to this view
 * model. A PublishSubject keeps no value, so an observer must subscribe before the action runs to
 * receive its result. Failures never reach the subjects; they go to showError or showErrorDialog
 * instead.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.util.LocationHelper
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.subjects.PublishSubject

class EventDetailViewModel : BaseViewModel() {

    private val eventDetailSubject = PublishSubject.create<EventDetail>()
    private val applySubject = PublishSubject.create<Boolean>()
    private val cancleSubject = PublishSubject.create<Int>()
    private val cancleCollectSubject = PublishSubject.create<Int>()
    private val collectSubject = PublishSubject.create<Int>()

    /**
     * hide() exposes each subject as a plain Observable, so callers cannot push values into it.
     */
    fun observeEventDetail() = eventDetailSubject.hide()
    fun observeEventApply() = applySubject.hide()
    fun observeEventCancle() = cancleSubject.hide()
    fun observeEventCancleCollect() = cancleCollectSubject.hide()
    fun observeEventCollect() = collectSubject.hide()

    /**
     * When isRefresh is true, no loading state is shown on subscribe, but restoreView still runs
     * on success.
     */
    fun getEventDetail(isRefresh: Boolean, id: String) {
        Api.getActivityInfo(
            hashMapOf(
                "id" to id,
                "latitude" to LocationHelper.getLocationInfo()?.latitude.toString(),
                "longitude" to LocationHelper.getLocationInfo()?.longitude.toString()
            )
        ).flatMap(GetEventDetailResponseMapper)
            .toMain()
            .doOnSubscribe {
                if (!isRefresh) {
                    showLoading()
                }
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                restoreView()
                eventDetailSubject.onNext(it)
            }, {
                showError(it.handlerErrorInfo())
            })
    }


    /**
     * Apply, cancle, collect and cancelCollect share one shape: a loading dialog is shown on
     * subscribe and dismissed on success before the result is emitted. On failure, showErrorDialog
     * is called and dismissDialog is not called here.
     */
    fun apply(id: String) {
        Api.applyActivity(id).flatMap(ApplyResponseMapper)
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                // A false result still arrives here as success; only a non-"200" code reaches the
                // error branch.
                applySubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun cancle(id: String) {
        Api.cancelActivity(id).flatMap(CancleResponseMapper)
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                cancleSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun collect(id: String) {
        Api.collect(id, "1").flatMap(CollectResponseMapper)
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                collectSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun cancelCollect(id: String) {
        Api.cancelCollect(id, "1").flatMap(CancelCollectResponseMapper)
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                cancleCollectSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }
}
