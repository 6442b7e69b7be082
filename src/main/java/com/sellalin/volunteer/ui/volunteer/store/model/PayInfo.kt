/*
 * Immutable payment record holding amount, merOrderId, payCode, status and errMsg as strings, plus
 * a Response.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

data class PayInfo(
    val amount: String,
    val errMsg: String,
    val merOrderId: String,
    val payCode: String,
    val response: Response,
    val status: String
)
