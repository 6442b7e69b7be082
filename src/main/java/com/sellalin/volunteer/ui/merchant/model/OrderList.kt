/*
 * One order row with all fields as strings; both the order list and refund list use it.
 */
package com.sellalin.volunteer.ui.merchant.model

data class OrderList (
    val amount: String,
    val createTime: String,
    val id: String,
    val payStatus: String,
    val payType: String,
    val shopId: String,
    val userId: String,
    val userName: String,
    /**
     * 退款原因
     */
    val refundReason: String
)
