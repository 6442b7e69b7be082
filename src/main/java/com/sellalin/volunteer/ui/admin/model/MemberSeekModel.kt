/*
 * Supplies pages of activities from the home-activity endpoint, 20 per page, to the paging flow of
 * BaseListViewModel.
 */
package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import io.reactivex.Single

class MemberSeekModel : BaseListViewModel<ActivityBean>() {

    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<ActivityBean>> {
        // The page keys are written into the caller's map, replacing values from any earlier page.
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = 20.toString()
        return Api.getHomeActivity(params).parsePage()
    }

}
