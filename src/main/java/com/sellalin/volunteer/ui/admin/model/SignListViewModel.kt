/*
 * Loads attendance records page by page: getList turns the requested page number and the filter
 * params into a request map, calls the attendance API and converts the reply into a page of
 * SignList items.
 */
package com.sellalin.volunteer.ui.admin.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.sellalin.volunteer.ui.admin.adapter.SignList
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import io.reactivex.Single

class SignListViewModel : BaseListViewModel<SignList>() {

    override fun getList(
        currentPage: Int,
        params: HashMap<String, String>
    ): Single<MxPage<SignList>> {
        // The page size is fixed at 20, and activityId and userName travel in a nested extraParam
        // map, with every value sent as a string.
        return Api.getListAttendancePage(
            hashMapOf<String, Any>(
                "currentPage" to currentPage.toString(),
                "pageSize" to "20",
                "extraParam" to hashMapOf(
                    "activityId" to params["activityId"].toString(),
                    "userName" to params["userName"].toString()
                )
            )
        ).parsePage()
    }

}
