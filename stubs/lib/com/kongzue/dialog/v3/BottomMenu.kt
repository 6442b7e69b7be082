// Stand-in for the Kongzue DialogV3 library (com.kongzue.dialog), not served by any registry: only the members this app calls.
package com.kongzue.dialog.v3

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.interfaces.OnMenuItemClickListener

/**
 * A menu at the bottom of the screen: one row per entry and a "取消" row. A tap on an entry closes the menu and
 * then hands the entry's text and index to the listener; "取消" only closes it.
 */
class BottomMenu private constructor(private val dialog: Dialog) {

    fun doDismiss() {
        dialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun show(
            context: AppCompatActivity,
            menuTextList: List<String>,
            onMenuItemClickListener: OnMenuItemClickListener?
        ): BottomMenu {
            val window = newDialogWindow(context)
            val menu = BottomMenu(window)
            val density = context.resources.displayMetrics.density
            val list = LinearLayout(window.context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(0xFFF4F4F4.toInt())
            }
            fun row(text: String, topMargin: Int, onClick: () -> Unit) = TextView(window.context).apply {
                this.text = text
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(0xFF333333.toInt())
                background = ColorDrawable(Color.WHITE)
                setOnClickListener { onClick() }
                list.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (50 * density).toInt())
                    .apply { this.topMargin = topMargin })
            }
            menuTextList.forEachIndexed { index, text ->
                row(text, if (index == 0) 0 else density.toInt()) {
                    menu.doDismiss()
                    onMenuItemClickListener?.onClick(text, index)
                }
            }
            row("取消", (8 * density).toInt()) { menu.doDismiss() }
            window.setContentView(list)
            window.window?.apply {
                setGravity(Gravity.BOTTOM)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            window.show()
            return menu
        }
    }
}
