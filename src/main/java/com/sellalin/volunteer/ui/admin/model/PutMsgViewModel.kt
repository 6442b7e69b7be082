/*
 * Loads the current organization's activities and posts activity or organization notices, pushing
 * each successful result into a PublishSubject that the screen observes. Each request goes through
 * Api, is bound to this view model's scope with AutoDispose, and on failure shows an error dialog
 * built from handlerErrorInfo. Both posting methods share one result stream, so an observer of
 * observePut cannot tell which kind of notice succeeded. Observers must subscribe before calling,
 * because a PublishSubject does not replay earlier values.
 */
package com.sellalin.volunteer.ui.admin.model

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

class PutMsgViewModel : BaseViewModel() {
    /**
     * 当前组织的全部活动
     */
    private val eventSubject = PublishSubject.create<List<EventMsg>>()
    /**
     * hide() hands out a plain Observable, so callers cannot push values into the subject.
     */
    fun observeEvent(): Observable<List<EventMsg>> = eventSubject.hide()


    /**
     * 已发布的消息
     */
    private val putSubject = PublishSubject.create<Any>()
    fun observePut(): Observable<Any> = putSubject.hide()

    fun getCurrentOrgAllActivity() {
        // Failures only show a dialog and never reach eventSubject, so the stream stays open for a
        // later retry.
        Api.getCurrentOrgAllActivity()
                .parseAyHttp()
                .toMain()
                .doOnSubscribe {
                }
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe({
                    dismissDialog()
                    eventSubject.onNext(it)
                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })

    }

    fun addActivityNotice(activityId: String, content: String, title: String, window: String) {
        Api.addActivityNotice(
                mapOf(
                        "activityId" to activityId,
                        "content" to content,
                        "title" to title,
                        "window" to window
                )
        )
                .flatMap {
                    // A response counts as success only when the body's code is the string "200";
                    // a null body or any other code such as "500" becomes an MxHttpException with
                    // the server msg, or 出错了 when msg is null.
                    if (it.body()?.code == "200") {
                        // Single.just rejects null, so a missing data field is replaced by a new
                        // plain Object and observers still get one emission.
                        Single.just(it.body()?.data ?: Any::class.java.newInstance())
                    } else {
                        Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSubscribe {
                    // The loading dialog opens when the request is subscribed; dismissDialog
                    // closes it on success.
                    showLoadingDialog()
                }
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe({
                    dismissDialog()
                    putSubject.onNext(it)
                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })

    }

    /**
     * 组织消息
     */
    fun addOrgNotice(content: String, title: String, window: String){
        // Same flow as addActivityNotice without activityId, and successes land on the same
        // putSubject.
        Api.addOrgNotice(
                mapOf(
                        "content" to content,
                        "title" to title,
                        "window" to window
                )
        )
                .flatMap {
                    if (it.body()?.code == "200") {
                        Single.just(it.body()?.data ?: Any::class.java.newInstance())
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
                    putSubject.onNext(it)
                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })
    }
}
