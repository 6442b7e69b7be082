/*
 * Loads pages of DynamicBean from either the user-specific or the general action endpoint, chosen
 * by isMy, and sends prise and cancel-prise requests. When either request succeeds, the row
 * position is pushed onto one subject that the UI observes; failures open an error dialog instead.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.autoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class CircleListViewModel: BaseListViewModel<DynamicBean>() {

    /**
     * Carries the list position after a successful prise or cancel, without saying which of the
     * two succeeded.
     */
    private val prisedPutSubject = PublishSubject.create<Int>()
    private var isMy = false
    override fun getList(
        currentPage: Int,
        params: HashMap<String, String>
    ): Single<MxPage<DynamicBean>> {

        // Writes the paging keys into the caller's map in place; page size is fixed at 20.
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"
        return if (isMy)Api.getUserActionPageList(params).parsePage()
        else Api.getActionPageList(params).parsePage()
    }

    fun prisedPut(req: ReqPrised,pos:Int){
        Api.prisedPut(req).flatMap{
            // Only body code "200" succeeds; a null body gives a null code and takes the error
            // path.
            if (it.body()?.code == "200") Single.just(it.body()?.data ?: Object::class.java.newInstance())
            else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }.toMain().autoDispose(this).subscribe({
              prisedPutSubject.onNext(pos)
        },{
            showErrorDialog(it.handlerErrorInfo())
        })
    }

    fun prisedCancelPut(id:String,pos:Int){
        Api.prisedCancelPut(id).flatMap{
            if (it.body()?.code == "200") Single.just(it.body()?.data ?: Object::class.java.newInstance())
            else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }.toMain().autoDispose(this).subscribe({
            prisedPutSubject.onNext(pos)
        },{
            showErrorDialog(it.handlerErrorInfo())
        })
    }

     fun setisMy(isMy:Boolean){
        this.isMy = isMy
     }

    fun observePrisedPut(): Observable<Int> {
        return prisedPutSubject.hide()
    }
}
