/*
 * Loads an organization's details and activity history, and sends collect, cancel-collect and join
 * requests, for a screen to observe. Each public method starts a request whose subscription is
 * tied to this view model through AutoDispose, shows loading or dialog state through
 * BaseViewModel, and pushes the result into its own subject. Screens read results only through the
 * observe methods. The subjects are PublishSubjects, so a screen must subscribe before calling a
 * request method or it misses that result.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.sellalin.volunteer.util.LocationHelper
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class OrginDetailViewModel: BaseViewModel() {
    /**
     * No subject here replays or keeps a value, and none is ever completed, so observers stay
     * subscribed until they dispose.
     */
    private val orginInfoSubject = PublishSubject.create<OrginBean>()
    private val orginEventListSubject = PublishSubject.create<List<ActivityBean>>()
    private val cancleCollectSubject = PublishSubject.create<Int>()
    private val collectSubject = PublishSubject.create<Int>()
    private val joinSubject = PublishSubject.create<Int>()

    fun observeOrginInfo(): Observable<OrginBean>{
        // hide() hands out a plain Observable, so callers cannot cast it back and emit into the
        // subject.
        return orginInfoSubject.hide()
    }

    fun observeOrginEventList(): Observable<List<ActivityBean>>{
        return orginEventListSubject.hide()
    }

    fun observeEventCancleCollect(): Observable<Int>{
        return cancleCollectSubject.hide()
    }

    fun observeEventCollect(): Observable<Int>{
        return collectSubject.hide()
    }

    fun observeEventJoin(): Observable<Int>{
        return joinSubject.hide()
    }

    /**
     * When refresh is true the full loading view is skipped, so a refresh leaves the current
     * content on screen while it reloads.
     */
    fun getOrginInfo(refresh: Boolean, id: String){
        Api.getOrganizationInfo(hashMapOf(
            "id" to id,
            "latitude" to LocationHelper.locationInfo?.latitude.toString(),
            "longitude" to LocationHelper.locationInfo?.longitude.toString()
        ))
            .flatMap {
                // The body code is compared as a string, so only exactly "200" counts as success,
                // and a null body goes to the error branch.
                if (it.body()?.code == "200") {
                    // A success with no data builds an empty OrginBean by reflection, which needs
                    // a no-argument constructor and throws otherwise.
                    Single.just(it.body()?.data ?: OrginBean::class.java.newInstance())
                }else{
                    val errMsg = it.body()?.msg ?: "出错了"
                    Single.error(MxHttpException(errMsg))
                }
            }
            .toMain()
            .doOnSubscribe {
                if (!refresh) {
                    showLoading()
                }
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // restoreView() runs before the emit, so the screen leaves the loading state
                // before it receives the data.
                restoreView()
                orginInfoSubject.onNext(it)
            },  { e ->
                showError(handlerErrorInfo(e))
            })
    }

    /**
     * Unlike the other requests, no loading state is shown, and errors appear as a dialog, not as
     * the error view.
     */
    fun getOrgActivityHistory(reqOrginEvent: ReqOrginEvent){
        Api.getOrgActivityHistory(reqOrginEvent)
            .parseAyHttp()
            .toMain()
            .doOnSubscribe {
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                orginEventListSubject.onNext(it)
            },{ e ->
                showErrorDialog(handlerErrorInfo(e))
            })
    }

    fun collect(id: String){
        Api.collect(id, "2")
            .flatMap {
                if (it.body()?.code == "200") {
                    // A success with null data emits 0.
                    Single.just(it.body()?.data ?: 0)
                }else{
                    val errMsg = it.body()?.msg ?: "出错了"
                    Single.error(MxHttpException(errMsg))
                }
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // dismissDialog() closes the dialog opened in doOnSubscribe. On error,
                // showErrorDialog is called with no dismissDialog() first.
                dismissDialog()
                collectSubject.onNext(it)
            }, { e ->
                showErrorDialog(handlerErrorInfo(e))
            })
    }

    fun cancelCollect(id: String){
        Api.cancelCollect(id, "2")
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just(it.body()?.data ?: 0)
                }else{
                    val errMsg = it.body()?.msg ?: "出错了"
                    Single.error(MxHttpException(errMsg))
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
            }, { e->
                showErrorDialog(handlerErrorInfo(e))
            })
    }

    fun applyJoinOrg(id: String){
        Api.applyJoinOrg(id)
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just(it.body()?.data ?: 0)
                }else{
                    val errMsg = it.body()?.msg ?: "出错了"
                    Single.error(MxHttpException(errMsg))
                }
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                joinSubject.onNext(it)
            }, { e->
                showErrorDialog(handlerErrorInfo(e))
            })
    }
}
