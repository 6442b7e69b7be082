/*
 * Pages through the user's collected organizations twenty at a time by writing the paging keys
 * into the given params map and parsing the reply with parsePage.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import io.reactivex.Single

class OrginCollectViewModel : BaseListViewModel<OrginCollectBean>() {
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<OrginCollectBean>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"
        return Api.getUserCollectOrgList(params).parsePage()
    }
}
