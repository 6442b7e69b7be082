/*
 * Hosts an AMap MapView for subclasses that give its layout id and react to map load and to a
 * location result. When the view is bound, it creates the map, hides the zoom controls and
 * registers the fragment itself as the marker-click and map-click listener. If LocationHelper
 * already holds a successful location, it passes that to onLocation and zooms the camera to it.
 * Lifecycle callbacks are forwarded to the MapView, and destroy also calls LocationHelper.destory.
 * Markers are built on the main thread from an inflated avatar view, which Glide fills before the
 * view is rendered into an icon.
 */
package com.sellalin.volunteer.ui.volunteer.sign.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.sellalin.volunteer.R
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.mx.draberex.ui.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Subclasses must also implement onMarkerClick and onMapClick, since this class declares both
 * listener interfaces but leaves them abstract.
 */
abstract class BaseMapFragment : BaseFragment(), AMap.OnMarkerClickListener, AMap.OnMapClickListener {
    var mMapView: MapView? = null
    var aMap: AMap? = null
    var mUiSettings: UiSettings? = null

    override fun onBindViewBefore(mRoot: View?, savedInstanceState: Bundle?) {
        super.onBindViewBefore(mRoot, savedInstanceState)
        // If the root is null or has no view with mapId, mMapView stays null and every later call
        // made through it is skipped.
        mMapView = mRoot?.findViewById(mapId)
        mMapView?.onCreate(savedInstanceState)
        // Settings and listeners are attached once for each map: a view created again brings a
        // new MapView, whose map gets them too.
        if (aMap != mMapView?.map) {
            aMap = mMapView?.map
            mUiSettings = aMap?.uiSettings
            mUiSettings?.setZoomControlsEnabled(false)
            mUiSettings?.setLogoBottomMargin(-100)
            aMap?.setOnMarkerClickListener(this)
            aMap?.setOnMapClickListener(this)
            aMap?.addOnMapLoadedListener { onMapFinish() }
        }
        val locationInfo = LocationHelper.getLocationInfo()
        // A null or failed result skips both the callback and the zoom; when it succeeds,
        // onLocation runs before the camera starts moving.
        if (locationInfo?.success == true) {
            onLocation(locationInfo)
            scaleLargeMap(LatLng(locationInfo.latitude, locationInfo.longitude))
        }
    }

    abstract val mapId: Int

    abstract fun onMapFinish()

    abstract fun onLocation(locationResult: LocationResult)


    /**
     *设置定位蓝点样式
     **/
    @SuppressLint("UseCompatLoadingForDrawables")
    protected open fun setLocationType() {
        val myLocationStyle = MyLocationStyle()
        val myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_gps_point)
        myLocationStyle.myLocationIcon(myLocationIcon)//设置小蓝点的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))// 设置圆形的填充颜色
        // aMap!! throws if this runs before binding has found a map.
        aMap!!.setMyLocationStyle(myLocationStyle)
        // The style is set a second time with the rotate-without-centering type, so the dot is
        // shown without moving the camera to it.
        aMap!!.myLocationStyle = myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        aMap!!.isMyLocationEnabled = true
    }

    /**
     * Holds the options of the most recent marker; each call to addMarkerToMaps replaces it.
     */
    protected var markerOption: MarkerOptions? = null
    /**
     * Runs on the main thread because it inflates views and touches the map; it suspends for at
     * least one second and returns the Marker from addMarker, or null when aMap is null.
     */
    suspend fun addMarkerToMaps(latLng: LatLng, title: String, snippet: String, isShow: Boolean, imgUrl: String) = withContext(Dispatchers.Main) {
        markerOption = MarkerOptions()
        val markerView = setMarkerIcon(imgUrl)
        // 等待头像加载后再生成标记图标
        delay(1000)
        markerOption?.icon(BitmapDescriptorFactory.fromView(markerView))
        markerOption?.position(latLng)
        markerOption?.draggable(false)
        markerOption?.title(title)
        markerOption?.snippet(snippet)
        markerOption?.visible(isShow)
        aMap?.addMarker(markerOption)
    }

    @SuppressLint("InflateParams")
    fun setMarkerIcon(url: String, isClick: Boolean = false): View {
        // isClick picks the layout; the view is inflated with no parent, so it is never attached
        // to the hierarchy.
        val markerView = LayoutInflater.from(activity).inflate(if (isClick) R.layout.view_marker_click else R.layout.view_marker_normal, null)
        val img = markerView.findViewById<ImageView>(R.id.img_iv)
        // activity!! throws if the fragment is detached; Glide loads asynchronously, so the image
        // may still be empty when the view is rendered.
        Glide.with(activity!!).load(url).apply(RequestOptions.bitmapTransform(CircleCrop())).into(img)
        return markerView
    }

    /**
     * 放大地图
     * @param nowLocation LatLng
     */
    open fun scaleLargeMap(nowLocation: LatLng) {
        // Moves to zoom level 15 over 500 ms with no completion callback.
        aMap!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(nowLocation, 15f),
            500,
            null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView?.onDestroy()
        LocationHelper.destory()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView?.onSaveInstanceState(outState) //实现地图生命周期管理
    }
}
