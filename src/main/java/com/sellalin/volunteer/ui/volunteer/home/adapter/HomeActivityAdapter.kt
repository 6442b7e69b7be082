/*
 * Binds each activity to a home-screen row, setting the title, site and organization name as text
 * and loading the logo through Glide. The status badge follows the same steps as the event list:
 * the badge is cleared first, then the last matching entry supplies the label, the colour from
 * cssClass and a drawable rounded at the top-left and bottom-right corners.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px

class HomeActivityAdapter(private var dictList: List<DictBean> = emptyList()) :
    BaseQuickAdapter<ActivityBean, BaseViewHolder>(R.layout.item_home_activity) {
    override fun convert(holder: BaseViewHolder, item: ActivityBean) {
        holder.setText(R.id.titleTv, item.activityName)
        holder.setText(R.id.addressTv, item.activitySite)
        // typeTv shows the organization name here, not a dictionary label.
        holder.setText(R.id.typeTv, item.orgName)
        Glide.with(context).load(item.logo).placeholder(R.drawable.img_placeholder_small)
            .error(R.drawable.img_placeholder_small).into(holder.getView<ImageView>(R.id.logoIv))
        val background = GradientDrawable()
        // A status without an entry shows none, not the one of the activity the row showed before.
        holder.getView<TextView>(R.id.statusTv).apply { text = ""; setBackground(null) }
        // With an empty dictionary, as after default construction, no entry matches and the badge
        // stays blank.
        dictList.forEach {
            if (it.dictValue == item.status) {
                holder.setText(R.id.statusTv, it.dictLabel)
                background.setColor(color(it.cssClass))

                background.cornerRadii = floatArrayOf(
                    px(10f),
                    px(10f), 0f, 0f, px(10f), px(10f), 0f, 0f
                )
                holder.getView<TextView>(R.id.statusTv).background = background
            }
        }
    }

    /**
     * New entries reach only rows bound after this call, because no adapter notification is issued
     * here.
     */
    fun setDict(dictList: List<DictBean>) {
        this.dictList = dictList
    }
}
