/*
 * Loads a circle post's detail and sends comment, like, unlike and delete requests. Each request
 * checks the response for code "200", turns it into data or an MxHttpException, moves to the main
 * thread and is tied to this view model's lifecycle through AutoDispose. The detail goes out
 * through a BehaviorSubject. Action results go out through PublishSubjects, which reach only
 * current observers. Commenting and deleting share one stream, and so do liking and unliking.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class CircleDetailViewModel : BaseViewModel() {

    /**
     * Keeps the last loaded detail, so a view that subscribes after the load still receives it.
     */
    private val circleDetailSubject = BehaviorSubject.create<DynamicDetailBean>()
    fun observeCircleDetail(): Observable<DynamicDetailBean> = circleDetailSubject.hide()

    fun getCircleDetail(refresh: Boolean, id: String) {
        Api.getCircleDetail(id).flatMap {
            // A code other than "200", or a missing body, counts as failure and carries the
            // server's msg or a fallback message.
            if (it.body()?.code == "200") {
                // If data is null, an empty bean is built by reflection, so subscribers never
                // receive null.
                Single.just(it.body()?.data ?: DynamicDetailBean::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().doOnSubscribe {
            // When refresh is true no loading view is shown, so the current content stays in place
            // while it reloads.
            if (!refresh) showLoading()
        }.`as`(AutoDispose.autoDisposable(this)).subscribe({
            restoreView()
            circleDetailSubject.onNext(it)
        }, {
            this.showError(handlerErrorInfo(it))
        })
    }

    private val commentPutSubject = PublishSubject.create<Any>()
    fun observeCommentPut(): Observable<Any> = commentPutSubject.hide()

    fun commentPut(req: ReqComment) {
        Api.commentPut(req).flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: Any::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().doOnSubscribe {
            // Actions use a dialog instead of the page loading view, and their errors show as
            // dialogs instead of replacing the content.
            showLoadingDialog()
        }.`as`(AutoDispose.autoDisposable(this)).subscribe({
            dismissDialog()
            commentPutSubject.onNext(it)
        }, {
            showErrorDialog(handlerErrorInfo(it))
        })
    }

    private val prisedPutSubject = PublishSubject.create<Any>()
    fun observePrisedPut(): Observable<Any> = prisedPutSubject.hide()


    fun prisedPut(req: ReqPrised) {
        Api.prisedPut(req).flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: Any::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().doOnSubscribe {
            showLoadingDialog()
        }.`as`(AutoDispose.autoDisposable(this)).subscribe({
            dismissDialog()
            prisedPutSubject.onNext(it)
        }, {
            showErrorDialog(handlerErrorInfo(it))
        })
    }

    fun prisedCancelPut(id: String) {
        Api.prisedCancelPut(id).flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: Any::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().doOnSubscribe {
            showLoadingDialog()
        }.`as`(AutoDispose.autoDisposable(this)).subscribe({
            dismissDialog()
            // Unliking emits on the same stream as liking, so one observer handles both results.
            prisedPutSubject.onNext(it)
        }, {
            showErrorDialog(handlerErrorInfo(it))
        })
    }

    fun actionDelete(id: String, commentId: String) {
        Api.actionDelete(HashMap<String, String>().apply {
            put("actionId", id)
            put("commentId", commentId)
        }).flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: Any::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().doOnSubscribe {
            showLoadingDialog()
        }.`as`(AutoDispose.autoDisposable(this)).subscribe({
            dismissDialog()
            // Deletion reports on the comment stream, so observers of observeCommentPut also see
            // deletes.
            commentPutSubject.onNext(it)
        }, {
            showErrorDialog(handlerErrorInfo(it))
        })
    }

}
