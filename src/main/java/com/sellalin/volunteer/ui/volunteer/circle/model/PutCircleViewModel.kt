/*
 * Uploads images, posts a circle entry and loads the user's available events. Each request shows a
 * loading state while it runs, then pushes its result to its own PublishSubject, which the screen
 * reads through the matching observe method. Failures go to an error dialog or error view and
 * never reach the subjects. A PublishSubject does not replay, so observers must subscribe before
 * the call.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.sellalin.volunteer.ui.admin.model.ImgResult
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

class PutCircleViewModel: BaseViewModel() {

    private val uploadSubject = PublishSubject.create<List<ImgResult>>()
    private val circlePutSubject = PublishSubject.create<Any>()
    private val selectEventSubject = PublishSubject.create<List<CircleEvent>>()




    /**
     * hide() exposes the subject as a plain Observable, so callers cannot push values into it.
     */
    fun observeUpload():Observable<List<ImgResult>> = uploadSubject.hide()

    fun observeCirclePut():Observable<Any> = circlePutSubject.hide()

    fun observeSelectEvent():Observable<List<CircleEvent>> = selectEventSubject.hide()

    fun upload(list :List<File>){
        val parts = arrayListOf<MultipartBody.Part>()
        list.forEach {file->
            val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
            // All parts share the form field name "files", so the list is sent as one repeated
            // field.
            val body = MultipartBody.Part.createFormData("files", file.name, requestFile)
            parts.add(body)
        }
        Api.ossUpload(parts)
            .parseAyHttp()
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                uploadSubject.onNext(it)
            },{
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun putCircle(req :HashMap<String,String>){
        Api.putCircle(req)
            .flatMap {
                // The code is compared as a string. A null body fails this check and becomes an
                // error with the fallback message.
                if (it.body()?.code == "200") {
                    // Null data is replaced by a bare Any, because an RxJava Single cannot emit
                    // null.
                    Single.just(it.body()?.data ?: Any())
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
                circlePutSubject.onNext(it)
            },{
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun getUserAvailableList(){
        Api.getUserAvailableList()
            .parseAyHttp()
            .toMain()
            .doOnSubscribe {
                // Uses the page loading state rather than a dialog, and restoreView clears it on
                // success.
                showLoading()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                restoreView()
                selectEventSubject.onNext(it)
            },{
                showError(it.handlerErrorInfo())
            })
    }
}
