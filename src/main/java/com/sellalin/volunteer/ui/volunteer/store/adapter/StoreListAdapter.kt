/*
 * Binds StoreBean shops into item_storelist rows: a square-placeholder logo, name, location,
 * distance, discount, per-person spend and an optional tag.
 */
package com.sellalin.volunteer.ui.volunteer.store.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits

class StoreListAdapter : BaseQuickAdapter<StoreBean, BaseViewHolder>(R.layout.item_storelist) {

    override fun convert(holder: BaseViewHolder, item: StoreBean) {
        Glide.with(context).load(item.shopLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.avatarIv))
        holder.setText(R.id.titleTv, item.shopName)
        holder.setText(R.id.addressTv, item.shopLocation)
        // distance is converted to Double and passed through getNoMoreThanTwoDigits, then the km
        // suffix is appended.
        holder.setText(R.id.distanceTv, "${item.distance.toDouble().getNoMoreThanTwoDigits()}km")
        holder.setText(R.id.discountTv, "折扣：${item.discount}折")
        holder.setText(R.id.consumptionTv, "¥${item.consumption}/人")
        // Visibility is set on every bind: hidden when shopTag is null or empty, shown otherwise.
        // A recycled row therefore does not keep the previous shop's tag visibility.
        holder.setGone(R.id.tagTv,item.shopTag.isNullOrEmpty())
        holder.setText(R.id.tagTv, item.shopTag)
    }
}
