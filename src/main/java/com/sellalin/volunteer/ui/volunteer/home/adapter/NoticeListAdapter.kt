/*
 * Binds notice categories to rows. Each row gets an icon picked by type, the name as its title,
 * the release time, the notice title as its content, and an unread-count badge that is hidden at
 * zero.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeBean

class NoticeListAdapter :
    BaseQuickAdapter<NoticeBean, BaseViewHolder>(R.layout.item_notice) {
    override fun convert(holder: BaseViewHolder, item: NoticeBean) {
        // Types 1 and 2 both load the system icon, 3 loads the organization icon, 4 the activity
        // icon and 5 the audit icon; any other value loads no icon in this call.
        when (item.type) {
            "1" -> {
                Glide.with(context).load(R.drawable.ic_notice_sys).into(holder.getView<ImageView>(R.id.imgIv))
            }
            "2" -> {
                Glide.with(context).load(R.drawable.ic_notice_sys).into(holder.getView<ImageView>(R.id.imgIv))
            }
            "3" -> {
                Glide.with(context).load(R.drawable.ic_notice_org).into(holder.getView<ImageView>(R.id.imgIv))
            }
            "4" -> {
                Glide.with(context).load(R.drawable.ic_notice_activity).into(holder.getView<ImageView>(R.id.imgIv))
            }
            "5" -> {
                Glide.with(context).load(R.drawable.ic_notice_audit).into(holder.getView<ImageView>(R.id.imgIv))
            }
        }
        holder.setText(R.id.titleTv, item.name)
        holder.setText(R.id.timeTv, item.releaseTime)
        holder.setText(R.id.contentTv, item.title)
        holder.setText(R.id.unreadTv, item.unreadNumber.toString())
        // unreadNumber must be non-null at this point; for example, a count of 3 shows "3" and a
        // count of 0 hides the badge.
        holder.setGone(R.id.unreadTv, item.unreadNumber!! == 0)
    }
}
