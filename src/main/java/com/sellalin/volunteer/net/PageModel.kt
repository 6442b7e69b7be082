package com.sellalin.volunteer.net

import com.mx.draberex.ui.list.MxPage

data class PageModel<T>(
    val list: List<T>,
    val companion: Any? = null,//业务独特字段
    val totalNum: Int
) : MxPage<T> {

    override fun hasMore(): Boolean {
        // More pages are reported only when this page holds over 20 items, so a page of exactly 20
        // counts as the last.
        return list.size > 20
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
        fun <T : Any> emptyPage(): PageModel<T> {
            return PageModel(emptyList(), totalNum = 0)
        }
    }

}
