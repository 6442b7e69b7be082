/*
 * Binds collected-event rows: each EventCollectBean fills item_eventcollect with a Glide-loaded
 * picture, title, organisation and start time. Two dictionary lists turn the item's activityType
 * and status codes into display labels, and the status list also gives the badge color. The lists
 * come from the constructor or from setDict, and convert reads whichever lists are current when a
 * row is bound.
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
import com.sellalin.volunteer.ui.volunteer.mine.model.EventCollectBean
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px

class EventCollectAdapter(private var dictTypeList: List<DictBean> = emptyList(),private var dictStatusList: List<DictBean> = emptyList()) : BaseQuickAdapter<EventCollectBean, BaseViewHolder>(R.layout.item_eventcollect) {

    override fun convert(holder: BaseViewHolder, item: EventCollectBean) {
        Glide.with(context).load(item.mainPicture)
            .error(R.drawable.img_placeholder_small)
            .placeholder(R.drawable.img_placeholder_small)
            .into(holder.getView<ImageView>(R.id.recordIv))
        holder.setText(R.id.titleTv, item.activityName)
        holder.setText(R.id.officeTv, "组织名称：${item.orgName}")
        holder.setText(R.id.timeTv, "活动时间：${item.startTime}")
        // The scan has no break, so if several entries share the value the last label wins. The
        // tag text is written only on a match.
        for (dict in dictTypeList) {
            if (dict.dictValue == item.activityType) {
                holder.setText(R.id.tagTv, dict.dictLabel)
            }
        }
        val shape = GradientDrawable()
        for (dict in dictStatusList) {
            if (dict.dictValue == item.status) {
                holder.setText(R.id.statusTv, dict.dictLabel)
                // The fill comes from the matching entry's cssClass, passed through the color()
                // extension.
                shape.setColor(dict.cssClass.color())
                // GradientDrawable reads these eight values as x/y radius pairs for top-left,
                // top-right, bottom-right and bottom-left. So only the top-left and bottom-right
                // corners are rounded.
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
    }

    /**
     * This only replaces the lists. Rows already on screen show the new labels when convert next
     * runs for them.
     */
    fun setDict(dictTypeList: List<DictBean>,dictStatusList: List<DictBean>) {
        this.dictTypeList = dictTypeList
        this.dictStatusList = dictStatusList
    }
}
