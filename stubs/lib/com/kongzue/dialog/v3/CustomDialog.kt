// Stand-in for the Kongzue DialogV3 library (com.kongzue.dialog), not served by any registry: only the members this app calls.
package com.kongzue.dialog.v3

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** A centred dialog showing the caller's layout; [OnBindView] gets the dialog and the inflated view. */
class CustomDialog private constructor(private val dialog: Dialog) {

    fun interface OnBindView {
        fun onBind(dialog: CustomDialog, v: View)
    }

    fun doDismiss() {
        dialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun show(context: AppCompatActivity, layoutResId: Int, onBindView: OnBindView?): CustomDialog {
            val window = newDialogWindow(context)
            val customDialog = CustomDialog(window)
            val view = LayoutInflater.from(window.context).inflate(layoutResId, null)
            onBindView?.onBind(customDialog, view)
            window.setContentView(view)
            window.show()
            return customDialog
        }
    }
}
