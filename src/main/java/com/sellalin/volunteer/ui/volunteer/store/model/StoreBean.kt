/*
 * Holds one store's details as an immutable value, with coordinates as doubles and figures such as
 * distance and discount kept as strings.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

/**
 * As a data class, equals and copy use every property; the six String? fields may be null, while
 * all others, including the goods list, must be given.
 */
data class StoreBean(
    val city: String,
    val discount: String,
    val distance: String,
    val district: String,
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val province: String,
    val shopLocation: String,
    val shopLogo: String,
    val shopName: String,
    val shopPicture: String,
    val shopTag: String,
    val shopType: String,
    val collect: String?,
    val consumption: String?,
    val status: String?,
    val openTime: String?,
    val mbStatus: String?,
    val phoneNumber: String?,
    val recommendGoodsList:List<Goods>
)
