/*
 * One recommended goods item of a shop, with title, description and picture.
 */
package com.sellalin.volunteer.ui.merchant.model

data class RecommendGoods (
    val goodsDesc: String,
    val id: String,
    val picture: String,
    val shopId: String,
    val title: String
)
