/*
 * One shop entry in StoreCollectViewModel's list, with all eight fields as non-null strings.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

data class StoreCollectBean(
    val consumption: String,
    val discount: String,
    val id: String,
    val openTime: String,
    val shopLocation: String,
    val shopLogo: String,
    val shopName: String,
    val shopType: String
)
