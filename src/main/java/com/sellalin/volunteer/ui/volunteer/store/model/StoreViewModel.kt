/*
 * Supplies paged store listings to the base list view model and looks up districts by keyword,
 * pushing each found district to observers. getList writes the page number and a fixed page size
 * of 20 into the caller's params map, changing it in place.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

import com.sellalin.volunteer.model.District
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class StoreViewModel : BaseListViewModel<StoreBean>() {

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<StoreBean>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"
        return Api.findShopList(params)
            .parsePage()
    }

    private val districtSubject = PublishSubject.create<District>()

    fun observeDistrict(): Observable<District> = districtSubject.hide()

    fun getDistrict(keywords: String) {
        Api.getDistrict(keywords = keywords)
            .flatMap {
                // Success here means only an HTTP 2xx status; an empty body becomes a District
                // made by reflection.
                if (it.isSuccessful) Single.just(it.body() ?: District::class.java.newInstance()) else Single.error(
                    MxHttpException("出错了")
                )
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                districtSubject.onNext(it)
            }, {
                // errors are ignored
            })
    }

}
