/*
 * Loads activity lists and details and collects or uncollects an activity, pushing each successful
 * result into a PublishSubject that the screen reads through the read-only observe methods. Every
 * request is tied to this view model through autoDisposable. The detail and collect requests check
 * the response body's code against "200" before emitting data; any other code becomes an
 * MxHttpException carrying the server message. The list request sends the shared params map, so
 * putParams has to be called before getEventList.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class MapEventViewModel : BaseViewModel() {
    //列表
    private val eventListSubject = PublishSubject.create<List<ActivityBean>>()

    fun observeEventList(): Observable<List<ActivityBean>> = eventListSubject.hide()

    //详情
    private val eventDetailSubject = PublishSubject.create<Pair<EventDetail, Boolean>>()

    fun observeEventDetail(): Observable<Pair<EventDetail, Boolean>> = eventDetailSubject.hide()

    //取消收藏
    private val cancleCollectSubject = PublishSubject.create<Int>()

    fun observeEventCancleCollect(): Observable<Int> = cancleCollectSubject.hide()

    //收藏
    private val collectSubject = PublishSubject.create<Int>()

    fun observeEventCollect(): Observable<Int> = collectSubject.hide()

    /**
     * Entries stay between calls, and putParams overwrites a key with the same name, so an earlier
     * filter remains until it is replaced.
     */
    val params = HashMap<String, String>()

    fun putParams(vararg pairs: Pair<String, String>) {
        params.putAll(pairs)
    }

    fun getEventList() {
        // Sends whatever params holds at the moment of the call.
        Api.findActivityList(params).parseAyHttp().toMain().doOnSubscribe {
            showLoading()
        }.autoDisposable(this).subscribe({
            restoreView()
            eventListSubject.onNext(it)
        }, {
            // Errors here go to showError, while the other requests use showErrorDialog.
            showError(it.handlerErrorInfo())
        })
    }

    fun getEventDetail(id: String, latitude: String, longitude: String, isShowAnim: Boolean) {
        Api.getActivityInfo(hashMapOf("id" to id, "latitude" to latitude, "longitude" to longitude))
            .flatMap {
                // A null body gives a null code, which fails this check and leads to the fallback
                // message.
                if (it.body()?.code == "200") {
                    // A missing data field yields an EventDetail built by reflection, which needs
                    // a no-argument constructor; if construction throws, the subscribe error
                    // branch handles it.
                    Single.just(it.body()?.data ?: EventDetail::class.java.newInstance())
                } else {
                    Single.error<EventDetail>(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .autoDisposable(this)
            .subscribe({
                // Pairs the detail with isShowAnim, for example (detail, true), so the observer
                // knows whether to animate.
                eventDetailSubject.onNext(it to isShowAnim)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun collect(id: String) {
        Api.collect(id, "1").flatMap {
            if (it.body()?.code == "200") {
                // A null data field emits 0 instead of failing.
                Single.just(it.body()?.data ?: 0)
            } else {
                Single.error<Int>(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().doOnSubscribe {
            showLoadingDialog()
        }.autoDisposable(this).subscribe({
            dismissDialog()
            collectSubject.onNext(it)
        }, {
            showErrorDialog(it.handlerErrorInfo())
        })
    }

    /**
     * Works like collect, but calls cancelCollect and emits on the cancel subject.
     */
    fun cancelCollect(id: String) {
        Api.cancelCollect(id, "1").flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: 0)
            } else {
                Single.error<Int>(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().doOnSubscribe {
            showLoadingDialog()
        }.autoDisposable(this).subscribe({
            dismissDialog()
            cancleCollectSubject.onNext(it)
        }, {
            showErrorDialog(it.handlerErrorInfo())
        })
    }
}
