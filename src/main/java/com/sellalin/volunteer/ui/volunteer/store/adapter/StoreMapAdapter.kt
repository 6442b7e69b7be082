/*
 * Fills item_store_map_list views for shops through CustomBaseAdapter, with the same fields and
 * text formats as the RecyclerView shop list. The Glide context is mContext, taken from the base
 * class.
 */
package com.sellalin.volunteer.ui.volunteer.store.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.util.CustomBaseAdapter
import com.sellalin.volunteer.util.ViewHolder
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits

class StoreMapAdapter(context: Context, datas: List<StoreBean>) :
    CustomBaseAdapter<StoreBean>(
        context,
        datas,
        R.layout.item_store_map_list
    ) {

    override fun convert(holder: ViewHolder, item: StoreBean, pos: Int) {
        Glide.with(mContext)
            .load(item.shopLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into((holder.getView(R.id.avatarIv) as ImageView?)!!)
        // One TextView variable is reassigned for each field in turn.
        var tv: TextView? = holder.getView(R.id.titleTv)
        tv?.text = item.shopName
        tv = holder.getView(R.id.addressTv)
        tv?.text = item.shopLocation
        tv = holder.getView(R.id.distanceTv)
        tv?.text = "${item.distance.toDouble().getNoMoreThanTwoDigits()}km"
        tv = holder.getView(R.id.discountTv)
        tv?.text = "折扣：${item.discount}折"
        tv = holder.getView(R.id.consumptionTv)
        tv?.text = "¥${item.consumption}/人"
        // The tag text is set on every bind with no visibility change, so an empty shopTag leaves
        // an empty but visible view.
        tv = holder.getView(R.id.tagTv)
        tv?.text = item.shopTag
    }
}
