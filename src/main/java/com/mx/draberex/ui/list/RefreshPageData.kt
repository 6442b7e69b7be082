package com.mx.draberex.ui.list

/**
 * A loaded page: pageNum 1 replaces the list, a higher one appends to it.
 */
data class RefreshPageData<T>(val pageNum: Int, val data: List<T>)
