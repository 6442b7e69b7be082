/*
 * Immutable value holding amount, score and status, each kept as a plain String.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

data class PaySuccess(
    val amount: String,
    val score: String,
    val status: String
)
