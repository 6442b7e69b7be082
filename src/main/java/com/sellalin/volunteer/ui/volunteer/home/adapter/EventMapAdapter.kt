/*
 * Fills one row of the map screen's activity list through CustomBaseAdapter. It sets the title and
 * a Chinese distance-and-site line, looks up a type label by activityType in the dictList fixed at
 * construction, and loads the logo with Glide.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.sellalin.volunteer.util.CustomBaseAdapter
import com.sellalin.volunteer.util.ViewHolder
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits

class EventMapAdapter(
    context: Context,
    datas: List<ActivityBean>,
    val dictList: List<DictBean>
) : CustomBaseAdapter<ActivityBean>(context, datas, R.layout.item_home_map_event) {

    override fun convert(holder: ViewHolder, t: ActivityBean, i: Int) {
        holder.getView<TextView>(R.id.titleTv)?.text = t.activityName
        holder.getView<TextView>(R.id.addressTv)?.text =
            "距您${getNoMoreThanTwoDigits(t.distance.toDouble())}公里  ${t.activitySite}"
        dictList.forEach {
            // When several entries match activityType, each one overwrites typeTv, so the last one
            // wins.
            if (it.dictValue == t.activityType) {
                holder.getView<TextView>(R.id.typeTv)?.text = it.dictLabel
            }
        }
        Glide.with(mContext).load(t.logo).placeholder(R.drawable.img_placeholder_square)
            .error(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.logoIv)!!)
    }
}
