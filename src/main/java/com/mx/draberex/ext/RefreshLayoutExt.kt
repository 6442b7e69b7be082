package com.mx.draberex.ext

import com.mx.draberex.ui.list.LayoutState
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Observable

/** Pull-to-refresh events. The listener is set when subscribed and removed when disposed. */
fun SmartRefreshLayout.refreshes(): Observable<Unit> = Observable.create { emitter ->
    setOnRefreshListener { emitter.onNext(Unit) }
    emitter.setCancellable { setOnRefreshListener(null) }
}

/** Load-more events. The listener is set when subscribed and removed when disposed. */
fun SmartRefreshLayout.loadMores(): Observable<Unit> = Observable.create { emitter ->
    setOnLoadMoreListener { emitter.onNext(Unit) }
    emitter.setCancellable { setOnLoadMoreListener(null) }
}

/**
 * Ends the running refresh or load-more as the list view-model reports it. A finished first page
 * also sets whether the footer shows "no more data".
 */
fun SmartRefreshLayout.renderState(refreshState: LayoutState, loadMoreState: LayoutState) {
    when (refreshState) {
        LayoutState.SUCCESS -> finishRefresh(0, true, loadMoreState == LayoutState.NO_MORE_DATA)
        LayoutState.FAILED -> finishRefresh(false)
        else -> Unit
    }
    if (refreshState == LayoutState.NONE) {
        when (loadMoreState) {
            LayoutState.SUCCESS -> finishLoadMore(true)
            LayoutState.NO_MORE_DATA -> finishLoadMoreWithNoMoreData()
            LayoutState.FAILED -> finishLoadMore(false)
            else -> Unit
        }
    }
}
