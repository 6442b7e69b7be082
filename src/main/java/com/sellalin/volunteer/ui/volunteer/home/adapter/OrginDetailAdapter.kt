/*
 * Lists an organization's activities on its detail screen, showing the picture, the name, a
 * Chinese distance-and-site line and the participant count inside a Chinese label.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits

class OrginDetailAdapter() :
    BaseQuickAdapter<ActivityBean, BaseViewHolder>(R.layout.item_eventdetail) {
    override fun convert(holder: BaseViewHolder, item: ActivityBean) {
        Glide.with(context).load(item.picture).error(R.drawable.img_placeholder_large)
            .placeholder(R.drawable.img_placeholder_large)
            .into(holder.getView<ImageView>(R.id.logoIv))
        holder.setText(R.id.nameTv, item.activityName)
        // The distance comes from getNoMoreThanTwoDigits and is followed by two spaces and
        // activitySite.
        holder.setText(R.id.addressTv, "距您${getNoMoreThanTwoDigits(item.distance.toDouble())}公里  ${item.activitySite}")
        // The count sits between the label's prefix and suffix characters, so 12 gives 共12人.
        holder.setText(R.id.numberTv, "共${item.peopleNumber}人")
    }
}
