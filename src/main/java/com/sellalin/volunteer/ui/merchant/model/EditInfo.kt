/*
 * Holds a merchant's editable shop details as mutable strings plus a list of recommended goods;
 * every field defaults to empty, so a no-argument instance is possible.
 */
package com.sellalin.volunteer.ui.merchant.model

/**
 * As a data class, equality compares every field, including the goods list's contents.
 */
data class EditInfo(
    var city: String = "",
    var discount: String = "",
    var district: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var province: String = "",
    var recommendGoodsList: ArrayList<RecommendGoods> = arrayListOf(),
    var shopLocation: String = "",
    var shopLogo: String = "",
    var shopName: String = "",
    var shopPicture: String = "",
    var shopTag: String = "",
    var shopType: String = "",
    var id: String = ""
)
