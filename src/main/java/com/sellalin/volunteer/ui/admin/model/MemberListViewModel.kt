/*
 * Loads pages of organization volunteers, 20 per page, for a list screen, and runs four member
 * operations: appointing an admin, revoking an admin, removing a member and adding hours. Each
 * operation unwraps the HTTP response, delivers its result on the main thread through toMain, and
 * is tied to this view model by AutoDispose. A missing body or a code other than "200" becomes an
 * MxHttpException that ends in an error dialog. Successful results go into one shared
 * PublishSubject, which the screen reads through observeOperation. The subject does not replay, so
 * only observers subscribed before an operation finishes see its result.
 */
package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class MemberListViewModel:BaseListViewModel<ListOrgVolunteer>() {

    /**
     * Carries the response data of every successful operation, so a single observer handles all
     * four operations alike.
     */
    private val operationSubject = PublishSubject.create<Any>()

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<ListOrgVolunteer>> {
        // Writes into the caller's map in place, replacing the page values from any earlier call.
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"

        return Api.listOrgVolunteer(params).parsePage()
    }

    fun observeOperation(): Observable<Any> {
        // hide() hands out the subject only as an Observable, so callers cannot push events into
        // it.
        return operationSubject.hide()
    }

//    任命组织管理员
    fun setAdmin(req: ReqAdmin){
        // AutoDispose disposes the subscription when this view model's scope ends, so a late
        // response is dropped rather than delivered.
        Api.setAdmin(req)
            .flatMap {
                val body = it.body()
                // Example: a body with code "500" and a null msg fails with the fallback message,
                // and so does a null body.
                if (body != null && body.code == "200") {
                    // A null data still counts as success; Any() is emitted instead because RxJava
                    // forbids null items.
                    Single.just(body.data ?: Any())
                } else {
                    Single.error(MxHttpException(body?.msg ?: "出错了"))
                }
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                operationSubject.onNext(it)
            }) {
                // The dialog text comes from handlerErrorInfo, applied to either the
                // MxHttpException above or a transport error.
                showErrorDialog(handlerErrorInfo(it))
            }
    }

//    撤销组织管理员
    fun cancelAdmin(req: ReqAdmin){
        // This follows the same unwrap, thread and dispose steps as setAdmin; only the endpoint
        // differs.
        Api.cancelAdmin(req)
            .flatMap {
                val body = it.body()
                if (body != null && body.code == "200") {
                    Single.just(body.data ?: Any())
                } else {
                    Single.error(MxHttpException(body?.msg ?: "出错了"))
                }
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                operationSubject.onNext(it)
            }) {
                showErrorDialog(handlerErrorInfo(it))
            }
    }

    /*
    踢出组织
     */
    fun kickOut(req: ReqAdmin){
        Api.kickOut(req)
            .flatMap {
                val body = it.body()
                if (body != null && body.code == "200") {
                    Single.just(body.data ?: Any())
                } else {
                    Single.error(MxHttpException(body?.msg ?: "出错了"))
                }
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                operationSubject.onNext(it)
            }) {
                showErrorDialog(handlerErrorInfo(it))
            }
    }

//    为成员添加小时数
    fun addHours(userId:String, hours:String){
        // Both values are sent as given, so hours reaches the server as the caller's string.
        val req= hashMapOf("userId" to userId, "hours" to hours)
        Api.addHours(req)
            .flatMap {
                val body = it.body()
                if (body != null && body.code == "200") {
                    Single.just(body.data ?: Any())
                } else {
                    Single.error(MxHttpException(body?.msg ?: "出错了"))
                }
            }.toMain().doOnSubscribe {
                // The loading dialog opens on subscription and is dismissed in the success handler
                // before the result is emitted.
                showLoadingDialog()
            }.`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                operationSubject.onNext(it)
            }) {
                showErrorDialog(handlerErrorInfo(it))
            }


    }
}
