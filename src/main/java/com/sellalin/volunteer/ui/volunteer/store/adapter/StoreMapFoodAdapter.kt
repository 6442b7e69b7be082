/*
 * Shows one image per String item in item_map_storefood. The string goes unchanged to Glide as the
 * load model for avatarIv, with the square placeholder used while loading and when loading fails.
 */
package com.sellalin.volunteer.ui.volunteer.store.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R

class StoreMapFoodAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_map_storefood) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.avatarIv))
    }
}
