package com.mx.draberex.state.multi

/**
 * The state of a page: loading, empty, failed (retry says whether the page offers a retry) or
 * loaded.
 */
sealed class MultiState {
    class LOADING(val msg: String? = null) : MultiState()
    class LOAD_EMPTY(val retry: Boolean) : MultiState()
    class LOAD_ERROR(val msg: String, val retry: Boolean) : MultiState()
    class NETWORK_ERROR(val msg: String, val retry: Boolean) : MultiState()
    object LOAD_SUCCESS : MultiState()
}
