/*
 * Loads an organization list, one organization's details, and collect or cancel-collect results
 * from Api, and republishes each result on its own PublishSubject, exposed read-only through the
 * observe methods. A PublishSubject does not replay past values, so callers must subscribe to the
 * matching observe stream before starting a request. Each request is switched to the main thread
 * with toMain and scoped to this view model through AutoDispose. Failures go to showError or
 * showErrorDialog and are never emitted on a subject.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class MapOrginViewModel : BaseViewModel() {
    private val orginListSubject: PublishSubject<List<OrginBean>> = PublishSubject.create()
    private val orginInfoSubject: PublishSubject<Pair<OrginBean, Boolean>> = PublishSubject.create()
    private val cancleCollectSubject: PublishSubject<Int> = PublishSubject.create()
    private val collectSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Entries are never cleared here, so keys put for one query stay in effect for every later
     * getOrginList call until the same key is overwritten.
     */
    val params = hashMapOf<String, String>()

    fun observeOrginList(): Observable<List<OrginBean>> = orginListSubject.hide()

    fun observeOrginInfo(): Observable<Pair<OrginBean, Boolean>> = orginInfoSubject.hide()

    fun observeCancleCollect(): Observable<Int> = cancleCollectSubject.hide()

    fun observeCollect(): Observable<Int> = collectSubject.hide()

    /**
     * Later pairs overwrite earlier ones with the same key, e.g. putParams("a" to "1", "a" to "2")
     * leaves a=2.
     */
    fun putParams(vararg pairs: Pair<String, String>) {
        params.putAll(pairs)
    }

    /**
     * On error only showError runs and orginListSubject emits nothing, so observers see successful
     * lists only.
     */
    fun getOrginList() {
        Api.findOrganizationList(params)
            .parseAyHttp()
            .toMain()
            .doOnSubscribe {
                showLoading()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // This clears the loading state set in doOnSubscribe before observers receive the
                // list.
                restoreView()
                orginListSubject.onNext(it)
            }, {
                showError(it.handlerErrorInfo())
            })
    }

    /**
     * isShowAnim is not sent to the server; it is paired unchanged with the result for the
     * observer.
     */
    fun getOrginInfo(id: String, latitude: String, longitude: String, isShowAnim: Boolean) {
        Api.getOrganizationInfo(
            hashMapOf(
                "id" to id,
                "latitude" to latitude,
                "longitude" to longitude
            )
        ).flatMap {
            // A missing body or a code other than "200" becomes an MxHttpException carrying msg or
            // a fixed fallback text, which routes it to the error callback.
            if (it.body()?.code == "200") {
                // A null data is replaced by an OrginBean built reflectively with newInstance,
                // which needs a no-argument constructor or the call fails into showErrorDialog.
                Single.just(it.body()?.data ?: OrginBean::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                orginInfoSubject.onNext(Pair(it, isShowAnim))
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun collect(id: String) {
        Api.collect(id, "2").flatMap {
            if (it.body()?.code == "200") {
                // A null data becomes 0, so observers always receive an Int on success.
                Single.just(it.body()?.data ?: 0)
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain()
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

    /**
     * Mirrors collect step for step, but emits on cancleCollectSubject.
     */
    fun cancelCollect(id: String) {
        Api.cancelCollect(id, "2").flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: 0)
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain()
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
