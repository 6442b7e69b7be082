/*
 * Loads one page of notices of the kind set in type, SYSNOT by default: getList puts currentPage
 * and a page size of 20 into params, then picks that kind's request and parses the reply with
 * parsePage.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.enum_.MsgType
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parsePage
import com.mx.draberex.ui.list.BaseListViewModel
import com.mx.draberex.ui.list.MxPage

import io.reactivex.Single

/**
 * @Description: 系统通知 公告
 *
 */
class NoticeListViewModel(var type:MsgType=MsgType.SYSNOT):BaseListViewModel<NoticeBean>() {
    override fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<NoticeBean>> {
        params["currentPage"] = "$currentPage"
        params["pageSize"] = "20"

        // SYSNOT and SYSADD share one request, told apart by type "1" or "2"; AUDITNOT sends
        // params with no type key set here.
        return when(type){
           MsgType.SYSNOT->{
               params["type"]="1"
               return Api.getUserSysNotice(params).parsePage()
           }
            MsgType.SYSADD->{
                params["type"]="2"
                return Api.getUserSysNotice(params).parsePage()
            }
            // ORGNOT and EVENTNOT skip params and pass "1" or "2" with the page number and size
            // directly.
            MsgType.ORGNOT->{// 单独网络请求
                return Api.getUserOrgOrActivityNotice("1",currentPage.toString(),pageSize = "20").parsePage()
            }
            MsgType.EVENTNOT->{
                return  Api.getUserOrgOrActivityNotice("2",currentPage.toString(),pageSize = "20").parsePage()

            }
            MsgType.AUDITNOT->{
                return Api.getUserAuditNotice(params).parsePage()
            }
        }
    }
}
