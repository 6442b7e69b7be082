/*
 * Loads a store's detail and adds or removes it from the collection over the network, publishing
 * each successful result to observers through one subject per operation. Each request treats only
 * a body code of "200" as success and turns anything else into an MxHttpException carrying the
 * server message or a fixed fallback text. Results arrive on the main thread and are bound to this
 * view model's lifecycle through AutoDispose. Failures never reach the subjects; they go to the
 * base class's error view or error dialog instead.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.util.LocationHelper
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class StoreDetailViewModel : BaseViewModel() {

    /**
     * A PublishSubject replays nothing, so observers must subscribe before getStoreDetail runs to
     * see its result.
     */
    private val storeDetailSubject = PublishSubject.create<StoreBean>()

    fun observeStoreDetail(): Observable<StoreBean> = storeDetailSubject.hide()

    private val cancleCollectSubject = PublishSubject.create<Int>()

    fun observeStoreCancleCollect(): Observable<Int> = cancleCollectSubject.hide()

    private val collectSubject = PublishSubject.create<Int>()

    fun observeStoreCollect(): Observable<Int> = collectSubject.hide()

    fun getStoreDetail(refresh: Boolean, id: String) {
        // When no location is known, latitude and longitude are sent as the text "null", because
        // toString is called on a nullable value.
        Api.shopDetail(
            hashMapOf(
                "id" to id,
                "latitude" to LocationHelper.getLocationInfo()?.latitude.toString(),
                "longitude" to LocationHelper.getLocationInfo()?.longitude.toString()
            )
        )
            .flatMap {
                if (it.body()?.code == "200") {
                    // A success code with no data yields a StoreBean made by reflection, which
                    // needs a no-argument constructor.
                    Single.just(it.body()?.data ?: StoreBean::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe {
                // With refresh true no loading view is shown, but restoreView still runs on
                // success.
                if (!refresh) {
                    showLoading()
                }
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                restoreView()
                storeDetailSubject.onNext(it)
            }, {
                showError(handlerErrorInfo(it))
            })
    }

    fun collect(id: String) {
        Api.collect(id, "3")
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just(it.body()?.data ?: 0)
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
                collectSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    fun cancelCollect(id: String) {
        Api.cancelCollect(id, "3")
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just(it.body()?.data ?: 0)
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
                cancleCollectSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

}
