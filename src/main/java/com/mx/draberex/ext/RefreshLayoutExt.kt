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
 * Ends the running refresh or load-more as the list view-model reports it. A finished first page,
 * whoever started it, sets or clears the footer's "no more data" from its own load.
 */
fun SmartRefreshLayout.renderState(refreshState: LayoutState, loadMoreState: LayoutState) {
    when (refreshState) {
        LayoutState.SUCCESS -> {
            // finishRefresh clears the footer's no-more-data only after a pull; a load started from code needs it too.
            val noMoreData = loadMoreState == LayoutState.NO_MORE_DATA
            finishRefresh(0, true, noMoreData).setNoMoreData(noMoreData)
        }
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
