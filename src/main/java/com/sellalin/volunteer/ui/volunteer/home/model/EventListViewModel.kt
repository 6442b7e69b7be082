package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.model.District
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class EventListViewModel : BaseListViewModel<ActivityBean>() {
    private val districtSubject = PublishSubject.create<District>()
    fun observeDistrict(): Observable<District> = districtSubject.hide()
    override fun getList(
        currentPage: Int,
        params: HashMap<String, String>
    ): Single<MxPage<ActivityBean>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = 20.toString()
        return Api.findActivityList(params)
            .parsePage()
    }

    fun getDistrict(keywords: String) {
        // Only the keywords are passed; the other query parameters keep their defaults
        Api.getDistrict(keywords = keywords)
            .flatMap(EventDistrictParser)
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                districtSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }
}
