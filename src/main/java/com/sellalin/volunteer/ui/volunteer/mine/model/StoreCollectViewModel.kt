/*
 * Supplies pages of StoreCollectBean to BaseListViewModel from Api.getUserCollectShopList, which
 * parsePage turns into MxPage.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import io.reactivex.Single

class StoreCollectViewModel : BaseListViewModel<StoreCollectBean>() {
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<StoreCollectBean>> {
        // Writes into the caller's map, overwriting any existing currentPage or pageSize, and
        // fixes the page size at 20.
        params["currentPage"] = "$currentPage"
        params["pageSize"] = "20"
        return Api.getUserCollectShopList(params)
            .parsePage()
    }
}
