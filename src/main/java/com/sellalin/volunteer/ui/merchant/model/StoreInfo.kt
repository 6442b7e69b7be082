/*
 * Carries one store's profile as a plain value holder, mostly Strings plus a list of recommended
 * goods.
 */
package com.sellalin.volunteer.ui.merchant.model

/**
 * Every property is a non-null String, even numeric-looking ones such as latitude, score and
 * discount, so callers convert them themselves. recommendGoodsList is a mutable ArrayList, so its
 * contents can change despite val.
 */
data class StoreInfo(
    val accountStatus: String,
    val accountType: String,
    val bank: String,
    val city: String,
    val commissionProportion: String,
    val consumption: String,
    val contractUrl: String,
    val description: String,
    val discount: String,
    val district: String,
    val latitude: String,
    val longitude: String,
    val mainPicture: String,
    val moneyAccount: String,
    val openTime: String,
    val paymentName: String,
    val phoneNumber: String,
    val province: String,
    val recommendGoodsList: ArrayList<RecommendGoods>,
    val score: String,
    val shopLocation: String,
    val shopLogo: String,
    val shopName: String,
    val shopPicture: String,
    val shopTag: String,
    val shopType: String,
    val status: String,
    val userName: String,
    val id: String
)
