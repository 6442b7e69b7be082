package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import io.reactivex.Single

class HomeSeekViewModel : BaseListViewModel<HomeSeek>() {
    override fun getList(
        currentPage: Int,
        params: HashMap<String, String>
    ): Single<MxPage<HomeSeek>> {
        params.apply {
            this["currentPage"] = currentPage.toString()
            this["pageSize"] = 20.toString()
        }
        return Api.getSearchContent(params)
            .parsePage()
    }
}
