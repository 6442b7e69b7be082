/*
 * Binds each OrginBean to an item_myorgin row. Glide loads the logo, and text views get the name,
 * distance, location, service time and head count. orgType becomes a label by matching dictionary
 * entries.
 */
package com.sellalin.volunteer.ui.volunteer.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits

class MyOrginAdapter(private var dictList: List<DictBean> = emptyList()) :
    BaseQuickAdapter<OrginBean, BaseViewHolder>(R.layout.item_myorgin) {

    init {
        // Clicks on exitTv go to the adapter's item-child-click listener.
        addChildClickViewIds(R.id.exitTv)
    }

    override fun convert(holder: BaseViewHolder, item: OrginBean) {
        Glide.with(context)
            .load(item.orgLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.iv))
        holder.setText(R.id.titleTv, item.orgName)
        holder.setText(R.id.distanceTv, "距您${item.distance.toDouble().getNoMoreThanTwoDigits()}公里  ${item.orgLocation}")

        // The last entry whose dictValue equals orgType wins; with no match the orgType view keeps
        // its old text.
        dictList.forEach {
            if (it.dictValue == item.orgType) {
                holder.setText(R.id.orgType, it.dictLabel)
            }
        }

        holder.setText(R.id.serverTimeTv, item.serviceTime)
        holder.setText(R.id.peopleBottomTv, item.peopleNum)

    }

    /**
     * Does not redraw on its own; bound rows update only when they are bound again.
     */
    fun setDict(dictList: List<DictBean>)
    {
        this.dictList = dictList
    }
}
