/*
 * Removes the user's account through Api.removeAccount and unwraps the reply with
 * RemoveAccountParseObHttp. It shows a loading dialog on subscribe and an error dialog on failure,
 * and forwards a successful result to observeRemove.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SettingViewModel: BaseViewModel(){

    /**
     * PublishSubject replays nothing, so observers must subscribe before removeAccount succeeds or
     * they miss the event.
     */
    private val removeSubject = PublishSubject.create<Any>()

    fun observeRemove() : Observable<Any> = removeSubject.hide()

    fun removeAccount(){
        Api.removeAccount()
            .flatMap(RemoveAccountParseObHttp)
            .toMain()
            .doOnSubscribe{
                showLoadingDialog()
            }.`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                removeSubject.onNext(it)
            },{
                showErrorDialog(handlerErrorInfo(it))
            })
    }
}
