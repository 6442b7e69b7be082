/*
 * Shows the volunteer home screen: a list of activities under a header holding two banners, a news
 * line and shortcut icons, with a city label and an unread-notice badge above it. A location
 * reaches load() from LocationHelper's event stream, or as a default when fine location is not
 * granted. load() stores city and province, puts query parameters into the view model and asks it
 * for home data. Each emission of the view model's home stream (banners, a string, an
 * announcement) rebuilds the header, and its notice-count stream drives the badge. All
 * subscriptions are bound to scopeProvider through AutoDispose.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.enum_.MsgType
import com.sellalin.volunteer.ui.banner.BannerBean
import com.sellalin.volunteer.ui.banner.HomeBannerImageLoader
import com.sellalin.volunteer.ui.volunteer.home.adapter.HomeActivityAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.sellalin.volunteer.ui.volunteer.home.model.Announcement
import com.sellalin.volunteer.ui.volunteer.home.model.HomeViewModel
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.sellalin.volunteer.util.autoGenericCode
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.spaceOutDigits
import com.gyf.immersionbar.ImmersionBar
import com.mx.draberex.ext.loadMores
import com.mx.draberex.ext.refreshes
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.RefreshPageData
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import com.permissionx.guolindev.PermissionX
import com.uber.autodispose.AutoDispose
import com.youth.banner.Banner

/**
 * 首页
 */
class HomeFragment : BaseListFragment<ActivityBean, HomeViewModel>() {

    /**
     * One loader instance is shared by both banners of every header this fragment builds.
     */
    private val imageLoader = HomeBannerImageLoader()
    override fun getLayoutId() = R.layout.fragment_home

    override fun getMultiStateReplaceView(): View? = null

    /**
     * Load-more is switched off here. A pull refresh calls onPullRefresh() and then
     * loadHomeData(true, …) with the city and province last stored by load(). Both are still empty
     * strings if no location has arrived yet.
     */
    override fun initRefreshLayout() {
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setEnableOverScrollDrag(false)
        mRefreshLayout.setEnableOverScrollBounce(false)
        mRefreshLayout.refreshes()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                onPullRefresh()
                mViewModel.loadHomeData(true, this.city, this.province)
            }
        mRefreshLayout.loadMores()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.getNextPage()
            }
    }

    /**
     * Asks for the unread count on every resume, so the badge is refreshed each time the fragment
     * comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.loadNoticeNum()
    }

    override fun initView(parentView: View) {
        super.initView(parentView)
        parentView.findViewById<View>(R.id.fakeStatusBar).layoutParams.height =
            ImmersionBar.getStatusBarHeight(requireActivity())
        requireView().findViewById<ImageView>(R.id.seekIv).setOnClickListener {
            startActivity(Intent(activity!!, HomeSeekActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.cityTv).setOnClickListener {
            SelectCityActivity.start(this)
        }
        requireView().findViewById<ImageView>(R.id.msgIv).setOnClickListener {
            startActivity(Intent(activity!!, NoticeActivity::class.java))
        }
        // Only successful location events reach load(); failed ones leave the current city and
        // list untouched.
        LocationHelper.locationEvent.toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (it.success) load(it)
        }
        // Without the permission, the default location is loaded at once. With it, nothing loads
        // here, and the first list waits for locationEvent to emit.
        val permissionGranted = PermissionX.isGranted(requireContext(), ACCESS_FINE_LOCATION)
        if (!permissionGranted) {
            //未授予定位权限,使用默认位置
            load(LocationResult.initDefault())
        }
    }

    /**
     * Hold the last location passed to load(); the pull-refresh handler reuses them.
     */
    private var city = ""
    private var province = ""
    /**
     * Sets the city label, then replaces the query parameters: name, type and district are
     * cleared, and latitude and longitude are sent as strings, e.g. 30.5 becomes "30.5". putParams
     * runs before loadHomeData(false, …).
     */
    fun load(it: LocationResult) {
        requireView().findViewById<TextView>(R.id.cityTv).text = it.city
        mViewModel.putParams(
            Pair("activityName", ""), Pair("activityType", ""), Pair("city", it.city),
            Pair("district", ""), Pair("latitude", it.latitude.toString()),
            Pair("longitude", it.longitude.toString())

        )
        this.city = it.city
        this.province = it.province
        mViewModel.loadHomeData(false, city, province)
    }

    override fun initData() {
        // Badge rule: a count of 3 shows "3", while 0 or any negative value hides the badge.
        mViewModel.observeNotceNum().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                if (it > 0) {
                    setViewVisible(requireView().findViewById<TextView>(R.id.numTv))
                    requireView().findViewById<TextView>(R.id.numTv).text = it.toString()
                } else {
                    setViewGone(requireView().findViewById<TextView>(R.id.numTv))
                }
            }

        // Every emission builds a new header and sets it on the adapter.
        mViewModel.observeHome().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                renderHome(it)
            }
    }

    /**
     * The multi-state and dialog renderers are attached once, when the view model is obtained.
     */
    override fun obtainViewModel(): HomeViewModel {
        return ViewModelProvider(this).get(HomeViewModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<ActivityBean, out BaseViewHolder> {
        return HomeActivityAdapter().apply {
            // The dictionary arrives asynchronously. Rows bound before it arrives are drawn
            // without it, so the whole adapter is redrawn once setDict runs.
            getDict(DictValue.ONEDAY.type, scopeProvider) {
                setDict(it)
                notifyDataSetChanged()
            }

            // Tapping a row opens the event detail screen for that row's id.
            setOnItemClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as ActivityBean
                EventDetailActivity.start(
                    this@HomeFragment.context!!, item.id
                )
            }
        }
    }

    /**
     * The Triple's second value is passed with 7 to autoGenericCode, and the result is formatted
     * by spaceOutDigits for the volunteer count label.
     */
    private fun renderHome(homeBean: Triple<List<BannerBean>, String, Announcement>) {
        requireView().findViewById<TextView>(R.id.volunteerNumTv).text =
            spaceOutDigits(autoGenericCode(homeBean.second, 7))
        //设置列表头
        mAdapter.setHeaderView(initHeader(homeBean))
    }

    /**
     * Inflates a fresh header with no parent on each call. Its listeners capture this homeBean, so
     * they use the data of the emission that built it.
     */
    private fun initHeader(homeBean: Triple<List<BannerBean>, String, Announcement>): View {
        val inflate =
            LayoutInflater.from(requireContext()).inflate(R.layout.header_item_home_activity, null)
        val homeBanner = inflate.findViewById<Banner>(R.id.home_banner)
        val bannerAd = inflate.findViewById<Banner>(R.id.ad_banner)
        val more = inflate.findViewById<RelativeLayout>(R.id.moreLayout)
        val mapIv = inflate.findViewById<ImageView>(R.id.mapIv)
        val orginIv = inflate.findViewById<ImageView>(R.id.findOrganizationIv)
        val noticeIv = inflate.findViewById<ImageView>(R.id.noticeIv)
        val signIv = inflate.findViewById<ImageView>(R.id.orginInIv)
        val msgTextTv = inflate.findViewById<TextView>(R.id.msgTextTv)
        val newsLayout = inflate.findViewById<LinearLayout>(R.id.newsLayout)
        homeBanner.setBannerStyle(1)
        homeBanner.setImageLoader(imageLoader)
        bannerAd.setBannerStyle(1)
        bannerAd.setImageLoader(imageLoader)
        //新闻播报
        if (homeBean.third.title.isNullOrEmpty()) {
            // The news row is hidden when the announcement title is null or empty. Otherwise
            // tapping it opens the notice detail with the announcement id and "2".
            setViewGone(newsLayout)
        } else {
            setViewVisible(newsLayout)
            msgTextTv.text = homeBean.third.title
            newsLayout.setOnClickListener {
                NoticeDetailActivity.start(
                    context!!, homeBean.third.id,
                    "2"
                )
            }
        }

        //banner
        homeBanner.update(homeBean.first.filter { it.position == "1" })
        // Banner entries split by position: "1" goes to the top banner and "2" to the ad banner.
        // Entries with any other position appear in neither.
        bannerAd.update(homeBean.first.filter { it.position == "2" })
        // The "more" row and the map icon both open EventMapActivity.
        more.setOnClickListener {
            startActivity(Intent(activity!!, EventMapActivity::class.java)) //事件地图
        }
        mapIv.setOnClickListener {
            startActivity(Intent(activity!!, EventMapActivity::class.java))
        }
        orginIv.setOnClickListener {
            startActivity(Intent(activity!!, OrginMapActivity::class.java))
        }
        noticeIv.setOnClickListener {
            SystemNoticeActivity.start(context!!, MsgType.EVENTNOT)
        }

        signIv.setOnClickListener {
            startActivity(Intent(activity!!, OrginInActivity::class.java))
        }

        return inflate
    }


    /**
     * Reacts only to an OK result of the city picker that carries data, and a blank city name is
     * ignored. If LocationHelper has no stored location, only the label changes. Otherwise a copy
     * of that location with the new city is pushed to locationSubject.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SelectCityActivity.REQ_SELECT_CITY && resultCode == Activity.RESULT_OK && data != null) {
            val cityName: String? = data.getStringExtra(SelectCityActivity.KEY_SELECT_CITY_NAME)
            val cityId: String? = data.getStringExtra(SelectCityActivity.KEY_SELECT_CITY_PORT)
            if (!cityName.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.cityTv).text = cityName
                LocationHelper.getLocationInfo()?.let {
                    LocationHelper.locationSubject.onNext(it.copy(city = cityName))
                }
            }
        }
    }

    /**
     * The empty-state layout lives in the list header, so nothing happens while no header is set.
     * It is shown only when page 1 comes back empty, and hidden for any other result.
     */
    override fun onListLoadCompleted(data: RefreshPageData<ActivityBean>) {
        super.onListLoadCompleted(data)
        if (data.pageNum == 1 && data.data.isEmpty()) {
            //空
            mAdapter.headerLayout?.findViewById<LinearLayout>(R.id.emptyLayout)
                ?.apply { setViewVisible(this) }
        } else {
            mAdapter.headerLayout?.findViewById<LinearLayout>(R.id.emptyLayout)
                ?.apply { setViewGone(this) }
        }
    }
}
