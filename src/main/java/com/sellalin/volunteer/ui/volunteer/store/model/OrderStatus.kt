/*
 * Carries an order's id with its payment and order status strings.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

data class OrderStatus(
    val payStatus: String,
    val status: String,
    val orderId: String
)
