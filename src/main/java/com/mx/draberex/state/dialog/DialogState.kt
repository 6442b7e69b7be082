package com.mx.draberex.state.dialog

/**
 * A request from a view-model to its page: show or close a dialog, or show a toast.
 */
sealed class DialogState {
    class LOADING(val msg: String? = null) : DialogState()
    object DISMISS : DialogState()
    class ERROR(val msg: String) : DialogState()
    class TOAST(val msg: String) : DialogState()
}
