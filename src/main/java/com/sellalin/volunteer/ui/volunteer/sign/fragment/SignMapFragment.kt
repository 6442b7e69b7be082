/*
 * A map screen for checking in to volunteer activities. On resume it passes the cached location's
 * city and coordinates to the view model and asks for one matching activity. Each event the view
 * model emits then decides whether the sign panel or the no-activity panel shows, and what the
 * sign button does. Sign-out results arrive on a second stream, which hides both panels and asks
 * for a match again. initView must run before onResume and initData, because both use
 * mapViewModel.
 */
package com.sellalin.volunteer.ui.volunteer.sign.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.EventMapActivity
import com.sellalin.volunteer.ui.volunteer.sign.SignCodeActivity
import com.sellalin.volunteer.ui.volunteer.sign.SignFaceActivity
import com.sellalin.volunteer.ui.volunteer.sign.SignSelectActivity
import com.sellalin.volunteer.ui.volunteer.sign.model.SignMapViewModel
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.sellalin.volunteer.util.showTipDialog
import com.gyf.immersionbar.ImmersionBar
import com.mx.draberex.ext.toMain
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import com.uber.autodispose.AutoDispose

/** 签到地图模式
 */
class SignMapFragment : BaseMapFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_signmap

    override val mapId: Int = R.id.map

    override fun getMultiStateReplaceView(): View? = null

    /**
     * Location updates are ignored here, so the activity request only uses the location read in
     * onResume.
     */
    override fun onLocation(locationResult: LocationResult) {
    }

    override fun onMapClick(latLng: LatLng) {
    }

    override fun onMapFinish() {
        setLocationType()
    }

    /**
     * Returning true marks every marker click as handled, so the map's default marker behaviour
     * does not run.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return true
    }

    /**
     * This is assigned in initView. Any use before that, such as in onResume or a click handler,
     * would throw because the property is lateinit.
     */
    private lateinit var mapViewModel: SignMapViewModel

    override fun initView(parentView: View) {
        // ViewModelProvider(this) scopes the view model to this fragment, so the observers and the
        // requests share one instance.
        val model = ViewModelProvider(this).get(SignMapViewModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        mapViewModel = model
        val fakeStatusBar = parentView.findViewById<View>(R.id.fakeStatusBar)
        val lp = fakeStatusBar.layoutParams
        // The placeholder view above the content is given the status bar's height.
        lp.height = ImmersionBar.getStatusBarHeight(requireActivity())

        requireView().apply {
            //切换活动
            findViewById<TextView>(R.id.findEventIv).setOnClickListener {
                startActivity(Intent(activity!!, EventMapActivity::class.java))
            }
            //暂无匹配活动
            findViewById<LinearLayout>(R.id.noEventLayout).setOnClickListener {
            }
            //定位
            findViewById<ImageView>(R.id.locationIv).setOnClickListener {
                // myLocation is null until the map has a fix, and then the tap does nothing.
                aMap?.myLocation?.apply {
                    scaleLargeMap(LatLng(latitude, longitude))
                }
            }
            //刷新
            findViewById<ImageView>(R.id.refreshIv).setOnClickListener {
                // A manual refresh passes true, while onResume passes false.
                mapViewModel.getOneMatchActivity(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If no location info is cached, no parameters are set and no activity is requested on
        // resume.
        LocationHelper.getLocationInfo()?.apply {
            mapViewModel.apply {
                putParams(
                    "city" to city,
                    "latitude" to latitude.toString(),
                    "longitude" to longitude.toString()
                )
                getOneMatchActivity(false)
            }
        }
    }

    override fun initData() {
        mapViewModel.observeEvent().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { event ->
                val root = requireView()
                // A null or empty applyStatus means no matching activity, so only the no-activity
                // panel is shown.
                if (event.applyStatus.isNullOrEmpty()) {
                    root.findViewById<LinearLayout>(R.id.signLayout).setViewGone()
                    root.findViewById<LinearLayout>(R.id.noEventLayout).setViewVisible()
                } else {
                    root.findViewById<LinearLayout>(R.id.signLayout).setViewVisible()
                    root.findViewById<LinearLayout>(R.id.noEventLayout).setViewGone()
                    root.findViewById<TextView>(R.id.eventNameTv).text = event.activityName
                    root.findViewById<TextView>(R.id.timeTv).text = "签到时间：" + event.startTime
                    val signIv = root.findViewById<TextView>(R.id.signIv)
                    // "1" gives a sign-in button and "3" a sign-out button. Any other status
                    // disables the button and labels it as unknown.
                    when (event.applyStatus) {
                        //签到
                        "1" -> {
                            signIv.text = "签到"
                            signIv.isEnabled = true
                            // The listener is replaced on each event, so it always holds the
                            // latest event's id, name and start time.
                            signIv.setOnClickListener {
                                // signType picks the face, code or select sign-in screen. Any
                                // other value makes the click do nothing.
                                when (event.signType) {
                                    "1" -> SignFaceActivity.start(
                                        context!!, event.activityId, event.activityName, event.startTime
                                    )
                                    "2" -> SignCodeActivity.start(
                                        context!!, event.activityId, event.activityName, event.startTime
                                    )
                                    "3" -> SignSelectActivity.start(
                                        context!!, event.activityId, event.activityName, event.startTime
                                    )
                                }
                            }
                        }
                        //签退
                        "3" -> {
                            signIv.text = "签退"
                            signIv.isEnabled = true
                            signIv.setOnClickListener {
                                // signOut runs only through the dialog's okEvent callback, after
                                // the user confirms.
                                showTipDialog("确定签退吗", okEvent = {
                                    mapViewModel.signOut(event.activityId)
                                })
                            }
                        }
                        else -> {
                            signIv.text = "未知"
                            signIv.isEnabled = false
                        }
                    }
                }
            }

        mapViewModel.observeSignOut().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                val root = requireView()
                root.findViewById<LinearLayout>(R.id.signLayout).setViewGone()
                // Both panels stay hidden until the following request emits a new event, which
                // then shows one of them.
                root.findViewById<LinearLayout>(R.id.noEventLayout).setViewGone()
                mapViewModel.getOneMatchActivity(true)
            }
    }

}
