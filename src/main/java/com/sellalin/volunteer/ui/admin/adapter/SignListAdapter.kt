/*
 * Binds each SignList to an item_signlist row: the avatar through Glide, the real name, the
 * userName shown as the contact phone, the sign time, and a coloured status badge.
 */
package com.sellalin.volunteer.ui.admin.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R

class SignListAdapter(): BaseQuickAdapter<SignList, BaseViewHolder>(R.layout.item_signlist) {
        override fun convert(holder: BaseViewHolder, item: SignList) {
            // The square placeholder shows while the avatar loads and stays there if the load
            // fails.
            Glide.with(context).load(item.avatar)
                .error(R.drawable.img_placeholder_square)
                .placeholder(R.drawable.img_placeholder_square).into(holder.getView<ImageView>(R.id.iv_avater))
            holder.setText(R.id.tv_name, item.realName)
            holder.setText(R.id.tv_phoneno, "联系电话：${item.userName}")
            holder.setText(R.id.tv_signtime, "签到时间：${item.signTime}")
            val status=holder.getView<TextView>(R.id.tv_status)
            // Status codes are compared as strings; for example, "3" gives the yellow 中途签退 label,
            // and any code outside 1 to 5 shows 未知.
            when(item.status){
                "1" ->{
                    status.text="正常签到"
                    status.setBackgroundResource(R.color.green)
                }
                "2" ->{
                    status.text="迟到签到"
                    status.setBackgroundResource(R.color.red)
                }
                "3" ->{
                    status.text="中途签退"
                    status.setBackgroundResource(R.color.yellow)
                }
                "4" ->{
                    status.text="正常签退"
                    status.setBackgroundResource(R.color.gray)
                }
                "5" ->{
                    status.text="补签"
                    status.setBackgroundResource(R.color.colorPrimary)
                }
                else -> {
                    status.text="未知"
                    // Clearing the background stops a recycled row from keeping the colour of a
                    // previous item.
                    status.background = null
                }
            }


        }
    }
