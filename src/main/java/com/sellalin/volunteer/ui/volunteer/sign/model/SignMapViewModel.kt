/*
 * Fetches the activity for the sign-in map and sends sign-out requests. Each call unwraps a
 * response, turning any code other than 200 into an error. Results go to observers through two
 * subjects, and failures go to the error dialog.
 */
package com.sellalin.volunteer.ui.volunteer.sign.model

import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class SignMapViewModel : BaseViewModel() {

    /**
     * These query parameters are never cleared, so keys put here stay in every later request.
     */
    val params = HashMap<String, String>()

    private val eventSubject = PublishSubject.create<SignEvent>()

    private val signOutSubject = PublishSubject.create<Any>()

    /**
     * Observers get a read-only view of the subject, and only events emitted after they subscribe
     * reach them.
     */
    fun observeEvent() = eventSubject.hide()

    fun observeSignOut() = signOutSubject.hide()

    fun putParams(vararg pairs: Pair<String, String>) {
        params.putAll(pairs)
    }


    /**
     * 签到地图一对一
     */
    fun getOneMatchActivity(refresh: Boolean) {
        Api.getOneMatchActivity(params)
            .flatMap {
                // A missing body fails this check too, since equals on a null String? returns
                // false.
                if (it.body()?.code.equals("200")) {
                    // If data is null, the result is a SignEvent with every field empty.
                    Single.just(it.body()?.data ?: SignEvent::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe {
                // Only a refresh shows the loading dialog.
                if (refresh)
                    this@SignMapViewModel.showLoadingDialog()
            }
            .autoDispose(this@SignMapViewModel)
            .subscribe({
                dismissDialog()
                eventSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    /**
     * 签退
     */
    fun signOut(id: String) {
        Api.signOut(id)
            .flatMap {
                if (it.body()?.code.equals("200")) {
                    // If data is null, a plain Object is emitted, because RxJava 2 does not allow
                    // null emissions.
                    Single.just(it.body()?.data ?: Any::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .autoDispose(this@SignMapViewModel)
            .subscribe({
                dismissDialog()
                signOutSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

}
