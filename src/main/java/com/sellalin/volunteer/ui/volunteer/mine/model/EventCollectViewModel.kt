/*
 * Loads the user's collected activities page by page for the list base class and parses each
 * response into an MxPage.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage

import io.reactivex.Single

class EventCollectViewModel : BaseListViewModel<EventCollectBean>() {
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<EventCollectBean>> {
        // Paging keys are written into the caller's map and overwrite any entries with the same
        // name.
        params["currentPage"] = "$currentPage"
        params["pageSize"] = "20"
        return Api.getUserCollectActivityList(params)
                .parsePage()
    }

}
