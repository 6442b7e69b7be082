/*
 * Binds organizations to list rows: the logo via Glide, the name, a Chinese distance line ending
 * in orgLocation, a type label matched from the dictionary by orgType, the service time and the
 * people count.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits

class OrginListAdapter(private var dictList: List<DictBean> = emptyList()) :
    BaseQuickAdapter<OrginBean, BaseViewHolder>(R.layout.item_orginlist) {
    override fun convert(holder: BaseViewHolder, item: OrginBean) {
        Glide.with(context).load(item.orgLogo).error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.logoIv))
        holder.setText(R.id.titleTv, item.orgName)
        holder.setText(
            R.id.addressTv,
            "距您${getNoMoreThanTwoDigits(item.distance.toDouble())}公里  ${item.orgLocation}"
        )
        // The last entry whose dictValue equals orgType sets typeTv; when nothing matches, typeTv
        // is not written in this call.
        dictList.forEach {
            if (it.dictValue == item.orgType) {
                holder.setText(R.id.typeTv, it.dictLabel)
            }
        }
        holder.setText(R.id.timeTv, item.serviceTime)
        holder.setText(R.id.numberTv, item.peopleNum)
    }

    /**
     * Replaces the dictionary for rows bound after this call, without notifying the adapter.
     */
    fun setDict(dictList: List<DictBean>) {
        this.dictList = dictList
    }
}
