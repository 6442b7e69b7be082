/*
 * Runs one high-accuracy AMap location request and reports the result through a LocationListener.
 * initLocation must be called first: it stores the listener, sets the privacy flags, builds the
 * client and starts locating. The SDK then calls onLocationChanged.
 */
package com.valrivel.driver.util.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationUtils : AMapLocationListener {
    var locationListener: LocationListener? = null
    fun initLocation(context: Context, locationListener: LocationListener) {
        this.locationListener = locationListener
        AMapLocationClient.updatePrivacyShow(context, true, true)
        // The privacy flags are set before the client is constructed.
        AMapLocationClient.updatePrivacyAgree(context, true)
        mLocationClient = AMapLocationClient(context)
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // Requests a single fix, with address fields filled in so that the place text can be
        // built.
        option.isOnceLocation = true
        option.isNeedAddress = true
        mLocationClient!!.setLocationOption(option)
        mLocationClient!!.setLocationListener(this)
        mLocationClient!!.startLocation()
    }

    var mLocationClient: AMapLocationClient? = null
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        // Error code 0 means success. The place text joins province, city, district, street and
        // number with no separators.
        if (aMapLocation.errorCode == 0) {
            val place =
                aMapLocation.province + aMapLocation.city + aMapLocation.district + aMapLocation.street + aMapLocation.streetNum
            val lats = aMapLocation.latitude
            val lons = aMapLocation.longitude
            locationListener?.onPlaceListener(true,place,lats,lons)
        } else {
            // On failure, the listener gets a fixed place name with coordinates 0.0, 0.0.
            locationListener?.onPlaceListener(false,"济南",0.0,0.0)
        }
    }

    fun stopLocation() {
        mLocationClient?.stopLocation()
    }

    fun destLocation() {
        mLocationClient?.onDestroy()
    }

    companion object {
        private var locationUtils: LocationUtils? = null
        /**
         * The getter is synchronized and double-checked, so every caller shares a single instance.
         */
        val instance: LocationUtils?
            @Synchronized get() {
                if (locationUtils == null) {
                    synchronized(LocationUtils::class.java) {
                        if (locationUtils == null) {
                            locationUtils = LocationUtils()
                        }
                    }
                }
                return locationUtils
            }
    }
}
