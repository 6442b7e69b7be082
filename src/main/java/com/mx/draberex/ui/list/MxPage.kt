package com.mx.draberex.ui.list

/**
 * One page of a paged list as the server returned it.
 */
interface MxPage<T> {

    /** Whether a next page can be requested. */
    fun hasMore(): Boolean

    fun getTotal(): Int

    fun getPageList(): List<T>

    /** Extra data of the reply besides the list, if any. */
    fun getCompanionObject(): Any?
}
