/*
 * Shows stores as map markers and in a draggable bottom list, and opens a detail overlay for the
 * tapped marker. initView wires the search box, the scroll sheet and the location request, and
 * onLocation fills the full query and loads the first page. initData subscribes to the view
 * model's streams: each shop list replaces the markers and the list adapter, and each detail
 * result shows the overlay. A marker tap swaps icons through lastMarker, stores the store's id and
 * requests its detail. Collecting or uncollecting reuses that id and then reloads the detail, and
 * initData relies on initView having set mViewModel first.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.store

import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.BaseMapActivity
import com.sellalin.volunteer.ui.volunteer.store.adapter.StoreMapAdapter
import com.sellalin.volunteer.ui.volunteer.store.model.MapStoreViewModel
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.sellalin.volunteer.util.PermissionUtil
import com.sellalin.volunteer.widget.MarkerStoreView
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ext.toMain
import com.uber.autodispose.autoDisposable
import com.yinglan.scrolllayout.ScrollLayout

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_storemap.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StoreMapActivity : BaseMapActivity() {

    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: MapStoreViewModel
    var adapter: StoreMapAdapter? = null
    /**
     * Id of the store last picked on the map. The detail reloads and the collect and uncollect
     * calls all use it, so it must be set before getStoreDetail runs.
     */
    var id = ""

    override fun initView() {
        val model = ViewModelProvider(this).get(MapStoreViewModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        mViewModel = model
        backIv.setOnClickListener { finish() }
        // Recentres on the map's own location fix; nothing happens while aMap or its myLocation is
        // null.
        locationIv.setOnClickListener {
            aMap?.apply {
                val position = myLocation
                position?.let {
                    val latLng = LatLng(it.latitude, it.longitude)
                    scaleLargeMap(latLng)
                }
            }

        }
        menuIv.setOnClickListener { finish() }

        // skipInitialValue stops the current text from firing at subscription. The debounce turns
        // quick typing of "abc" into a single request for "abc". Only shopName is replaced, and
        // the other parameters put by onLocation stay as they were.
        seekTv.textChanges()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.ui)
            .autoDisposable(scopeProvider)
            .subscribe {
                mViewModel.putParams("shopName" to it.toString())
                mViewModel.getShopList()
            }

        // The sheet moves between offsets 500 and 880 and starts open. With exit support off, it
        // cannot be dragged out of view.
        mScrollLayout.setMinOffset(500)
        mScrollLayout.setMaxOffset(880)
        mScrollLayout.setExitOffset(0)
        mScrollLayout.setIsSupportExit(false)
        mScrollLayout.setAllowHorizontalScroll(true)
        mScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener)
        mScrollLayout.setToOpen()

        // Coordinates and paging only enter the query in onLocation, after the location request
        // returns a result.
        PermissionUtil.requestLocation(this, {
            LocationHelper.getLocation()
        })
    }

    override fun onMapFinish() {
        setLocationType()
    }

    override fun onLocation(locationResult: LocationResult) {
        // Each new fix resets the query: the search term is cleared, and paging restarts at page
        // "0" with 10 items within distance "50". All values are passed as strings.
        mViewModel.putParams(
            "shopName" to "",
            "activityType" to "",
            "city" to locationResult.city,
            "currentPage" to "0",
            "distance" to "50",
            "district" to "",
            "latitude" to locationResult.latitude.toString(),
            "longitude" to locationResult.longitude.toString(),
            "pageSize" to "10"
        )
        mViewModel.getShopList()

    }


    override fun getLayoutId() = R.layout.activity_storemap
    override fun getMapId() = R.id.map
    override fun getToolbarTitle(): String? = null
    override fun getMultiStateReplaceView(): View? = null
    private val mOnScrollChangedListener: ScrollLayout.OnScrollChangedListener =
        object : ScrollLayout.OnScrollChangedListener {
            override fun onChildScroll(top: Int) {
            }

            override fun onScrollProgressChanged(currentProgress: Float) {
                // Progress 0.4 gives 102, so the alpha becomes 153. Progress above 1 is clamped to
                // 255, giving alpha 0. Negative progress leaves the alpha unchanged.
                if (currentProgress >= 0) {
                    var precent = 255 * currentProgress
                    if (precent > 255) {
                        precent = 255f
                    } else if (precent < 0) {
                        precent = 0f
                    }
                    mScrollLayout.background.alpha = 255 - precent.toInt()
                }
            }

            override fun onScrollFinished(currentStatus: ScrollLayout.Status) {
                if (currentStatus == ScrollLayout.Status.CLOSED) {
                }
            }
        }

    override fun onMarkerClick(marker: Marker): Boolean {
        val myLatLng = aMap?.myLocation?.let { LatLng(it.latitude, it.longitude) }
        // A marker at the user's own location opens no store detail; the click is still consumed.
        // Without a fix of the map's own yet, no marker is at the user's location.
        if (marker.position == myLatLng) {
            return true
        }

        // Tapping the marker that is already selected neither changes icons nor requests the
        // detail again.
        if (lastMarker == marker) {
            return true
        }
        // On the main thread, as markerClose: marker icons come from views, and lastMarker is
        // read and written there only.
        GlobalScope.launch(Dispatchers.Main) {
            // The previously selected marker gets its unselected icon back first. The cast assumes
            // every marker's object is a StoreBean, as initData sets it.
            lastMarker?.let {
                it.setIcon(
                    BitmapDescriptorFactory.fromView(
                        setMarkerIcon(
                            (lastMarker?.`object` as StoreBean).shopLogo,
                            false
                        )
                    )
                )
            }
            marker.`object`?.apply {
                val data = this as StoreBean

                val markerView = setMarkerIcon(data.shopLogo, true)
                marker.setIcon(
                    BitmapDescriptorFactory.fromView(
                        markerView
                    )
                )
                lastMarker = marker
                // Stored before the detail request, so the collect callbacks in initData act on
                // this store.
                this@StoreMapActivity.id = data.id
                mViewModel.getStoreDetail(id, true)

            }

        }.start()
        return true
    }

    override fun onMapClick(latLng: LatLng?) {
        // Tapping empty map space drops the current selection and closes the overlay.
        markerClose()

    }


    override fun initData() {
        mViewModel.observeShopList()
            .toMain()
            .autoDisposable(scopeProvider)
            .subscribe {
                // The markers of the previous list, placed or still being placed, give way to this list's.
                markerJobs.forEach { it.cancel() }
                aMap?.clear(true)
                // Each store gets its own coroutine on GlobalScope's default dispatcher. The jobs
                // are kept so that the next list can cancel the ones still running. Setting the
                // marker's object to the store lets onMarkerClick cast it back.
                markerJobs = it.map {
                    GlobalScope.launch {
                        val marker = addMarkerToMaps(
                            LatLng(it.latitude, it.longitude),
                            "",
                            "",
                            true,
                            it.shopLogo
                        )
                        marker?.`object` = it
                    }.apply { start() }
                }


                // The adapter is rebuilt for every list. Tapping a row opens the store's detail
                // screen by that row's id, not by the map selection.
                adapter = StoreMapAdapter(this, it)
                adapter?.also {
                    listview.adapter = it
                    listview.setOnItemClickListener { parent, view, position, id ->
                        StoreDetailActivity.start(this, adapter!!.getItem(position).id)
                    }
                }
            }

        mViewModel.observeStoreDetail().toMain()
            .autoDisposable(scopeProvider)
            .subscribe {
            // The pair carries the detail in first and a second value passed on unchanged. In
            // collectClick, "1" routes to cancelCollect and any other value to collect, both with
            // the current id.
            MarkerStoreView.showView(this, view_mapview, it.first,
                    closeClick = {
                        markerClose()
                    },
                    collectClick = {
                        if (it == "1") {
                            mViewModel.cancelCollect(id)
                        } else {
                            mViewModel.collect(id)
                        }

                    }
                    ,it.second
                )
        }
        //取消收藏
        mViewModel.observeStoreCancleCollect().toMain().autoDisposable(scopeProvider).subscribe {
            // Only a result of 1 counts as success, and it reloads the detail so the overlay shows
            // the new collect state. Null or any other value shows a failure toast.
            if (it != null && it == 1) {
                mViewModel.getStoreDetail(id, false)
            }else{
                showToast("取消收藏失败")
            }

        }
        //收藏
        mViewModel.observeStoreCollect().toMain().autoDisposable(scopeProvider).subscribe {
            // Same rule as for uncollecting: 1 reloads the detail, and anything else shows a
            // failure toast.
            if (it != null && it == 1) {
                mViewModel.getStoreDetail(id, false)
            } else{
                showToast("收藏失败")
            }

        }

    }

    /**
     * Restores the selected marker's plain icon, clears the selection and hides the overlay. This
     * runs on the main thread, like the icon swap in onMarkerClick.
     */
    fun markerClose() {
        GlobalScope.launch(Dispatchers.Main) {
            lastMarker?.let {
                it.setIcon(
                    BitmapDescriptorFactory.fromView(
                        setMarkerIcon(
                            (lastMarker?.`object` as StoreBean).shopLogo,
                            false
                        )
                    )
                )
            }
            lastMarker = null
            MarkerStoreView.hideView()
        }.start()
    }


    /**
     * The one highlighted marker, or null when nothing is selected.
     */
    private var lastMarker: Marker? = null
    /**
     * Jobs placing the current list's markers; the next emitted list cancels them.
     */
    private var markerJobs = listOf<Job>()


    override fun onRelease() {
        super.onRelease()
        // Runs after the base class's release, handing location resources back to LocationHelper.
        LocationHelper.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        // LocationHelper is destroyed only after the base class has finished its own teardown.
        LocationHelper.destory()
    }
}
