/*
 * Binds each Comment to an item_commentlist row. The row shows the avatar through Glide, with a
 * square placeholder for loading and failure, plus the name, the comment text and a time label.
 * The time string is parsed with DateUtil's YMDHMS_BREAK_HALF pattern and turned into display text
 * by showTimeText; when time is null or empty, the time label is left untouched.
 */
package com.sellalin.volunteer.ui.volunteer.circle.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.circle.model.Comment
import com.sellalin.volunteer.util.DateUtil

class CommentListAdapter: BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_commentlist) {

    override fun convert(holder: BaseViewHolder, item: Comment) {
        Glide.with(context).load(item.avatar)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.cicleIv))
        holder.setText(R.id.nameTv, item.realName)
        item.time?.let {
            if (it.isNotEmpty()) {
                holder.setText(
                    R.id.timeTv,
                    DateUtil.showTimeText(
                        DateUtil.getDate(
                            item.time,
                            DateUtil.YMDHMS_BREAK_HALF
                        )
                    )
                )
            }
        }
        holder.setText(R.id.contentTv, item.text)

    }
}
