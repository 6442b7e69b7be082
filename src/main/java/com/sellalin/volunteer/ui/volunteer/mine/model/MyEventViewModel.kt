/*
 * Pages through the user's activities using the list base class, and sends a complement sign
 * request for one activity. A successful sign reloads the list, while a failure shows an error
 * dialog.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import java.util.HashMap

class MyEventViewModel : BaseListViewModel<EventBean>() {
    /**
     * Writes the page number and a fixed page size into the map the base class passes in. For
     * example, page 3 sends currentPage "3" and pageSize "20".
     */
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<EventBean>> {
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "20"
        return Api.getUserActivityList(params).parsePage()
    }

    fun complementSign(id: String) {
        Api.complementSign(id).flatMap {
            val data = it.body()
            // Only code "200" counts as success. Null data becomes Any() because a Single cannot
            // emit null.
            if (data?.code == "200") Single.just(data?.data ?: Any())
            else Single.error(MxHttpException(data?.msg ?: "出错了"))
        }.toMain().doOnSubscribe {
            showLoadingDialog()
        }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                // The list is reloaded so that it reflects the new sign state.
                refreshData(true)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

}
