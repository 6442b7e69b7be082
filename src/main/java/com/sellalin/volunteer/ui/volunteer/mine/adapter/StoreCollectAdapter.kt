/*
 * Binds each StoreCollectBean to an item_storecollect row: Glide loads the shop logo, text views
 * get the name, location, a distance and a price line, and the discount is shown with the 折
 * suffix. A shop-type label comes from the dictionary.
 */
package com.sellalin.volunteer.ui.volunteer.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.mine.model.StoreCollectBean

class StoreCollectAdapter(private var dictList: List<DictBean> = emptyList()) :
    BaseQuickAdapter<StoreCollectBean, BaseViewHolder>(R.layout.item_storecollect) {
    override fun convert(holder: BaseViewHolder, item: StoreCollectBean) {
        Glide.with(context)
            .load(item.shopLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.iv))

        holder.setText(R.id.shopNameTv, item.shopName)
        holder.setText(R.id.distanceTv, item.shopLocation)
        holder.setText(R.id.distanceBottomTv, "0km")
        // discount is inserted as it is, so a value of 8 reads "折扣：8折".
        holder.setText(R.id.discountBottomTv, "折扣：${item.discount}折")
        holder.setText(R.id.peopleBottomTv, "¥59/人")
        // shopType, not orgType, selects the label, though the label lands in the orgType view;
        // the last match wins.
        dictList.forEach {
            if (it.dictValue == item.shopType) {
                holder.setText(R.id.orgType, it.dictLabel)
            }
        }
    }

    fun setDict(dictList: List<DictBean>) {
        this.dictList = dictList
    }
}
