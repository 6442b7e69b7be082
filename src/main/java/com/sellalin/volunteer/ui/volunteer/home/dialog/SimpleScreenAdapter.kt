/*
 * Shows each string as one row of a single-choice list and colours the row at selectPosition with
 * the primary colour. The owner sets selectPosition and then refreshes the list.
 */
package com.sellalin.volunteer.ui.volunteer.home.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.mx.draberex.ext.color

class SimpleScreenAdapter(
    var selectPosition: Int = -1
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_screen_select) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val mTvName = holder.getView<TextView>(R.id.tv_name)
        mTvName.text = item
        // The default -1 matches no bound row, so nothing is highlighted. Only unselected rows get
        // their compound drawables cleared.
        if (holder.adapterPosition == selectPosition) {
            mTvName.setTextColor(color(R.color.colorPrimary))
        } else {
            mTvName.setTextColor(color(R.color.black_33))
            mTvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }
}
