/*
 * Binds each OrginCollectBean to an item_orgincollectlist row: Glide loads the logo with a square
 * placeholder, text views get the name, location line, service time and head count, and orgType
 * becomes a label from the dictionary.
 */
package com.sellalin.volunteer.ui.volunteer.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.mine.model.OrginCollectBean

class OrginCollectAdapter(private var dictList: List<DictBean> = emptyList()) :
    BaseQuickAdapter<OrginCollectBean, BaseViewHolder>(R.layout.item_orgincollectlist) {

    override fun convert(holder: BaseViewHolder, item: OrginCollectBean) {
        Glide.with(context)
            .load(item.orgLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.iv))
        holder.setText(R.id.titleTv, item.orgName)
        holder.setText(R.id.distanceTv, "距您0公里  ${item.orgLocation}")

        // The last matching dictValue wins; with no match the orgType view is left untouched.
        dictList.forEach {
            if (it.dictValue == item.orgType) {
                holder.setText(R.id.orgType, it.dictLabel)
            }
        }

        holder.setText(R.id.serverTimeTv, item.serviceTime)
        holder.setText(R.id.peopleBottomTv, item.peopleNum)
    }

    /**
     * Takes effect only for rows bound afterwards, because no notify is sent.
     */
    fun setDict(dictList: List<DictBean>)
    {
        this.dictList = dictList
    }
}
