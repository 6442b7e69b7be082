/*
 * Holds a merchant's order count, refund count and total income, each defaulting to zero.
 */
package com.sellalin.volunteer.ui.merchant.model

data class OrderData(
    val orderNumber: Int = 0,
    val refundNumber: Int = 0,
    val totalIncome: Double = 0.0
)
