/*
 * Binds each Poi to a search-result row, showing its name and its full address.
 */
package com.sellalin.volunteer.ui.general

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R

class SiteSeekAdapter :BaseQuickAdapter<Poi, BaseViewHolder>(R.layout.item_siteseek){


    override fun convert(holder: BaseViewHolder, item: Poi) {
        holder.setText(R.id.tv_siteName,item.name)
        // The parts are joined with no separator, province first, then city, district and street
        // address.
        holder.setText(R.id.tv_address,"${item.pname}${item.cityname}${item.adname}${item.address}")
    }
}
