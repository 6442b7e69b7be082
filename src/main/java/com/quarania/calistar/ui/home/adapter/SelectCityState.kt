package com.quarania.calistar.ui.home.adapter

import com.sellalin.volunteer.ui.volunteer.home.model.CommonCity

/**
 * Holds the browsed cities, the first list position for each index letter (kept in insertion
 * order) and the letter list; clear() empties all three together.
 */
class SelectCityState {
    //存储当前所浏览的城市数据
    val items: MutableList<CommonCity> = mutableListOf()
    //key  字母   value  该字母第一个位置
    val indexPosition: MutableMap<String, Int> =LinkedHashMap<String,Int>()
    val letterItems:MutableList<String> = mutableListOf()

    fun clear() {
        items.clear()
        indexPosition.clear()
        letterItems.clear()
    }
}
