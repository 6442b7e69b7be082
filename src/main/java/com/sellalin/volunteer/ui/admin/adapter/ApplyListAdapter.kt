/*
 * Binds ApplyList items into item_applylist rows. Glide loads the avatar with a square placeholder
 * for both loading and failure. The real name is shown, and username is shown as the contact
 * phone. The status code becomes a coloured label. Every branch sets both the text and the
 * background, because rows are recycled.
 */
package com.sellalin.volunteer.ui.admin.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R

class ApplyListAdapter: BaseQuickAdapter<ApplyList, BaseViewHolder>(R.layout.item_applylist) {

    override fun convert(helper: BaseViewHolder, item: ApplyList) {

        Glide.with(context)
            .load(item.avatar)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(helper.getView<ImageView>(R.id.iv_avatar))

        helper.setText(R.id.tv_name, item.realName)
        helper.setText(R.id.tv_phone, "联系电话：${item.username}")

        var status_text = helper.getView<TextView>(R.id.tv_status_text)
        // Codes "0" to "4" mean pending, approved, rejected, signed in and signed out, each with
        // its own colour; any other code, such as "5" or "", shows "unknown".
        when(item.status) {
            "0" -> {
                status_text.text = "待审核"
                status_text.setBackgroundResource(R.color.colorPrimary)
            }
            "1" -> {
                status_text.text = "已通过"
                status_text.setBackgroundResource(R.color.green)
            }
            "2" -> {
                status_text.text = "已拒绝"
                status_text.setBackgroundResource(R.color.red)
            }
            "3" -> {
                status_text.text = "已签到"
                status_text.setBackgroundResource(R.color.yellow)
            }
            "4" -> {
                status_text.text = "已签退"
                status_text.setBackgroundResource(R.color.gray)
            }
            else -> {
                status_text.text = "未知"
                // Clearing the background keeps a recycled row from showing the previous item's
                // colour.
                status_text.background = null
            }
        }
    }
}
