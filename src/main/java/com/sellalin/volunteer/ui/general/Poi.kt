/*
 * Holds one place's name, address and location as plain strings.
 */
package com.sellalin.volunteer.ui.general

data class Poi(
    val address: String,
    val adname: String,
    val cityname: String,
    val location: String,
    val name: String,
    val pname: String
)
