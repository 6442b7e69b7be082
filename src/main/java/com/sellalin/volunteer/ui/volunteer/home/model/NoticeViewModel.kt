/*
 * Loads the latest notices as one list page.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage

import io.reactivex.Single

/**
 * @Description: 系统通知 公告
 *
 */
class NoticeViewModel : BaseListViewModel<NoticeBean>() {
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<NoticeBean>> {
        params["currentPage"] = "$currentPage"
        params["pageSize"] = "20"
        // getLatestNotice takes no arguments, so neither params nor currentPage shape this
        // request.
        return Api.getLatestNotice().parsePage()
    }
}
