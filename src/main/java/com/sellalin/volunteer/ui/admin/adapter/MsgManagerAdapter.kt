/*
 * Lists notices: each Inform row shows its title, its window field as the content text and a
 * formatted release time, plus a cover image slot.
 */
package com.sellalin.volunteer.ui.admin.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.model.Inform
import com.sellalin.volunteer.util.DateUtil

class MsgManagerAdapter:BaseQuickAdapter<Inform,BaseViewHolder>(R.layout.item_msgmanager){

    /**
     * The cover image uses the square placeholder drawable while loading and on error, and the
     * title and content text are copied from the item unchanged.
     */
    override fun convert(holder: BaseViewHolder, item: Inform) {
        Glide.with(context)
            .load("")
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.coverIv))
        holder.setText(R.id.titleTv,item.title)
        holder.setText(R.id.conentTv,item.window)
        // Parsing runs only for a non-empty releaseTime, so a null or blank value never reaches
        // DateUtil.getDate; it shows no time.
        holder.setText(R.id.timeTv, if (item.releaseTime.isNullOrEmpty()) ""
        else DateUtil.showTimeText(DateUtil.getDate(item.releaseTime, DateUtil.YMDHMS_BREAK_HALF)))
    }

}
