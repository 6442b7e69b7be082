/*
 * Uploads a face photo and publishes the returned image URL. updateFace wraps the file as a
 * multipart part named "file" and calls the API. It treats a body code of "200" as success and any
 * other code as an error, and shows a loading dialog while the request runs. Results reach
 * observers through faceSubject, which observeFace exposes read-only.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.model.ObjectBody
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.autoDisposable

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FaceViewModel : BaseViewModel() {
    /**
     * A PublishSubject delivers only uploads that finish after a caller subscribes, so observe
     * before calling updateFace.
     */
    private val faceSubject = PublishSubject.create<FaceUrl>()

    fun observeFace(): Observable<FaceUrl> = faceSubject.hide()

    fun updateFace(file: File) {
        //创建 RequestBody，用于封装 构建RequestBody
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        //MultipartBody.Part 的 partName 用 file
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        Api.facePic(body)
                .flatMap { rsp ->
                    val bean: ObjectBody<FaceUrl>? = rsp.body()
                    // A null body gives a null code, so it takes the error branch with the
                    // fallback message.
                    when (bean?.code) {
                        "200" -> Single.just(bean.data ?: FaceUrl::class.java.newInstance())
                        else -> Single.error(MxHttpException(bean?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSubscribe {
                    showLoadingDialog()
                }
                .autoDisposable(this)
                .subscribe({
                    dismissDialog()
                    faceSubject.onNext(it)
                }, {
                    showErrorDialog(it.handlerErrorInfo())
                })
    }

}
