package com.sellalin.volunteer.ui.merchant.model

/**
 * Order and refund counts with total income; income is a Double, not exact decimal.
 */
data class OrderData(
    val orderNumber: Int,
    val refundNumber: Int,
    val totalIncome: Double
)
