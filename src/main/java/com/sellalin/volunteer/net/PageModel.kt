/*
 * Wraps one page of list results with a total count and an optional extra payload, so the list
 * layer can read them through MxPage.
 */
package com.sellalin.volunteer.net

import com.mx.draberex.ui.list.MxPage

data class PageModel<T>(
    val list: List<T>,
    val companion: Any? = null,//业务独特字段
    val totalNum: Int
) : MxPage<T> {

    override fun hasMore(): Boolean {
        // A full page (the page size is 20) means more may follow.
        return list.size >= 20
    }

    override fun getTotal(): Int {
        return totalNum
    }

    override fun getPageList(): List<T> {
        return list
    }

    override fun getCompanionObject(): Any? {
        return companion
    }

    companion object {
        /**
         * Empty list and total 0, so hasMore is false.
         */
        fun <T> emptyPage(): PageModel<T> {
            return PageModel(emptyList(), totalNum = 0)
        }
    }

}
