/*
 * Binds a user's event rows from EventBean into item_applyrecord: logo, name, site, a type label
 * and a colored status badge. The labels come from two dictionary lists, set in the constructor or
 * through setDict. The init block registers retroactiveTv for child clicks, so the owner's
 * child-click listener gets taps on it. That view is shown only for one combination of apply and
 * activity status.
 */
package com.sellalin.volunteer.ui.volunteer.store.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.mine.model.EventBean
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px

class MyEventAdapter(private var dictList: List<DictBean> = emptyList(),private var dictTypeList: List<DictBean> = emptyList()) : BaseQuickAdapter<EventBean, BaseViewHolder>(R.layout.item_applyrecord) {

    init {
        addChildClickViewIds(R.id.retroactiveTv)
    }

    override fun convert(holder: BaseViewHolder, item: EventBean) {
        Glide.with(context).load(item.logo)
            .error(R.drawable.img_placeholder_small)
            .placeholder(R.drawable.img_placeholder_small)
            .into(holder.getView<ImageView>(R.id.recordIv))
        holder.setText(R.id.titleTv, item.activityName)
        holder.setText(R.id.officeTv, item.activitySite)
        // The type label goes into timeTv. The last matching entry wins, and nothing is written
        // when no entry matches.
        for (dict in dictTypeList){
            if (dict.dictValue==item.activityType){
                holder.setText(R.id.timeTv, dict.dictLabel)
            }
        }
        val shape = GradientDrawable()
        for (dict in dictList){
            if (dict.dictValue==item.activityStatus){
                holder.setText(R.id.statusTv, dict.dictLabel)
                // The badge color comes from the matching status entry's cssClass. Only the
                // top-left and bottom-right corners are rounded.
                shape.setColor(dict.cssClass.color())
                shape.cornerRadii = floatArrayOf(
                    px(10F),
                    px(10F),
                    0F,
                    0F,
                    px(10F),
                    px(10F),
                    0F,
                    0F
                )
                holder.getView<TextView>(R.id.statusTv).background = shape
            }
        }
        // The view is shown only when applyStatus is "1" and activityStatus is "3". For example,
        // applyStatus "1" with activityStatus "2" makes the condition true, so the view is gone
        // and removed from layout.
        holder.setGone(R.id.retroactiveTv,item.applyStatus != "1" || item.activityStatus != "3")
    }

    fun setDict(dictList: List<DictBean>,dictTypeList: List<DictBean>) {
        this.dictList = dictList
        this.dictTypeList = dictTypeList
    }
}
