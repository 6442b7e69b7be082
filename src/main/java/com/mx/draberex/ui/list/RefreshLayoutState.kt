package com.mx.draberex.ui.list

/**
 * How a load ended, for the pull-to-refresh header (refreshState) and the load-more footer
 * (loadMoreState); see SmartRefreshLayout.renderState.
 */
data class RefreshLayoutState(val refreshState: LayoutState, val loadMoreState: LayoutState)

enum class LayoutState {
    /** Nothing to change. */
    NONE,
    SUCCESS,
    FAILED,
    /** The last page has been loaded. */
    NO_MORE_DATA
}
