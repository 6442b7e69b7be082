/*
 * Binds system notices to rows with their title, release time and window text, and hides the
 * unread badge once a notice has been read.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeBean

class SystemNoticeAdapter :
    BaseQuickAdapter<NoticeBean, BaseViewHolder>(R.layout.item_systemnotice) {
    override fun convert(holder: BaseViewHolder, item: NoticeBean) {
        holder.setText(R.id.titleTv, item.title)
        holder.setText(R.id.timeTv, item.releaseTime)
        holder.setText(R.id.contentTv, item.window)
        // Only a readFlag of "1" hides the badge; any other value, null included, leaves it shown.
        holder.setGone(R.id.unreadTv,item.readFlag=="1")
    }
}
