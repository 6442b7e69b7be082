package com.quarania.calistar.ui.home.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.model.CommonCity

/**
 * The A–Z city list: a letter row before the cities whose pinyin starts with it.
 */
class SelectCityAdapter : BaseSectionQuickAdapter<CommonCity, BaseViewHolder>(
    R.layout.item_select_city_header,
    R.layout.item_select_city
) {

    override fun convertHeader(helper: BaseViewHolder, item: CommonCity) {
        helper.setText(R.id.tv_city_letter, item.firstLetter)
    }

    override fun convert(holder: BaseViewHolder, item: CommonCity) {
        holder.setText(R.id.tv_city_name, item.name)
    }
}
