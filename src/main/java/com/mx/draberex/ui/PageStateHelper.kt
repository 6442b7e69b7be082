/*
 * Keeps at most one state view and one dialog for a page. showState inflates the state view once
 * into host and then only re-aims it at a target; a global layout listener on host keeps its
 * margins and size in step with that target, and restoreView or a change of host removes the view
 * and the listener together. Every dialog goes through show, so a new one dismisses the one
 * before; toasts keep no state.
 */
package com.mx.draberex.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.sellalin.volunteer.R

/**
 * The page states and dialogs shared by BaseActivity and BaseFragment.
 *
 * A state view (loading, empty, error) is laid over the replace view inside [host], with the
 * replace view's bounds; the replace view itself stays where it is. Without a replace view no
 * state view is shown.
 */
internal class PageStateHelper(private val context: Context) {

    var host: FrameLayout? = null
        set(value) {
            // Runs before the field changes because removeStateView works on the old host, so a
            // replaced or cleared host gives up the state view and the layout listener.
            removeStateView()
            field = value
        }

    private var target: View? = null
    private var stateView: View? = null
    private var dialog: Dialog? = null

    /**
     * Kept in a field so that removeStateView can unregister the same instance that showState
     * registered.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { syncBounds() }

    fun showState(target: View?, loading: Boolean, msg: String?, retry: (() -> Unit)?) {
        // Without a host or a target nothing changes, and a state view already shown stays as it
        // is.
        val host = host ?: return
        if (target == null) return
        val view = stateView ?: LayoutInflater.from(context).inflate(R.layout.mx_multi_state, host, false).also {
            // Starts invisible so it does not flash at full host size; syncBounds makes it visible
            // once it has been placed.
            it.visibility = View.INVISIBLE
            host.addView(it)
            // Registered only when the view is inflated, and paired with the removal in
            // removeStateView, so the listener is never added twice.
            host.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            stateView = it
        }
        this.target = target
        view.findViewById<ProgressBar>(R.id.mx_state_progress).visibility = if (loading) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.mx_state_text).apply {
            text = msg
            visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.mx_state_retry).apply {
            visibility = if (retry != null) View.VISIBLE else View.GONE
            // Replaced on each call, so a retry from an earlier state cannot fire.
            setOnClickListener { retry?.invoke() }
        }
        // If the target is not laid out yet, syncBounds returns and the layout listener places the
        // view later.
        syncBounds()
    }

    fun restoreView() = removeStateView()

    private fun removeStateView() {
        val view = stateView ?: return
        host?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        host?.removeView(view)
        stateView = null
        target = null
    }

    /** Gives the state view the replace view's position and size within the host. */
    private fun syncBounds() {
        val host = host ?: return
        val view = stateView ?: return
        val target = target ?: return
        val lp = view.layoutParams as FrameLayout.LayoutParams
        var left = 0
        var top = 0
        var width = ViewGroup.LayoutParams.MATCH_PARENT
        var height = ViewGroup.LayoutParams.MATCH_PARENT
        // When the target is the host itself, the state view fills it with zero margins.
        if (target !== host) {
            if (!target.isLaidOut) return
            var v: View = target
            // Sums each offset minus its parent's scroll, up to the host: a target at left 10 in a
            // child at left 20, in a host scrolled by 5, gives 10 - 0 + 20 - 5 = 25.
            while (v !== host) {
                // A target that is no longer under the host leaves the state view where it was.
                val parent = v.parent as? View ?: return
                left += v.left - parent.scrollX
                top += v.top - parent.scrollY
                v = parent
            }
            width = target.width
            height = target.height
        }
        // Only a real change is written, because setting layoutParams requests a layout that would
        // run this listener again.
        if (lp.leftMargin != left || lp.topMargin != top || lp.width != width || lp.height != height) {
            lp.leftMargin = left
            lp.topMargin = top
            lp.width = width
            lp.height = height
            view.layoutParams = lp
        }
        view.visibility = View.VISIBLE
    }

    fun showLoadingDialog(msg: String?) {
        val content = LayoutInflater.from(context).inflate(R.layout.mx_dialog_loading, null)
        content.findViewById<TextView>(R.id.mx_dialog_text).text = msg ?: "加载中..."
        show(AlertDialog.Builder(context).setView(content).create().apply { setCanceledOnTouchOutside(false) })
    }

    fun showErrorDialog(msg: String) {
        show(AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).create())
    }

    fun showSuccessDialog(msg: String) {
        show(AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).create())
    }

    /** Only one dialog at a time: a new one replaces the one showing. */
    private fun show(newDialog: Dialog) {
        dismissDialog()
        dialog = newDialog
        newDialog.show()
    }

    fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
