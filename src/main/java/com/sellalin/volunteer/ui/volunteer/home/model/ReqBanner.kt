/*
 * Holds the city and province strings sent together as one request value.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class ReqBanner (
    val city: String,
    val province: String
)
