/*
 * Shows a popup that lists strings, highlights a default entry and passes the chosen string to
 * selectedListener after the popup closes. onViewCreated puts a SimpleScreenAdapter in the
 * RecyclerView. A click on an item stores its position in the adapter and dismisses the popup, and
 * onDismiss reads that position back. The popup slides in from one popup-height above on show and
 * slides back up on dismiss, over 200 each time.
 */
package com.sellalin.volunteer.ui.volunteer.home.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sellalin.volunteer.R
import com.mx.draberex.ext.px
import razerdp.basepopup.BaseLazyPopupWindow
import razerdp.util.SimpleAnimationUtils

class SpecSelectDialog(
    context: Context,
    /* 数据源*/
    val dataList: List<String>,
    val default: String? = null,
    val selectedListener: ((String) -> Unit)? = null
) : BaseLazyPopupWindow(context) {
    private val mAdapter: SimpleScreenAdapter = SimpleScreenAdapter()
    override fun onCreateContentView(): View = createPopupById(R.layout.dialog_screen_select_list)

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        setMaxHeight(px(400f))
        contentView.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(this@SpecSelectDialog.context)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.selectPosition = position
            mAdapter.notifyDataSetChanged()
            dismiss()
        }
        if (default != null) {
            // indexOf returns -1 when default is not in dataList, so no row is highlighted and
            // onDismiss skips the callback.
            mAdapter.selectPosition = dataList.indexOf(default)
        }
        mAdapter.setList(dataList)
    }

    override fun onDismiss() {
        super.onDismiss()
        // Closing the popup without a click still reports the preset default entry, because
        // selectPosition keeps its preset value.
        if (mAdapter.selectPosition != -1)
            selectedListener?.invoke(dataList[mAdapter.selectPosition])
    }

    override fun onCreateShowAnimation(): Animation {
        return SimpleAnimationUtils.getTranslateVerticalAnimation(-getHeight(), 0, 200);
    }

    override fun onCreateDismissAnimation(): Animation {
        return SimpleAnimationUtils.getTranslateVerticalAnimation(0, -getHeight(), 200);
    }
}
