/*
 * Binds each activity to a list row: Glide loads the picture and the organization logo with
 * placeholders, and text views get the name, distance, site and organization name. A status badge
 * is drawn from the dictionary list, which starts empty unless one is passed in. setDict swaps the
 * dictionary for later bindings, so status labels appear only once a dictionary is supplied and
 * the rows are bound again.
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
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px

class EventListAdapter(private var dictList: List<DictBean> = emptyList()) :
    BaseQuickAdapter<ActivityBean, BaseViewHolder>(R.layout.item_eventlist) {
    override fun convert(holder: BaseViewHolder, item: ActivityBean) {
        Glide.with(context).load(item.picture).error(R.drawable.img_placeholder_large)
            .placeholder(R.drawable.img_placeholder_large)
            .into(holder.getView<ImageView>(R.id.imgIv))
        holder.setText(R.id.nameTv, item.activityName)
        Glide.with(context).load(item.orgLogo).error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square).into(
                holder.getView<ImageView>(R.id.orgIv)
            )
        holder.setText(
            R.id.distanceTv,
            "${getNoMoreThanTwoDigits(item.distance.toDouble())}km"
        )
        holder.setText(R.id.addressTv, item.activitySite)
        holder.setText(R.id.orgNameTv, item.orgName)
        val background = GradientDrawable()
        // A status without an entry shows none, not the one of the activity the row showed before.
        holder.getView<TextView>(R.id.statusTv).apply { text = ""; setBackground(null) }
        // Every entry whose dictValue equals the status is applied in turn, so with duplicates the
        // last one sets both the label and the colour.
        dictList.forEach {
            if (it.dictValue == item.status) {
                holder.setText(R.id.statusTv, it.dictLabel)
                background.setColor(color(it.cssClass))
                // The eight values are x/y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners, so only the top-left and bottom-right corners are
                // rounded.
                background.cornerRadii = floatArrayOf(
                    px(10f),
                    px(10f), 0f, 0f, px(10f), px(10f), 0f, 0f
                )
                holder.getView<TextView>(R.id.statusTv).background = background
            }
        }
    }

    /**
     * Only replaces the list; rows already on screen keep their badge until they are bound again.
     */
    fun setDict(dictList: List<DictBean>) {
        this.dictList = dictList
    }
}
