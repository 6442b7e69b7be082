/*
 * Holds one goods entry's description, picture, title and identifiers, including its owning shop.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

data class Goods(
    val goodsDesc: String,
    val id: String,
    val picture: String,
    val shopId: String,
    val title: String
)
