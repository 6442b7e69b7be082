/*
 * Pairs a money amount with reward points kept as a string.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

data class Integral(
    val money: Double,
    val rewardPoints: String
)
