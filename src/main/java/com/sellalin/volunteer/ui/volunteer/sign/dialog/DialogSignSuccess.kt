/*
 * Shows a popup with the given name and time, plus a confirm button. The layout is inflated in
 * onCreateContentView, and onViewCreated fills in the text views.
 */
package com.sellalin.volunteer.ui.volunteer.sign.dialog

import android.view.View
import android.widget.TextView
import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity
import razerdp.basepopup.BaseLazyPopupWindow

class DialogSignSuccess(private val baseActivity: BaseActivity, private val time: String, private val name: String, private val confirmClick: () -> Unit) : BaseLazyPopupWindow(baseActivity) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_popu_signface)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val nameTv = contentView.findViewById<TextView>(R.id.nameTv)
        val timeTv = contentView.findViewById<TextView>(R.id.timeTv)
        val confirmTv = contentView.findViewById<TextView>(R.id.confirmTv)
        nameTv.text = name
        timeTv.text = time
        // The popup is dismissed before confirmClick runs, so the callback can open another screen
        // or finish the activity with the popup already closed.
        confirmTv.setOnClickListener {
            dismiss()
            confirmClick()
        }
    }
}
