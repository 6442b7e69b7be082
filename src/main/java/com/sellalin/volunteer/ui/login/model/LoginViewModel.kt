/*
 * Runs a login screen on RxJava subjects: password or SMS-code login, captcha image fetch, sending
 * an SMS code and a resend countdown. Each action calls an Api method and turns a response body
 * whose code is not "200" into an MxHttpException carrying the server message, or a fixed fallback
 * text. Results reach the view only through the observe methods. A successful login stores
 * credentials in AppHolder before loginState changes. A successful code send starts the countdown,
 * whose subscription is kept so a later send or onCleared can stop it.
 */
package com.sellalin.volunteer.ui.login.model

import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.model.LoginBean
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseIgnoreResult
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class LoginViewModel : BaseViewModel() {
    /**
     * Created with a default, so value is present from the start and each new subscriber gets the
     * current state at once.
     */
    private val loginState: BehaviorSubject<LoginState> = BehaviorSubject.createDefault(LoginState.initial())
    /**
     * Has no default, so subscribers see nothing until the first countdown tick and then the
     * latest remaining seconds.
     */
    private val countDownLogin: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * A PublishSubject does not replay, so an image emitted before the view subscribes is lost to
     * it.
     */
    private val createCaptchaImageState = PublishSubject.create<CaptchaImage>()
    private var countDownLoginDisposable: Disposable? = null

    /**
     * hide() keeps callers from casting back to the subject and emitting; distinctUntilChanged
     * drops a state equal to the one before.
     */
    fun observeLoginState(): Observable<LoginState> = loginState.hide().distinctUntilChanged()

    fun observeLoginCountDown(): Observable<Int> = countDownLogin.hide()

    fun observeCreateCaptchaImageState(): Observable<CaptchaImage> = createCaptchaImageState.hide()

    fun loginPwd(phone: String, password: String) {
        Api.loginPwd(hashMapOf("phone" to phone, "password" to password))
            .flatMap {
                if (it.body()?.code == "200") {
                    // A "200" body with no data falls back to a LoginBean created by reflection,
                    // which needs a no-argument constructor.
                    val login = it.body()?.data ?: LoginBean::class.java.newInstance()
                    Single.just(login)
                } else{
                    return@flatMap Single.error(MxHttpException(it.body()?.msg?:"出错了"))
                }
            }
            .doOnSuccess {
                // The stored LoginBean takes the phone the user typed, not a value from the
                // response.
                AppHolder.refreshLoginInfo(LoginBean(it.token, it.panel,phone))
                AppHolder.refreshUserInfo()
            }
            .doOnError {
                // Runs for non-"200" bodies and for transport errors alike, so a failed attempt
                // leaves no earlier login stored.
                AppHolder.clearLoginInfo()
            }
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                val state = loginState.value
                    ?: throw NullPointerException("BehaviorSubject<${LoginState::class.java}> not contain value.")
                // Keeps the rest of the current state and passes phone, null and true to copy by
                // position.
                loginState.onNext(state.copy(phone, null, true))
            }) {
                showErrorDialog(it.handlerErrorInfo())
            }
    }

    fun loginByCode(phone: String, authCode: String) {
        // Same pipeline as loginPwd, differing only in the endpoint and the authCode field.
        Api.loginByCode(hashMapOf("phone" to phone, "authCode" to authCode))
            .flatMap {
                if (it.body()?.code == "200") {
                    val login = it.body()?.data ?: LoginBean::class.java.newInstance()
                    Single.just(login)
                } else{
                    return@flatMap Single.error(MxHttpException(it.body()?.msg?:"出错了"))
                }
            }
            .doOnSuccess {
                AppHolder.refreshLoginInfo(LoginBean(it.token, it.panel,phone))
                AppHolder.refreshUserInfo()
            }
            .doOnError {
                AppHolder.clearLoginInfo()
            }
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                val state = loginState.value
                    ?: throw NullPointerException("BehaviorSubject<${LoginState::class.java}> not contain value.")
                loginState.onNext(state.copy(phone, null, true))
            }) {
                showErrorDialog(it.handlerErrorInfo())
            }
    }

    fun getCaptchaImage() {
        Api.getCaptchaImage()
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just(it.body()?.data ?: CaptchaImage::class.java.newInstance())
                } else{
                    return@flatMap Single.error(MxHttpException(it.body()?.msg?:"出错了"))
                }
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                createCaptchaImageState.onNext(it)
            }) {
                showErrorDialog(it.handlerErrorInfo())
            }
    }

    fun sendAuthCode(
        phone: String,
        code: String,
        uuid: String,
        type: String = "1"
    ) {

        Api.getAuthCode(phone, code, uuid, type)
            .parseIgnoreResult()
            .toMain()
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                // The countdown starts only after the server accepts the send; on error a running
                // countdown is left as it is.
                startLoginCountDown()
            }) {
                showErrorDialog(it.handlerErrorInfo())
            }
    }

    // Emits the remaining seconds, counting down from 60 to 0
    private fun startLoginCountDown() {
        // Disposing first makes a second send restart from 60 instead of running two timers into
        // the same subject.
        countDownLoginDisposable?.dispose()
        // interval emits 0 to 60, one per second, mapped to 60 down to 0, so 60 arrives after one
        // second and 0 after 61; doOnComplete then emits 0 a second time.
        Observable.interval(1, TimeUnit.SECONDS)
            .take(61)
            .map { 60 - it }
            .doOnComplete { countDownLogin.onNext(0) }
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
