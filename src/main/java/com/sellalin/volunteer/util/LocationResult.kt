/*
 * Holds one location fix. `initDefault` builds the failure value: empty address fields, the
 * fallback city 北京城区 and fixed coordinates. `LocationHelper` uses it as the starting cached value
 * and after every failed fix.
 */
package com.sellalin.volunteer.util

data class LocationResult(
    val success: Boolean,
    val province: String,
    var city: String,
    val area: String,
    val street: String,
    val streetNum: String,
    val latitude: Double,
    val longitude: Double,
) {
    companion object {
        fun initDefault(): LocationResult {
            return LocationResult(
                success = false,
                province = "",
                city = "北京城区",
                area = "",
                street = "",
                streetNum = "",
                latitude = 39.909187,
                longitude = 116.397455
            )
        }
    }
}
