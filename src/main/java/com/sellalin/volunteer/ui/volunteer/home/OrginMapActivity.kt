/*
 * Shows organizations as markers on a map, with a draggable list panel below it and a detail panel
 * for the tapped marker. Once location permission is granted, LocationHelper produces a fix.
 * onLocation then loads the first page of organizations around it, and initData's subscription
 * turns each result into a marker that carries its OrginBean. Tapping a marker highlights it,
 * stores its id in orginId and fetches its details, which MarkerOrginView shows. That panel's
 * collect toggle goes through the view model, and each successful reply refetches the details.
 * lastMarker and orginId hold the shared selection, and markerClose clears the highlight and the
 * panel.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.home.adapter.OrginMapAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.MapOrginViewModel
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.sellalin.volunteer.util.PermissionUtil
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.widget.MarkerOrginView
import com.mx.draberex.ext.toMain
import com.uber.autodispose.AutoDispose
import com.yinglan.scrolllayout.ScrollLayout
import kotlinx.android.synthetic.main.activity_orginmap.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class OrginMapActivity : BaseMapActivity() {

    var adapter: OrginMapAdapter? = null

    var dictList: List<DictBean> = listOf()

    override fun getMapId() = R.id.map

    override fun getLayoutId() = R.layout.activity_orginmap

    override fun getToolbarTitle(): String? = null

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        // The lateinit mViewModel is assigned here, and any read of it before this line throws.
        mViewModel = ViewModelProvider(this).get(MapOrginViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)

        backIv.setOnClickListener { finish() }
        locationIv.setOnClickListener {
            // myLocation stays null until the map has a fix, so before then the button does
            // nothing.
            if (aMap != null && aMap!!.myLocation != null) {
                scaleLargeMap(LatLng(aMap!!.myLocation.latitude, aMap!!.myLocation.longitude))
            }
        }
        // Both seekTv and menuIv swap this screen for the list screen, and finish() keeps the two
        // from stacking.
        seekTv.setOnClickListener {
            startActivity<OrginListActivity>()
            finish()
        }
        menuIv.setOnClickListener {
            startActivity<OrginListActivity>()
            finish()
        }

        // Exit is turned off, so the panel moves only between its min and max offsets, and it
        // starts open.
        mScrollLayout.setMinOffset(500)
        mScrollLayout.setMaxOffset(800)
        mScrollLayout.setExitOffset(0)
        mScrollLayout.setIsSupportExit(false)
        mScrollLayout.setAllowHorizontalScroll(true)
        mScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener)
        mScrollLayout.setToOpen()

        PermissionUtil.requestLocation(this, {
            LocationHelper.getLocation()
        })
    }

    private val mOnScrollChangedListener = object : ScrollLayout.OnScrollChangedListener {

        override fun onScrollProgressChanged(currentProgress: Float) {
            if (currentProgress >= 0) {
                // The background fades as progress rises: 0 gives alpha 255, 0.5 gives 255 - 127 =
                // 128, and anything at or above 1 is clamped to 0.
                val precent = 255 * currentProgress
                if (precent > 255) {
                    mScrollLayout.background.alpha = 255 - 255
                } else if (precent < 0) {
                    mScrollLayout.background.alpha = 255 - 0
                } else {
                    mScrollLayout.background.alpha = 255 - precent.toInt()
                }
            }
        }

        override fun onScrollFinished(currentStatus: ScrollLayout.Status) {
            if (currentStatus == ScrollLayout.Status.EXIT) {

            } else {
                when (currentStatus) {
                    ScrollLayout.Status.CLOSED -> {
                    }
                    else -> {
                    }
                }
            }
        }

        override fun onChildScroll(top: Int) {

        }
    }

    override fun onMapFinish() {
        setLocationType()
    }

    override fun onLocation(locationResult: LocationResult) {
        // Each fix resets the query to page 0 with ten items, centered on the fix, with empty
        // name, type and district filters, and then reloads the list.
        mViewModel.putParams("city" to locationResult.city,
            "district" to "",
            "latitude" to locationResult.latitude.toString(),
            "longitude" to locationResult.longitude.toString(),
            "orgName" to "",
            "orgType" to "",
            "currentPage" to "0",
            "pageSize" to "10"
        )
        mViewModel.getOrginList()
    }

    /**
     * This is the id of the organization whose details are shown; collect, cancel and their
     * refetches all use it.
     */
    var orginId = ""

    /**
     * This is the currently highlighted marker, or null when none is selected.
     */
    private var lastMarker: Marker? = null
    override fun onMarkerClick(marker: Marker): Boolean {

        // A tap on the user's own location marker is consumed without selecting anything; without
        // a fix of its own the map has no such marker.
        if (aMap!!.myLocation != null && marker.position == LatLng(aMap!!.myLocation.latitude, aMap!!.myLocation.longitude)) {
            return true
        }

        // Tapping the selected marker again changes nothing and fetches nothing.
        if (lastMarker == marker) {
            return true
        }

        // The previous marker's icon is restored before the new one is highlighted, so only one
        // marker is ever drawn as selected. On the main thread: the icons are views drawn into the
        // markers.
        GlobalScope.launch(Dispatchers.Main) {
            // restore the previously selected marker to its normal icon
            if (lastMarker != null) {
                (lastMarker!!.`object` as OrginBean).run {
                    lastMarker?.setIcon(
                        BitmapDescriptorFactory.fromView(
                            setMarkerIcon(
                                orgLogo,
                                false
                            )
                        )
                    )
                }
            }

            // A marker without a bean only loses the old highlight, and lastMarker still points at
            // the old marker. Markers get their bean after being added in initData, so an early
            // tap can land here.
            if (marker.`object` == null)
                return@launch

            (marker.`object` as OrginBean).run {
                marker.setIcon(BitmapDescriptorFactory.fromView(setMarkerIcon(orgLogo, true)))
                lastMarker = marker
                orginId = id
                // The last flag is true for a fresh selection and false for the refetches after
                // collect toggles, and it returns as the second half of the pair passed to
                // showView. If there is no location info, the coordinates are sent as the text
                // "null".
                mViewModel.getOrginInfo(
                    orginId,
                    "${LocationHelper.getLocationInfo()?.latitude}",
                    "${LocationHelper.getLocationInfo()?.longitude}",
                    true
                )
            }

        }.start()

        // Every path returns true, so every tap is consumed here.
        return true
    }

    override fun onMapClick(latLng: LatLng) {
        markerClose()
    }

    override fun initData() {

        // Each emitted list adds one marker per bean from a background coroutine, and the bean is
        // attached only after addMarkerToMaps returns.
        mViewModel.observeOrginList().toMain()
            .`as`(AutoDispose.autoDisposable<List<OrginBean>>(scopeProvider)).subscribe { list ->
                list.forEach { bean ->
                    GlobalScope.launch {
                        val marker = addMarkerToMaps(
                            LatLng(bean.latitude, bean.longitude),
                            "",
                            "",
                            true,
                            bean.orgLogo
                        )
                        marker?.`object` = bean
                    }.start()
                }

                // The list adapter waits for the dictionary. dictList is kept in a field because
                // the detail panel needs it too.
                getDict(DictValue.TWODAY.type, scopeProvider) {

                    dictList = it

                    adapter = OrginMapAdapter(this, list, dictList)

                    listview.adapter = adapter

                    listview.setOnItemClickListener { parent, view, position, id ->

                        val item = adapter!!.getItem(position)

                        // A list row opens the detail screen directly, without selecting a marker
                        // on the map.
                        OrganDetailActivity.start(this@OrginMapActivity, item.id)
                    }

                }

            }


        mViewModel.observeOrginInfo().toMain()
            .`as`(AutoDispose.autoDisposable<Pair<OrginBean, Boolean>>(scopeProvider)).subscribe {

                // The first callback closes the panel. The second receives a string: "1" means the
                // organization is already collected, so it cancels; any other value collects. Both
                // act on the orginId stored at the last marker tap.
                MarkerOrginView.showView(
                    this,
                    view_mapview,
                    it.first,
                    dictList,
                    {
                        markerClose()
                    },
                    {
                        if (it == "1") {
                            mViewModel.cancelCollect(orginId)
                        } else {
                            mViewModel.collect(orginId)
                        }
                    },
                    it.second
                )

            }

        mViewModel.observeCollect().toMain().`as`(AutoDispose.autoDisposable<Int>(scopeProvider))
            .subscribe {
                // A reply of 1 means success, and the details are refetched with false so the
                // panel shows the new state. Any other reply shows a failure toast.
                if (it != null && it == 1) {
                    mViewModel.getOrginInfo(
                        orginId,
                        "${LocationHelper.getLocationInfo()?.latitude}",
                        "${LocationHelper.getLocationInfo()?.longitude}",
                        false
                    )
                } else {
                    showToast("收藏失败")
                }
            }

        // This mirrors the collect handling: success refetches the details, and anything else
        // shows a failure toast.
        mViewModel.observeCancleCollect().toMain().`as`(AutoDispose.autoDisposable<Int>(scopeProvider))
            .subscribe {
                if (it != null && it == 1) {
                    mViewModel.getOrginInfo(
                        orginId,
                        "${LocationHelper.getLocationInfo()?.latitude}",
                        "${LocationHelper.getLocationInfo()?.longitude}",
                        false
                    )
                } else {
                    showToast("取消收藏失败")
                }
            }

    }

    lateinit var mViewModel: MapOrginViewModel

    /**
     * Restores the highlighted marker's normal icon, clears lastMarker and hides the panel. Map
     * taps and the panel's close callback both call it, and orginId is left unchanged.
     */
    fun markerClose() {
        // On the main thread: the panel's slide-out animation and hiding touch views.
        GlobalScope.launch(Dispatchers.Main) {
            if (lastMarker != null) {
                (lastMarker?.`object` as OrginBean).let {
                    lastMarker?.setIcon(
                        BitmapDescriptorFactory.fromView(
                            setMarkerIcon(
                                it.orgLogo,
                                false
                            )
                        )
                    )
                }
            }
            lastMarker = null
            MarkerOrginView.hideView()
        }.start()
    }

    override fun onRelease() {
        super.onRelease()
        LocationHelper.release()
    }

    /**
     * LocationHelper is released in onRelease and destroyed here, each time after the base class's
     * own handling.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocationHelper.destory()
    }

}
