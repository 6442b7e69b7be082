/*
 * Shows one image per item: each String is passed unchanged to Glide as the load model for
 * avatarIv. The small placeholder is used while loading and when loading fails.
 */
package com.sellalin.volunteer.ui.volunteer.store.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R

class StoreGoodsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_storegoods) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item)
            .error(R.drawable.img_placeholder_small)
            .placeholder(R.drawable.img_placeholder_small)
            .into(holder.getView<ImageView>(R.id.avatarIv))
    }
}
