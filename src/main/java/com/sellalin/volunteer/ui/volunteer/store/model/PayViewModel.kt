/*
 * Drives the store payment flow: it requests payment info for an order, checks whether an order
 * has been paid, and runs a 30-minute payment countdown, reporting each result through subjects
 * that screens observe. Every network call follows the same path: a response whose body code is
 * "200" becomes a value, anything else becomes an MxHttpException, and results arrive on the main
 * thread with a loading dialog while they run. The countdown's disposable is kept in a field so
 * that restarting the countdown or clearing the view model stops the previous timer.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class PayViewModel : BaseViewModel() {
    private val payInfoSubject = PublishSubject.create<PayInfo>()
    fun observePayInfo(): Observable<PayInfo> = payInfoSubject.hide()

    private val payFinishSubject = PublishSubject.create<PaySuccess>()
    fun observePayFinish(): Observable<PaySuccess> = payFinishSubject.hide()

    fun observePayCountDown(): Observable<Int> = countDownPay.hide()

    fun payOrder(orderId: String, payType: String) {
        val params = hashMapOf(
                "orderId" to orderId,
                "payType" to payType,
                "code" to ""
        )
        Api.payOrder(params)
                .flatMap {
                    // A missing body or a code other than "200" goes to the error branch, which
                    // shows the server message or the fixed fallback text.
                    if (it.body()?.code == "200") {
                        // With a 200 code but null data, an empty PayInfo is built by reflection,
                        // which needs PayInfo to have an accessible no-argument constructor or the
                        // call throws.
                        Single.just(it.body()?.data ?: PayInfo::class.java.newInstance())
                    } else {
                        Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSubscribe {
                    showLoadingDialog()
                }
                .`as`(AutoDispose.autoDisposable<PayInfo>(this))
                .subscribe({
                    dismissDialog()
                    payInfoSubject.onNext(it)

                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })
    }

    /**
     * Checks the status once, while getOrderPayStatusByOrderId keeps polling until the status call
     * succeeds.
     */
    fun getOrderPayStatus(orderId: String) {
        Api.getOrderPayStatus(orderId)
                .flatMap {
                    if (it.body()?.code == "200") {
                        Single.just(it.body()?.data ?: PaySuccess::class.java.newInstance())
                    } else {
                        Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSubscribe {
                    showLoadingDialog()
                }
                .`as`(AutoDispose.autoDisposable<PaySuccess>(this))
                .subscribe({
                    dismissDialog()
                    payFinishSubject.onNext(it)
                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })
    }

    fun getOrderPayStatusByOrderId(orderId: String) {
        Api.getOrderPayStatusByOrderId(orderId)
                .flatMap {
                    if (it.body()?.code == "200") {
                        Single.just(it.body()?.data ?: PaySuccess::class.java.newInstance())
                    } else {
                        Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                    }
                }.retryWhen {
                    // Poll again every 2 seconds, giving up after 5 retries
                    val counter = AtomicInteger()
                    it.flatMap {
                        // The check runs before each retry: errors one to five wait and
                        // resubscribe, so the sixth error ends the stream with the payment-failed
                        // exception after six calls in all.
                        if (counter.getAndIncrement() == 5) {
                            throw MxHttpException("支付失败")
                        }
                        Flowable.timer(2, TimeUnit.SECONDS)
                    }
                }
                .toMain()
                .doOnSubscribe {
                    showLoadingDialog()
                }
                .`as`(AutoDispose.autoDisposable<PaySuccess>(this))
                .subscribe({
                    dismissDialog()
                    payFinishSubject.onNext(it)
                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })
    }

    /**
     * A BehaviorSubject replays the latest remaining seconds, so a screen that subscribes
     * mid-countdown sees the current value at once.
     */
    private val countDownPay = BehaviorSubject.create<Int>()
    private var countDownDisposable: Disposable? = null

    fun startPayCountDown() {
        // Stops any running countdown so two timers never write to countDownPay at once.
        countDownDisposable?.dispose()

        // The first tick comes after one second, and the 1800 ticks map to 1799 down to 0 seconds;
        // tick 0 gives 1799 and tick 1799 gives 0.
        Observable.interval(1, TimeUnit.SECONDS)
                .take((30 * 60).toLong())
                .map { (30 * 60 - 1).toLong() - it }
                .doOnComplete {
                    // On completion a second 0 is emitted after the last tick's 0.
                    countDownPay.onNext(0)
                }
                .doOnSubscribe {
                    // Kept so the next start and onCleared can cancel this timer.
                    countDownDisposable = it
                }
                .`as`(AutoDispose.autoDisposable<Long>(this))
                .subscribe {
                    countDownPay.onNext(it.toInt())
                }
    }

    override fun onCleared() {
        super.onCleared()
        countDownDisposable?.dispose()
    }
}
