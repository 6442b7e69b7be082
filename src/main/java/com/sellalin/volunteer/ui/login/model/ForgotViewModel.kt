/*
 * Drives a password-reset screen: it fetches a captcha, requests an auth code for a phone number,
 * then submits that code with a new password. Each request goes through Api, is tied to this view
 * model's lifecycle by AutoDispose, and sends failures to showErrorDialog. Results reach the
 * screen only through three subjects exposed read-only by the observe methods. A successful code
 * request starts a countdown whose disposable is kept here, replaced on each restart and disposed
 * in onCleared.
 */
package com.sellalin.volunteer.ui.login.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseIgnoreResult
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import io.reactivex.Single

class ForgotViewModel : BaseViewModel() {
    private var countDownLoginDisposable: Disposable? = null
    /**
     * A BehaviorSubject, so a screen that subscribes mid-countdown at once gets the latest
     * remaining seconds.
     */
    private val countDownLogin: BehaviorSubject<Int> = BehaviorSubject.create()
    private val createCaptchaImageState = PublishSubject.create<CaptchaImage>()
    private val foundPwd: PublishSubject<Any> = PublishSubject.create()
    fun observeCreateCaptchaImageState(): Observable<CaptchaImage> {
        return createCaptchaImageState.hide()
    }

    fun observeFoundPwdState(): Observable<Any> {
        return foundPwd.hide()
    }

    fun observeLoginCountDown(): Observable<Int> {
        return countDownLogin.hide()
    }

    fun getCaptchaImage() {
        Api.getCaptchaImage().flatMap {
            val response = it.body()
            // Only code "200" counts as success; a missing body or any other code becomes an
            // MxHttpException.
            if (response?.code == "200") {
                // A null payload becomes a default instance, built through the no-argument
                // constructor.
                Single.just(response.data ?: CaptchaImage::class.java.newInstance())
            } else {
                Single.error(MxHttpException(response?.msg ?: "出错了"))
            }
        }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                createCaptchaImageState.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    fun sendAuthCode(phone: String, code: String, uuid: String, type: String = "1") {
        Api.getAuthCode(phone, code, uuid, type)
            .parseIgnoreResult()
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                // The countdown starts only after the auth code request succeeds.
                startLoginCountDown()
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    fun foundPwd(authCode: String, newPassword: String, phone: String) {
        Api.foundPwd(hashMapOf(
            "authCode" to authCode,
            "newPassword" to newPassword,
            "phone" to phone,
        )).parseIgnoreResult()
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                foundPwd.onNext(it!!)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    // Emits 60 down to 0, one value per second
    private fun startLoginCountDown() {
        // Disposing the previous countdown keeps two intervals from interleaving values when a
        // code is re-sent.
        countDownLoginDisposable?.dispose()
        Observable.interval(1, TimeUnit.SECONDS)
            .take(61)
            .map {
                // The first tick, index 0, comes after one second and maps to 60; index 60 at
                // about 61 seconds maps to 0.
                60 - it
            }
            .doOnComplete {
                // Runs after the last tick has already emitted 0, so observers receive 0 twice.
                countDownLogin.onNext(0)
            }
            .doOnSubscribe { countDownLoginDisposable = it }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                countDownLogin.onNext(it.toInt())
            }
    }

    override fun onCleared() {
        super.onCleared()
        countDownLoginDisposable?.dispose()
    }
}
