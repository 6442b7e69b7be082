/*
 * Binds member search results, one item_member_seek row per ActivityBean, each showing an avatar
 * image and a name.
 */
package com.sellalin.volunteer.ui.admin.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean

class MemberSeekAdapter:BaseQuickAdapter<ActivityBean,BaseViewHolder>(R.layout.item_member_seek) {

    /**
     * Every row gets the same image address and the same name text; the square placeholder shows
     * while loading and on error.
     */
    override fun convert(holder: BaseViewHolder, item: ActivityBean) {
        Glide.with(context).load("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fbpic.588ku.com%2Fback_pic%2F05%2F87%2F39%2F955c8a609be2216.jpg&refer=http%3A%2F%2Fbpic.588ku.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1645355601&t=83730081a8062131d06451dee6be3028")
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.headIv))
        holder.setText(R.id.nameTv,"花菜")
    }

}
