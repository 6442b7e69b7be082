/*
 * Holds one entry of the user's order list; only the refund field may be null.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

data class Order(
        val amount: String,
        val createTime: String,
        val id: String,
        val payStatus: String,
        val shopLogo: String,
        val shopName: String,
        val status: String,
        val refund: String?,
)
