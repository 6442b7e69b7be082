/*
 * Shows nearby volunteer events as map markers, with a sliding list panel over the map. Once
 * location permission is granted, the location fix reaches onLocation, which fills the view
 * model's query and requests events. The subscriptions in initData then add one marker per event
 * and fill the list. Tapping a marker highlights it, records it in lastMarker and id, and requests
 * its detail for MarkerEventView. Collect and cancel results refetch that same id. mViewModel is
 * lateinit and set in initView, so initData and onLocation depend on initView having run first.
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
import com.sellalin.volunteer.ui.volunteer.home.adapter.EventMapAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.sellalin.volunteer.ui.volunteer.home.model.MapEventViewModel
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.sellalin.volunteer.util.PermissionUtil
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.widget.MarkerEventView
import com.mx.draberex.ext.toMain
import com.uber.autodispose.AutoDispose
import com.yinglan.scrolllayout.ScrollLayout
import kotlinx.android.synthetic.main.activity_eventmap.*
import org.jetbrains.anko.startActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EventMapActivity : BaseMapActivity() {

    /**
     * Dictionary entries for the list adapter and the detail view. This stays empty until the
     * first getDict call returns, so a detail shown before then receives an empty list.
     */
    var dictList = listOf<DictBean>()
    /**
     * The highlighted marker, or null when none is selected. Its object is cast to ActivityBean
     * whenever its normal icon is restored.
     */
    private var lastMarker: Marker? = null
    /**
     * The selected event's id, kept so the collect, cancel and detail refetch calls all target the
     * same event.
     */
    var id: String = ""
    var adapter: EventMapAdapter? = null
    private lateinit var mViewModel : MapEventViewModel

    override fun getToolbarTitle(): String? = null

    override fun getLayoutId(): Int = R.layout.activity_eventmap

    override fun getMapId(): Int  = R.id.map

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        // The view model is scoped to this activity. Its loading and dialog state are wired to the
        // base class before it is stored.
        val model = ViewModelProvider(this).get(MapEventViewModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        mViewModel = model
        //标题栏
        backIv.setOnClickListener {
            finish()
        }
        //定位图标
        locationIv.setOnClickListener {
            aMap?.myLocation?.let {
                scaleLargeMap(LatLng(it.latitude, it.longitude))
            }
        }
        //搜索
        seekTv.setOnClickListener {
            startActivity<EventListActivity>()
            // Both search and menu open the event list and finish this screen, so pressing back
            // there does not return to the map.
            finish()
        }
        //活动列表
        menuIv.setOnClickListener {
            startActivity<EventListActivity>()
            finish()
        }

        mScrollLayout.setMinOffset(500)
        mScrollLayout.setMaxOffset(800)
        // Exit is turned off, so the panel can only move between its open and closed offsets. It
        // starts open.
        mScrollLayout.setExitOffset(0)
        mScrollLayout.setIsSupportExit(false)
        mScrollLayout.isAllowHorizontalScroll = true
        mScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener)
        mScrollLayout.setToOpen()
        //申请定位权限
        PermissionUtil.requestLocation(this, {
            //初始化定位
            LocationHelper.getLocation()
        })

    }

    override fun onMapFinish() {
        //定位模式
        setLocationType()
    }

    override fun onLocation(locationResult: LocationResult) {
        // The query is page 0 of size 10 within distance 50 of the fix, with name, type and
        // district left blank.
        mViewModel.putParams(
                "activityName" to "","activityType" to "",
                "city" to locationResult.city,"currentPage" to "0","distance" to "50",
                "district" to "","latitude" to locationResult.latitude.toString(),"longitude" to locationResult.longitude.toString(),
                "pageSize" to "10")
        mViewModel.getEventList()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // The marker at the user's own location is not an event and is ignored; without a fix of
        // its own the map has no such marker.
        if (aMap!!.myLocation != null && marker.position == LatLng(aMap!!.myLocation.latitude, aMap!!.myLocation.longitude)) {
            return true
        }
        // A second tap on the already highlighted marker is consumed without refetching its
        // detail.
        if (lastMarker == marker) {
            return true
        }
        // On the main thread: the icons are views drawn into the markers.
        GlobalScope.launch(Dispatchers.Main) {
            // The previous marker's normal icon is restored before the new one is highlighted.
            lastMarker?.let {
                val lastBean = lastMarker?.`object` as ActivityBean
                it.setIcon(BitmapDescriptorFactory.fromView(setMarkerIcon(lastBean.logo, false)))
            }
            // A marker with no attached event is ignored. Its old icon has already been reset
            // here, but lastMarker still refers to it.
            marker.`object` ?: return@launch
            val bean = marker.`object` as ActivityBean
            marker.setIcon(BitmapDescriptorFactory.fromView(setMarkerIcon(bean.logo, true)))
            lastMarker = marker
            id = bean.id
            // The final argument is true here, while the refetches after collect or cancel pass
            // false.
            mViewModel.getEventDetail(id, "${LocationHelper.getLocationInfo()?.latitude}", "${LocationHelper.getLocationInfo()?.longitude}",true)
        }.start()
        return true
    }

    override fun onMapClick(latLng: LatLng?) {
        markerClose()
    }

    override fun initData() {
        //活动列表
        mViewModel.observeEventList().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { list ->
            list.forEach {value ->
                GlobalScope.launch {
                    // Each event's bean is stored on its marker as object, so onMarkerClick can
                    // recover the event from a tap.
                    val marker = addMarkerToMaps(LatLng(value.latitude, value.longitude), "", "", true, value.logo)
                    marker?.run {
                        `object`  = value
                    }
                }.start()
            }
            // The adapter is rebuilt only after the dictionary arrives. Each list emission fetches
            // the dictionary again and replaces the adapter.
            getDict(DictValue.THREEDAY.type, scopeProvider) {
                dictList = it
                adapter =
                    EventMapAdapter(this@EventMapActivity, list, dictList)
                listview.adapter = adapter
                listview.setOnItemClickListener { _, _, position, _ ->
                    EventDetailActivity.start(this, adapter!!.getItem(position).id)
                }
            }

        }
        //活动详情回调
        mViewModel.observeEventDetail().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            // The pair's first value goes to the view as the detail. The view's close callback
            // runs markerClose, and its collect callback receives the current state.
            MarkerEventView.showView(
                this, view_mapview, it.first, dictList,{ markerClose() },
                {
                    //收藏或者取消收藏 1已经收藏
                    if (it== "1") {
                        //取消收藏
                        mViewModel.cancelCollect(id)
                    } else {
                        //收藏
                        mViewModel.collect(id)
                    }
                }, it.second
            )
        }
        //收藏
        mViewModel.observeEventCollect().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            // A result of 1 counts as success, and the detail is fetched again so the panel shows
            // the new collect state.
            if(it==1){
                mViewModel.getEventDetail(id, "${LocationHelper.getLocationInfo()?.latitude}", "${LocationHelper.getLocationInfo()?.longitude}",false)
            }else{
                showToast("收藏失败")
            }
        }
        //取消收藏
        mViewModel.observeEventCancleCollect().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if(it==1){
                mViewModel.getEventDetail(id, "${LocationHelper.getLocationInfo()?.latitude}", "${LocationHelper.getLocationInfo()?.longitude}",false)
            }else{
                showToast("取消收藏失败")
            }
        }
    }



    private val mOnScrollChangedListener = object : ScrollLayout.OnScrollChangedListener{

        override fun onScrollProgressChanged(currentProgress: Float) {
            // Negative progress is skipped. For example, 0.4 gives 102 and an alpha of 153, while
            // progress of 1 or more clamps to 255 and an alpha of 0.
            if (currentProgress >= 0) {
                var precent = 255 * currentProgress
                if (precent > 255) {
                    precent = 255f
                } else if (precent < 0) {
                    precent = 0f
                }
                // fade the panel background as it is dragged open
                mScrollLayout.background.alpha = 255 - precent.toInt()
            }
        }

        override fun onScrollFinished(currentStatus: ScrollLayout.Status) {
            if (currentStatus == ScrollLayout.Status.EXIT) {
            } else {
                if (currentStatus == ScrollLayout.Status.CLOSED) {
                }
            }
        }

        override fun onChildScroll(top: Int) {
        }
    }

    /**
     * This runs on map taps and from the detail view's close button. Clearing lastMarker lets the
     * same marker be opened again by its next tap.
     */
    fun markerClose(){
        // On the main thread: the panel's slide-out animation and hiding touch views.
        GlobalScope.launch(Dispatchers.Main) {
            lastMarker?.let {
                val lastBean = lastMarker?.`object` as ActivityBean
                it.setIcon(BitmapDescriptorFactory.fromView(setMarkerIcon(lastBean.logo, false)))
            }
            lastMarker = null
            MarkerEventView.hideView()
        }.start()
    }

    override fun onRelease() {
        super.onRelease()
        // Location resources are released along with the map's own release step.
        LocationHelper.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationHelper.destory()
    }


}
