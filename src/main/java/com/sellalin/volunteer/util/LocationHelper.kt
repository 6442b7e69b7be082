/*
 * Keeps the device's current location in a single shared holder and fetches it through the AMap
 * SDK. `getLocation` starts a one-shot fix only while the cached result has no province. It
 * creates the client lazily on first use and registers this object as the listener.
 * `onLocationChanged` normalizes municipality city names and pushes a `LocationResult` into
 * `locationSubject`; on error or a null callback it pushes the default. Callers observe
 * `getLocationEvent` or read `getLocationInfo`. `release` stops the client, and `destory` discards
 * it so the next `getLocation` builds a new one.
 */
package com.sellalin.volunteer.util

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.sellalin.volunteer.AppContext
import com.sellalin.volunteer.app.AppHolder
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object LocationHelper : AMapLocationListener {
    private const val TAG = "LocationHelper"

    /**
     * Null until the first `getLocation`, and set back to null by `destory`.
     */
    private var mLocationClient: AMapLocationClient? = null

    //当前定位信息缓存
    val locationSubject: BehaviorSubject<LocationResult> = BehaviorSubject.createDefault(LocationResult.initDefault())


    fun getLocation() {
        // The subject starts at `initDefault`, whose province is empty, so the first call always
        // locates. After a successful fix with a province, later calls do nothing. A failure
        // resets the value to the default, so the next call tries again.
        if (getLocationInfo()?.province.isNullOrEmpty()) {
            if (mLocationClient == null) {
                // The privacy flags are set before the client is constructed, and only on the call
                // that creates it.
                AMapLocationClient.updatePrivacyShow(AppContext, true, true)
                AMapLocationClient.updatePrivacyAgree(AppContext, true)

                mLocationClient = AMapLocationClient(AppContext)
                mLocationClient!!.setLocationListener(this)
            }
            val mLocationOption = AMapLocationClientOption()

            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

            // The client delivers a single fix per `startLocation`, so each `getLocation` yields
            // at most one `onLocationChanged`.
            mLocationOption.isOnceLocation = true

            mLocationOption.isOnceLocationLatest = true

            mLocationOption.isNeedAddress = true

            mLocationClient?.setLocationOption(mLocationOption)

            mLocationClient?.startLocation()
        }
    }

    /**
     * 关闭定位
     */
    fun release() {
        mLocationClient?.stopLocation()
    }

    /**
     * 销毁定位
     */
    fun destory() {
        mLocationClient?.onDestroy()
        mLocationClient = null
    }

    /**
     * 定位信息 Event，在定位信息更新时/定位失败时触发
     */
    fun getLocationEvent(): Observable<LocationResult> {
        // `BehaviorSubject` replays the latest value to new subscribers. `distinctUntilChanged`
        // uses data class equality, so back-to-back equal results, such as two failures, are
        // emitted once.
        return locationSubject.hide().distinctUntilChanged()
    }

    val locationEvent: Observable<LocationResult> @JvmName("locationEvent") get() = getLocationEvent()

    /**
     * 获取定位信息
     */
    fun getLocationInfo(): LocationResult? {
        return locationSubject.value
    }

    val locationInfo: LocationResult? @JvmName("locationInfo") get() = getLocationInfo()

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                // Stores the raw SDK city name, before the normalization below.
                AppHolder.appCityLocation = amapLocation.city

                val province = amapLocation.province
                var city = amapLocation.city
                // Example: a city of 北京市 becomes 北京城区. Cities that match none of the four branches
                // pass through unchanged.
                when {
                    city.contains("北京") -> {
                        city = "北京城区"
                    }
                    city.contains("上海") -> {
                        city = "上海城区"
                    }
                    city.contains("天津") -> {
                        city = "天津城区"
                    }
                    city.contains("重庆") -> {
                        city = "重庆城区"
                    }
                }
                val area = amapLocation.district
                val street = amapLocation.street
                val streetNum = amapLocation.streetNum
                val latitude = amapLocation.latitude
                val longitude = amapLocation.longitude
                locationSubject.onNext(
                    LocationResult(
                        true,
                        province,
                        city,
                        area,
                        street,
                        streetNum,
                        latitude,
                        longitude
                    )
                )
            } else {
                //定位失败
                locationSubject.onNext(LocationResult.initDefault())
            }
        } else {
            // A null callback is treated the same as an error code.
            locationSubject.onNext(LocationResult.initDefault())
        }
    }
}
