package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.sellalin.volunteer.net.parsePage
import com.sellalin.volunteer.ui.banner.BannerBean
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class HomeViewModel : BaseListViewModel<ActivityBean>() {
    private val homeSubject:
            PublishSubject<Triple<List<BannerBean>, String, Announcement>> = PublishSubject.create()

    fun observeHome(): Observable<Triple<List<BannerBean>, String, Announcement>> =
        homeSubject.hide()

    private val loadNotceNumSubject: PublishSubject<Int> = PublishSubject.create()

    fun observeNotceNum(): Observable<Int> = loadNotceNumSubject.hide()

    override fun getList(
        currentPage: Int,
        params: HashMap<String, String>
    ): Single<MxPage<ActivityBean>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = 20.toString()
        return Api.getHomeActivity(params)
            .parsePage()
    }

    fun loadHomeData(refresh: Boolean, city: String, province: String) {
        val bannerSingle = Api.getAdvertisementList(ReqBanner(city, province))
            .parseAyHttp()
            .onErrorReturnItem(emptyList())
        val userNumberSingle = Api.getCityUserNumber(city)
            .flatMap(HomeStringBodyParser)
        val announcementSingle = Api.getHomeAnnouncement()
            .flatMap(HomeAnnouncementBodyParser)
        Single.zip(bannerSingle, userNumberSingle, announcementSingle, HomeTripleCombiner)
            .toMain()
            .doOnSubscribe { if (!refresh) showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                homeSubject.onNext(it)
                refreshData(refresh)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    fun loadNoticeNum() {
        Api.getUserUnReadNumber()
            .flatMap(HomeNoticeNumBodyParser)
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                loadNotceNumSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }
}
