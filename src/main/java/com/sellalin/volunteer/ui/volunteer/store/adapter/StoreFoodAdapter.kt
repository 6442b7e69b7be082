/*
 * Binds Goods items into item_storefood rows. Glide loads the picture into avatarIv, with the
 * small placeholder used both while loading and on failure, and title and goodsDesc fill the two
 * text views.
 */
package com.sellalin.volunteer.ui.volunteer.store.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.store.model.Goods

class StoreFoodAdapter : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_storefood) {

    override fun convert(holder: BaseViewHolder, item: Goods) {
        Glide.with(context).load(item.picture)
            .error(R.drawable.img_placeholder_small)
            .placeholder(R.drawable.img_placeholder_small)
            .into(holder.getView<ImageView>(R.id.avatarIv))
        holder.setText(R.id.titleTv, item.title)
        holder.setText(R.id.descTv, item.goodsDesc)
    }
}
