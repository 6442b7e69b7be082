/*
 * Wraps a list of Poi entries with count, status and info strings.
 */
package com.sellalin.volunteer.ui.general

data class SiteBean(
    val count: String,
    val info: String,
    val infocode: String,
    val pois: ArrayList<Poi>,
    val status: String
)
