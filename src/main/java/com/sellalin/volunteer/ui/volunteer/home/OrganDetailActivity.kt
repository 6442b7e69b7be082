/*
 * Shows one organization's detail screen: the id given to start is used to ask the view model for
 * the organization, and each OrginBean it emits redraws the header, statistics, collect icon and
 * join button. Drawing the info also requests the organization's activity list, which fills the
 * recycler. Collect, cancel-collect and join results arrive on their own streams; a result of 1
 * reloads the info with the first argument true, and any other value shows a failure toast. Every
 * subscription goes through toMain and is bound to scopeProvider through AutoDispose.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.content.Context
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.IntentUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.adapter.OrginDetailAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.ui.volunteer.home.model.OrginDetailViewModel
import com.sellalin.volunteer.ui.volunteer.home.model.ReqOrginEvent
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.dialog.ShareOrginDialog
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.list.SimpleDividerItemDecoration
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_organdetail.*

import org.jetbrains.anko.startActivity

class OrganDetailActivity : BaseActivity() {
    private lateinit var mViewModel: OrginDetailViewModel
    /**
     * Only a cached location whose success flag is set overrides these 0.0 defaults; otherwise the
     * zeros are sent in the activity-list request.
     */
    private var lat = 0.0
    private var lon = 0.0
    /**
     * One adapter instance is kept for the screen, so each list emission replaces its contents
     * through setList instead of creating a new adapter.
     */
    val adapter = OrginDetailAdapter()
    override fun initView() {
        mViewModel = ViewModelProvider(this).get(OrginDetailViewModel::class.java)
            .apply {
                renderMultiState(this)
                renderDialogState(this)
            }
        // The id is read from the "id" extra that start puts in, and it is passed unchanged to
        // every info reload below.
        val orginId = intent.getStringExtra("id")
        mViewModel.getOrginInfo(false, orginId)
        mViewModel.observeOrginInfo().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { orginBean ->
                    initInfo(orginBean)
                }
        LocationHelper.locationInfo?.takeIf { it.success }?.let {
            lat = it.latitude
            lon = it.longitude
        }
        mViewModel.observeOrginEventList().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { list ->
                    comeEventRecycle.apply {
                        // This block runs on every list emission, so the layout manager and
                        // adapter are set again each time.
                        layoutManager = LinearLayoutManager(this@OrganDetailActivity)
                        // The list is reloaded on every info refresh; add the divider only once
                        if (itemDecorationCount == 0) {
                            addItemDecoration(
                                    SimpleDividerItemDecoration(this@OrganDetailActivity, LinearLayoutManager.VERTICAL, true).apply {
                                        drawable = R.drawable.recycleview_divider.drawable()!!
                                    })
                        }
                        adapter = this@OrganDetailActivity.adapter
                    }.also { adapter.setList(list) }
                            .also {
                                // The listener is set again on each emission; the tapped position
                                // is looked up in the adapter's current list, and that item's id
                                // opens EventDetailActivity.
                                adapter.setOnItemClickListener { _, _, position ->
                                    val activityBean = adapter.getItem(position)
                                    EventDetailActivity.start(this@OrganDetailActivity,activityBean.id)
                                }
                            }
                }
        mViewModel.observeEventCollect().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // A result of 1 counts as success, and the info is reloaded so the collect
                    // icon and its click action follow the new state.
                    if (it != 1) showToast("收藏失败") else mViewModel.getOrginInfo(true, orginId)
                }
        mViewModel.observeEventCancleCollect().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    if (it != 1) showToast("取消收藏失败") else mViewModel.getOrginInfo(true, orginId)

                }
        mViewModel.observeEventJoin().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    if (it != 1) showToast("加入组织失败") else {
                        // After a successful join the info is reloaded so the button text and
                        // enabled state reflect the new join and apply values.
                        showToast("申请成功")
                        mViewModel.getOrginInfo(true, orginId)
                    }
                }
    }

    /**
     * Runs on every info emission, so it binds all click listeners again and requests the activity
     * list again; the listeners capture this orginBean, so each tap acts on the latest loaded
     * state.
     */
    private fun initInfo(orginBean: OrginBean) {
        Glide.with(this).load(orginBean.orgLogo).error(R.drawable.img_placeholder_square)
                .placeholder(R.drawable.img_placeholder_square).into(topIv)
        backIv.setOnClickListener {
            finish()
        }
        nameTv.text = orginBean.orgName
        // The type label is the dictLabel of the entry whose dictValue equals orgType; if no entry
        // matches, typeTv keeps its previous text.
        getDict(DictValue.TWODAY.type, scopeProvider) { list ->
            list.forEach { dictBean ->
                if (dictBean.dictValue == orginBean.orgType) {
                    typeTv.text = dictBean.dictLabel
                }
            }
        }

        eventNextTv.text = orginBean.serviceTime
        eventTimeTv.text = orginBean.activityNum
        eventIntegralTv.text = orginBean.peopleNum
        introduceTv.text = orginBean.orgDesc
        // When collect is "1" the icon is highlighted and a tap cancels the collection; any other
        // value, null included, shows the plain icon and a tap collects.
        collectIv.setImageResource(if (orginBean.collect == "1") R.drawable.ic_home_eventdetail_collect_light else R.drawable.ic_home_eventdetail_collect)
        // The coordinates are sent as strings, so the 0.0 defaults become "0.0".
        mViewModel.getOrgActivityHistory(ReqOrginEvent("0", lat.toString(), lon.toString(), orginBean.id, "10"))
        collectIv.setOnClickListener {
            if (orginBean.collect == "1") mViewModel.cancelCollect(orginBean.id) else mViewModel.collect(orginBean.id)
        }
        phoneTv.setOnClickListener {
            startActivity(IntentUtils.getDialIntent(orginBean.contactPhone))
        }
        // A join value of "1" reads as joined and "0" as apply to join; any other value, null
        // included, reads as awaiting review.
        applyBtn.text =  if (orginBean.join == "1") "已加入" else if (orginBean.join == "0") "申请加入" else "待审核"
        // The button stays enabled for any apply value other than "0", null included.
        applyBtn.isEnabled = orginBean.apply != "0"
        applyBtn.setOnClickListener {
            mViewModel.applyJoinOrg(orginBean.id)
        }
        shareIv.setOnClickListener {
            // The dictionary is fetched again on each tap, and one dialog opens for each entry
            // matching orgType, so no match opens none.
            getDict(DictValue.TWODAY.type, scopeProvider) { list ->
                list.forEach { dictBean ->
                    if (dictBean.dictValue == orginBean.orgType) {
                        ShareOrginDialog(orginBean.orgLogo,orginBean.orgName,orginBean.serviceTime,orginBean.activityNum,orginBean.peopleNum,dictBean.dictLabel,orginBean.orgLocation,orginBean.contactPeople,orginBean.contactPhone).show(this.supportFragmentManager, "share")
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_organdetail

    override fun getToolbarTitle(): String? = null

    override fun getMultiStateReplaceView(): View? = scroll_view

    override fun initData() {
    }

    companion object {
        /**
         * Puts the id under the "id" key that initView reads.
         */
        fun start(context: Context, id: String) {
            context.startActivity<OrganDetailActivity>("id" to id)
        }
    }
}
