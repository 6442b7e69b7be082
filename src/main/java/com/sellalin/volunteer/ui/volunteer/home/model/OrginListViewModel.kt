/*
 * Pages through organizations via BaseListViewModel and looks up district data by keywords.
 * getList only builds the request; the base class decides when to call it. getDistrict pushes each
 * result into a PublishSubject, so observeDistrict must be subscribed first to receive it.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.District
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

class OrginListViewModel : BaseListViewModel<OrginBean>() {
    private val districtSubject: PublishSubject<District> = PublishSubject.create()

    fun observeDistrict(): Observable<District> = districtSubject.hide()

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<OrginBean>> {
        return Api.findOrganizationList(
                params.apply {
                    put("currentPage", currentPage.toString())
                    put("pageSize", "20")
                }
        )
                .parsePage()
    }

    fun getDistrict(keywords: String) {
        Api.getDistrict(keywords = keywords)
                .flatMap {
                    // Success is judged by the response status alone, with no body code check and
                    // no loading dialog; an empty body falls back to a District built by its
                    // no-arg constructor.
                    if (it.isSuccessful) {
                        Single.just(
                                it.body() ?: District::class.java.newInstance()
                        )
                    } else {
                        Single.error<District>(MxHttpException("出错了"))
                    }
                }
                .toMain()
                .`as`(AutoDispose.autoDisposable<District>(this))
                .subscribe({
                    districtSubject.onNext(it)
                }, {
                    showErrorDialog(handlerErrorInfo(it))
                })
    }
}
