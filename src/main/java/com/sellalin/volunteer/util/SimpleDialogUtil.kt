/*
 * Extension functions that let a BaseActivity or BaseFragment show small CustomDialog pop-ups
 * (confirm, titled confirm, text input, numeric input, single button) and overlay a
 * SuccessPageFragment. Each dialog inflates its own layout, looks up its views by fixed ids inside
 * the OnBindView callback, sets their text, then wires the buttons. Every button first dismisses
 * the dialog and only then runs the caller's optional callback, so a null callback just closes it.
 * An empty cancel label hides the cancel button, leaving a one-button dialog.
 */
package com.sellalin.volunteer.util

import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sellalin.volunteer.R
import com.sellalin.volunteer.widget.MyTextWatcher
import com.kongzue.dialog.v3.CustomDialog
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.setViewGone

/**
 * Labels default to the Chinese confirm and cancel words; both callbacks are optional and take no
 * arguments.
 */
fun BaseActivity.showTipDialog(
    content: String,
    okStr: String = "确定",
    cancelStr: String = "取消",
    okEvent: (()-> Unit)? = null,
    cancelEvent: (()-> Unit)? = null
) {
    CustomDialog.show(this, R.layout.dialog_simple_tip, CustomDialog.OnBindView { dialog, v ->
        val tvContent = v.findViewById<TextView>(R.id.tv_content)
        val btnCancel = v.findViewById<TextView>(R.id.btn_cancel)
        val btnOk = v.findViewById<TextView>(R.id.btn_ok)
        tvContent.text = content
        btnCancel.text = cancelStr
        // Only the cancel button is hidden on an empty string, e.g. showTipDialog(msg, cancelStr =
        // "") leaves just OK; okStr has no such check.
        if (cancelStr.isEmpty()) {
            btnCancel.setViewGone()
        }
        btnOk.text = okStr
        btnCancel.setOnClickListener {
            // Dismissing before the callback means a callback that opens another dialog does so
            // after this one is closed.
            dialog.doDismiss()
            cancelEvent?.invoke()
        }
        btnOk.setOnClickListener {
            dialog.doDismiss()
            okEvent?.invoke()
        }
    })
}

/**
 * Same flow as showTipDialog, with a separate layout that also has a tv_title view for the title.
 */
fun BaseActivity.showTitleDialog(
    title: String,
    content: String,
    okStr: String = "确定",
    cancelStr: String = "取消",
    okEvent: (()-> Unit)? = null,
    cancelEvent: (()-> Unit)? = null
) {
    CustomDialog.show(this, R.layout.dialog_simple_title_tip, CustomDialog.OnBindView { dialog, v ->
        val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        val tvContent = v.findViewById<TextView>(R.id.tv_content)
        val btnCancel = v.findViewById<TextView>(R.id.btn_cancel)
        val btnOk = v.findViewById<TextView>(R.id.btn_ok)
        tvTitle.text = title
        tvContent.text = content
        btnCancel.text = cancelStr
        if (cancelStr.isEmpty()) {
            btnCancel.setViewGone()
        }
        btnOk.text = okStr
        btnCancel.setOnClickListener {
            dialog.doDismiss()
            cancelEvent?.invoke()
        }
        btnOk.setOnClickListener {
            dialog.doDismiss()
            okEvent?.invoke()
        }
    })
}

/**
 * OK hands the typed text to okEvent as a String, which is empty if nothing was typed; cancel
 * passes nothing.
 */
fun BaseActivity.showInputDialog(
    title: String,
    okStr: String = "确定",
    cancelStr: String = "取消",
    okEvent: ((String)-> Unit)? = null,
    cancelEvent: (()-> Unit)? = null,
) {
    CustomDialog.show(this, R.layout.dialog_simple_input_tip, CustomDialog.OnBindView { dialog, v ->
        val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        val etContent = v.findViewById<EditText>(R.id.et_content)
        val btnCancel = v.findViewById<TextView>(R.id.btn_cancel)
        val btnOk = v.findViewById<TextView>(R.id.btn_ok)
        tvTitle.text = title
        btnCancel.text = cancelStr
        if (cancelStr.isEmpty()) {
            btnCancel.setViewGone()
        }
        btnOk.text = okStr
        btnCancel.setOnClickListener {
            dialog.doDismiss()
            cancelEvent?.invoke()
        }
        btnOk.setOnClickListener {
            dialog.doDismiss()
            // The listener keeps a reference to etContent, so the text is read at the moment OK is
            // tapped, right after the dismiss call.
            okEvent?.invoke(etContent.text.toString())
        }
    })
}

/**
 * Like showInputDialog but with its own layout, a decimal number keyboard and a MyTextWatcher
 * attached to the field.
 */
fun BaseActivity.showInputTimeDialog(
    title: String,
    okStr: String = "确定",
    cancelStr: String = "取消",
    okEvent: ((String)-> Unit)? = null,
    cancelEvent: (()-> Unit)? = null,
) {
    CustomDialog.show(this, R.layout.dialog_simple_input_time, CustomDialog.OnBindView { dialog, v ->
        val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        val etContent = v.findViewById<EditText>(R.id.et_content)
        val btnCancel = v.findViewById<TextView>(R.id.btn_cancel)
        val btnOk = v.findViewById<TextView>(R.id.btn_ok)
        // The watcher is built with the value 2 and the same EditText it listens to.
        etContent?.addTextChangedListener(MyTextWatcher(2, etContent))
        // Decimal number keyboard
        etContent?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        tvTitle.text = title
        btnCancel.text = cancelStr
        if (cancelStr.isEmpty()) {
            btnCancel.setViewGone()
        }
        btnOk.text = okStr
        btnCancel.setOnClickListener {
            dialog.doDismiss()
            cancelEvent?.invoke()
        }
        btnOk.setOnClickListener {
            dialog.doDismiss()
            okEvent?.invoke(etContent.text.toString())
        }
    })
}

/**
 * Shows text with a single btn_see button that only closes the dialog; there is no callback.
 */
fun BaseActivity.showSingleLineDialog(
    content: String
) {
    CustomDialog.show(this, R.layout.dialog_base_single_tip, CustomDialog.OnBindView { dialog, v ->
        val tvContent = v.findViewById<TextView>(R.id.tv_content)
        val btnSee = v.findViewById<TextView>(R.id.btn_see)
        tvContent.text = content
        btnSee.setOnClickListener {
            dialog.doDismiss()
        }
    })
}

/**
 * Fragment variant of showTipDialog with the same bind logic.
 */
fun BaseFragment.showTipDialog(
    content: String,
    okStr: String = "确定",
    cancelStr: String = "取消",
    okEvent: (()-> Unit)? = null,
    cancelEvent: (()-> Unit)? = null
) {
    // requireActivity throws IllegalStateException if the fragment is not attached, and the cast
    // throws ClassCastException if the host is not an AppCompatActivity.
    CustomDialog.show(
        requireActivity() as AppCompatActivity,
        R.layout.dialog_simple_tip, CustomDialog.OnBindView { dialog, v ->
        val tvContent = v.findViewById<TextView>(R.id.tv_content)
        val btnCancel = v.findViewById<TextView>(R.id.btn_cancel)
        val btnOk = v.findViewById<TextView>(R.id.btn_ok)
        tvContent.text = content
        btnCancel.text = cancelStr
        if (cancelStr.isEmpty()) {
            btnCancel.setViewGone()
        }
        btnOk.text = okStr
        btnCancel.setOnClickListener {
            dialog.doDismiss()
            cancelEvent?.invoke()
        }
        btnOk.setOnClickListener {
            dialog.doDismiss()
            okEvent?.invoke()
        }
    })
}

/**
 * Overlays a SuccessPageFragment; the default container, android.R.id.content, makes it cover the
 * activity's whole content area.
 */
fun BaseActivity.showSuccessPage(
    layoutContainer: Int = android.R.id.content,
    content: String,
    hint: String? = null,
    showLeftBtn: Boolean = false,
    showRightBtn: Boolean = true,
    leftStr: String? = null,
    rightStr: String? = null,
    closeEvent: (()-> Unit)? = null,
    leftEvent: (()-> Unit)? = null,
    rightEvent: (()-> Unit)? = null,
    imageSrc: Int = R.drawable.ic_success
) {
    // add keeps whatever is already in the container underneath. The arguments go positionally in
    // the same order as this function's parameters. commitAllowingStateLoss avoids the exception
    // after onSaveInstanceState, but the overlay can then be lost if the activity state is
    // restored.
    supportFragmentManager
        .beginTransaction()
        .add(
            layoutContainer,
            SuccessPageFragment(
                content,
                hint,
                showLeftBtn,
                showRightBtn,
                leftStr,
                rightStr,
                closeEvent,
                leftEvent,
                rightEvent,
                imageSrc
            )
        )
        .commitAllowingStateLoss()
}
