/*
 * One district node whose districts list nests children of the same type.
 */
package com.sellalin.volunteer.model

data class DistrictX(
    val adcode: String,
    val center: String,
    val citycode: String,
    val districts: List<DistrictX>,
    val level: String,
    val name: String
)
