/*
 * Hosts an AMap map view for subclasses. onCreate finds the map by the id the subclass gives,
 * hides the zoom buttons, routes marker and map clicks to the activity and calls onMapFinish once
 * the map has loaded. Each successful location event goes to onLocation, and then the camera moves
 * to that point. Markers are built on the main thread: a marker layout is inflated, Glide fills
 * its image with a round picture, and the finished view becomes the marker icon.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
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
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.sellalin.volunteer.R
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Subclasses supply the map view id and the three callbacks, and implement onMarkerClick and
 * onMapClick.
 */
abstract class BaseMapActivity : BaseActivity(), AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    /**
     * Set once in onCreate from the map view; the !! uses below assume it is non-null.
     */
    var aMap: AMap? = null
    var mMapView: MapView? = null
    var mUiSettings: UiSettings? = null
    /**
     * Replaced on every addMarkerToMaps call, so it holds the options of the most recent marker.
     */
    protected var markerOption: MarkerOptions? = null

    abstract fun onMapFinish()
    /**
     * The result is assigned to a MapView field, so this id must point to a MapView in the layout.
     */
    abstract fun getMapId(): Int
    /**
     * Receives each successful location before the camera moves to it.
     */
    abstract fun onLocation(locationResult: LocationResult)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化地图
        mMapView = findViewById(getMapId())
        //此方法必须重写
        mMapView?.onCreate(savedInstanceState)
        // aMap is still null on a fresh instance, so this wiring runs once per activity.
        if (aMap == null) {
            aMap = mMapView?.map
            mUiSettings = aMap?.uiSettings
            //设置去除放大缩小按钮
            mUiSettings?.isZoomControlsEnabled = false
            aMap?.setOnMarkerClickListener(this)
            aMap?.setOnMapClickListener(this)

            aMap?.addOnMapLoadedListener(object : AMap.OnMapLoadedListener {
                override fun onMapLoaded() {
                    onMapFinish()
                }
            })
        }
//        初始化定位
        //开始定位
        LocationHelper.locationEvent
                .toMain()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer {
                    // Events with success false are dropped. AutoDispose ends the subscription
                    // when scopeProvider's scope ends.
                    if (it.success) {
                        onLocation(it)
                        scaleLargeMap(LatLng(it.latitude, it.longitude))
                    }
                })

    }




    /**
     * 设置定位样式
     */
    protected open fun setLocationType() {
        // Alpha 0 in both colours hides the accuracy circle and leaves only the icon.
        val myLocationStyle = MyLocationStyle().apply {
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_gps_point));
            // 设置圆形的边框颜色
            strokeColor(Color.argb(0, 0, 0, 0))
            // 设置圆形的填充颜色
            radiusFillColor(Color.argb(0, 0, 0, 0))
        }
        aMap!!.setMyLocationStyle(myLocationStyle)
        // The style is applied again with the rotate-no-center type, which keeps updating the
        // point without re-centring the camera.
        aMap!!.setMyLocationStyle(
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        )
        aMap!!.isMyLocationEnabled = true
    }

    /**
     * Returns the Marker from addMarker, or null when aMap is null. It runs on the main thread
     * because it inflates views and changes the map.
     */
    suspend fun addMarkerToMaps(
        latLng: LatLng,
        title: String,
        snippet: String,
        isShow: Boolean,
        imgUrl: String
    ) = withContext(Dispatchers.Main) {
        markerOption = MarkerOptions()
        // setMarkerIcon returns once the picture is in the view, so the icon shows it.
        val view = setMarkerIcon(imgUrl)
        // The whole inflated layout, not just its image, becomes the icon bitmap.
        markerOption?.icon(BitmapDescriptorFactory.fromView(view))
        markerOption?.position(latLng)
        // Markers cannot be dragged; isShow decides whether the marker starts visible.
        markerOption?.draggable(false)
        markerOption?.title(title)
        markerOption?.snippet(snippet)
        markerOption?.visible(isShow)
        aMap?.addMarker(markerOption)

    }


    /**
     * isClick picks the click or the normal layout. The result is the layout's root view, with the
     * circle-cropped picture in its img_iv view.
     */
    suspend fun setMarkerIcon(url: String, isClick: Boolean = false) =
        withContext(Dispatchers.Main) {
            val inflate = LayoutInflater.from(this@BaseMapActivity)
                .inflate(
                    if (isClick) {
                        R.layout.view_marker_click
                    } else {
                        R.layout.view_marker_normal
                    }, null
                )
            val view: ImageView = inflate.findViewById(R.id.img_iv)
            // Waits until Glide has set the picture (or given up on it), however long it takes.
            suspendCancellableCoroutine<Unit> { loaded ->
                Glide.with(this@BaseMapActivity).load(url)
                    .apply(RequestOptions.bitmapTransform(CircleCrop())).into(object : DrawableImageViewTarget(view) {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            super.onResourceReady(resource, transition)
                            // isActive stops a second resume, or a resume after the caller was
                            // cancelled.
                            if (loaded.isActive) loaded.resume(Unit)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            // A failed load also resumes, so the caller still gets the layout
                            // without the url's picture.
                            if (loaded.isActive) loaded.resume(Unit)
                        }
                    })
            }
            inflate
        }


    open fun scaleLargeMap(nowLocation: LatLng) {
        // Moves to zoom 15 in a 500 ms animation with no finish callback.
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(nowLocation, 15f), 500, null);
    }


    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView?.onDestroy();
        LocationHelper.destory()
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView?.onResume();
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView?.onPause();
    }

    /**
     * The map view writes its state into the same bundle that onCreate later passes to
     * mMapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView?.onSaveInstanceState(outState);
    }

}
