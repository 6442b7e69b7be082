/*
 * Callback that receives a success flag, a place text, a latitude and a longitude.
 */
package com.valrivel.driver.util.location

interface LocationListener {

    fun onPlaceListener(isSucceed:Boolean, place: String,lats: Double,lons: Double)

}
