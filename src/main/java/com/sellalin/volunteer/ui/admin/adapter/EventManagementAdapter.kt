/*
 * Binds EventManage items into item_eventmanagement rows: the logo through Glide, plus the name,
 * start time and site. The status label is looked up in a dictionary list, and each entry gives
 * its label text and, through cssClass, a colour. The list can be passed to the constructor or
 * replaced later through setDict.
 */
package com.sellalin.volunteer.ui.admin.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.admin.model.EventManage
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px

/**
 * Defaults to empty, so until setDict is called every row shows no status label.
 */
class EventManagementAdapter(private var dictStatusList: List<DictBean> = listOf()) :
    BaseQuickAdapter<EventManage, BaseViewHolder>(R.layout.item_eventmanagement) {

    override fun convert(helper: BaseViewHolder, item: EventManage) {
        Glide.with(context)
            .load(item.logo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(helper.getView<ImageView>(R.id.ivLogo))

        helper.setText(R.id.tv_name, item.activityName)
        helper.setText(R.id.tvTime, item.startTime)
        helper.setText(R.id.tvSite, item.activitySite)
        // A new drawable is made for each bind, so rows never share one background whose colour a
        // later row would overwrite.
        var drawable =GradientDrawable()
        // A status with no dictionary entry shows no label, not the one of the row recycled here.
        helper.setText(R.id.tv_status_text, "")
        helper.getView<TextView>(R.id.tv_status_text).background = null

        // There is no break, so when several entries share a dictValue, the last match decides the
        // label and colour.
        for (d in dictStatusList) {
            if (d.dictValue == item.status){
                helper.setText(R.id.tv_status_text,d.dictLabel)
                drawable.setColor(d.cssClass.color())
                // The values are x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the top-left and bottom-right corners are rounded.
                drawable.cornerRadii = floatArrayOf(
                    px(10f), px(10f),
                    0f, 0f,
                    px(10f), px(10f),
                    0f, 0f
                )
                helper.getView<TextView>(R.id.tv_status_text).background = drawable
            }

        }
    }

    /**
     * Rows already bound keep their old labels until they are bound again.
     */
    fun setDict(dictList: List<DictBean>) {
        this.dictStatusList = dictList
    }
}
