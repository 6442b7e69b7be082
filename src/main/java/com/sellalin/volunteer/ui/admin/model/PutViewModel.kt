/*
 * Uploads an image file and submits a new activity through Api, turning a non-"200" response into
 * an MxHttpException and a success into an emission on a PublishSubject. An upload echoes the
 * caller's code back in its ImgResult, so the screen can match each result to the request that
 * started it. Requests show a loading dialog while they run and are disposed with this view
 * model's AutoDispose scope.
 */
package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PutViewModel : BaseViewModel() {

    /**
     * 图片
     */
    private val imgSubject = PublishSubject.create<ImgResult>()
    fun observeImg(): Observable<ImgResult> = imgSubject.hide()

    /**
     * 已发布的活动
     */
    private val putSubject = PublishSubject.create<Any>()
    fun observePut(): Observable<Any> = putSubject.hide()

    fun updateImg(file: File, code: Int) {
        // The whole file becomes the request body, with media type multipart/form-data.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),file)

        // The part is sent under the form field name file, with the local file name as the upload
        // file name.
        val body = MultipartBody.Part.createFormData("file",file.name,requestBody)
        Api.ossUpload(body)
                .flatMap {
                    if (it.body()?.code == "200") {
                        // The reflective fallback needs ImgResult to have an accessible
                        // no-argument constructor; otherwise this throws when data is null, and
                        // the error reaches the error dialog.
                        Single.just(it.body()?.data ?: ImgResult::class.java.newInstance())
                    } else {
                        Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSuccess {
                    // Overwrites the result's code with the argument; for example,
                    // updateImg(photo, 2) emits an ImgResult whose code is 2.
                    it.code = code
                }
                .doOnSubscribe {
                    showLoadingDialog()
                }
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe({
                    dismissDialog()
                    imgSubject.onNext(it)
                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })

    }

    /**
     * req is passed to Api.addActivity unchanged; a success emits the body's data, or a plain
     * Object when data is null, on putSubject.
     */
    fun addActivity(req: ReqAddActivity) {
        Api.addActivity(
                req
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
