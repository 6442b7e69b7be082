/*
 * Carries paging and location values for an organization request, all as strings.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class ReqOrginEvent (
    val currentPage: String,
    val latitude: String,
    val longitude: String,
    val orgId: String,
    val pageSize: String
)
