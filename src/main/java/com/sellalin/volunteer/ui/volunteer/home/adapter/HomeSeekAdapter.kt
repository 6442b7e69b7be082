/*
 * Shows each HomeSeek item as a row of item_homeseek, with only its name set on nameTv.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.model.HomeSeek

class HomeSeekAdapter :
    BaseQuickAdapter<HomeSeek, BaseViewHolder>(R.layout.item_homeseek) {
    override fun convert(holder: BaseViewHolder, item: HomeSeek) {
        holder.setText(R.id.nameTv, item.name)
    }
}
