/*
 * Fills a row of the map screen's organization list through CustomBaseAdapter, following
 * EventMapAdapter but with organization fields. It sets the name, the distance with orgLocation, a
 * type label matched by orgType, and loads orgLogo via Glide.
 */
package com.sellalin.volunteer.ui.volunteer.home.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.util.CustomBaseAdapter
import com.sellalin.volunteer.util.ViewHolder
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits

class OrginMapAdapter(
    context: Context,
    datas: List<OrginBean>,
    val dictList: List<DictBean>
) : CustomBaseAdapter<OrginBean>(context, datas, R.layout.item_home_map_orgin) {

    override fun convert(holder: ViewHolder, t: OrginBean, i: Int) {
        holder.getView<TextView>(R.id.titleTv)?.text = t.orgName
        holder.getView<TextView>(R.id.addressTv)?.text =
            "距您${getNoMoreThanTwoDigits(t.distance.toDouble())}公里  ${t.orgLocation}"
        // dictList is fixed at construction; each match on orgType overwrites typeTv, so the last
        // one wins.
        dictList.forEach {
            if (it.dictValue == t.orgType) {
                holder.getView<TextView>(R.id.typeTv)?.text = it.dictLabel
            }
        }
        // The same square placeholder is shown both while loading and when the load fails.
        Glide.with(mContext).load(t.orgLogo).placeholder(R.drawable.img_placeholder_square)
            .error(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.logoIv)!!)
    }
}
