/*
 * Uploads a face image as a multipart form together with a sign address and activity ID, then
 * reports the result on one of two streams. Subscribe to observeFace and observeError before
 * calling faceSignIn, because a PublishSubject drops events sent while nobody is subscribed. A
 * loading dialog stays up while the request runs.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class SignFaceViewModel : BaseViewModel() {
    private val faceSubject = PublishSubject.create<Any>()
    private val errorSubject = PublishSubject.create<String>()
    /**
     * hide() hands out a read-only view, so callers cannot push events into the subject.
     */
    fun observeFace(): Observable<Any> {
        return faceSubject.hide()
    }

    fun observeError(): Observable<String> {
        return errorSubject.hide()
    }

    fun faceSignIn(file: File, signAddress: String, activityId: String) {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("signAddress", signAddress)
            .addFormDataPart("activityId", activityId)
            .addFormDataPart("file", file.name, requestFile).build()
        Api.faceSignIn(body)
            .flatMap {
                val body = it.body()

                if (body?.code == "200") {
                    // RxJava Singles cannot carry null, so a missing data field becomes a new Any
                    // and success still emits a value.
                    Single.just(body.data ?: Any::class.java.newInstance())
                } else {
                    // A null body or any code other than "200" fails with the server message, or a
                    // fixed fallback text if there is none.
                    Single.error(MxHttpException(body?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                faceSubject.onNext(it)
            }, {
                dismissDialog()
                // The dialog is closed on both paths, and the throwable is turned into a string
                // for error observers.
                errorSubject.onNext(handlerErrorInfo(it))
            })
    }

}
