/*
 * Wraps a district lookup response: status, info codes, count and top-level districts.
 */
package com.sellalin.volunteer.model

data class District(
    val count: String,
    val districts: List<DistrictX>,
    val info: String,
    val infocode: String,
    val status: String
)
