package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import io.reactivex.Single

class MemberSeekModel : BaseListViewModel<ActivityBean>() {

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<ActivityBean>> {
        // Ignores currentPage and params. Every page load sends the same request with an empty
        // map.
        return Api.getHomeActivity(mapOf()).parsePage()
    }

}
