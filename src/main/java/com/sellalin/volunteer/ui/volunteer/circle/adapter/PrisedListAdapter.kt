/*
 * Binds each Prised entry to an item_prisedlist row with the avatar, the real name and a time
 * label, the same way CommentListAdapter does but without a text body.
 */
package com.sellalin.volunteer.ui.volunteer.circle.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.circle.model.Prised
import com.sellalin.volunteer.util.DateUtil

class PrisedListAdapter: BaseQuickAdapter<Prised, BaseViewHolder>(R.layout.item_prisedlist) {

    override fun convert(holder: BaseViewHolder, item: Prised) {
        Glide.with(context).load(item.avatar)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.cicleIv))
        holder.setText(R.id.nameTv, item.realName)
        // A null or empty time skips parsing, so DateUtil.getDate only ever receives a non-empty
        // string; the label then keeps whatever it already showed.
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
    }
}
