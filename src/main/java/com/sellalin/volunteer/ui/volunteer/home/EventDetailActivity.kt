/*
 * Shows the details of one volunteer event, loaded by the "id" extra of the launching Intent, and
 * lets the user apply or cancel, collect or uncollect, share, dial the contact, or open the sign
 * and apply lists. initView binds the view model, requests the detail and subscribes to five
 * streams. Each successful action asks for a refresh, and the new EventDetail comes back through
 * observeEventDetail into initInfo. initInfo rebinds every view and click listener from that
 * snapshot, so handlers act on the most recently rendered data.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.admin.ApplyListActivity
import com.sellalin.volunteer.ui.admin.SignListActivity
import com.sellalin.volunteer.ui.volunteer.home.model.EventDetail
import com.sellalin.volunteer.ui.volunteer.home.model.EventDetailViewModel
import com.sellalin.volunteer.util.dialog.ShareEventDialog
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.widget.HeadZoomScrollView
import com.sellalin.volunteer.widget.PileLayout
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.roundview.RCImageView
import com.uber.autodispose.autoDisposable
import org.jetbrains.anko.startActivity

/**
 * 志愿活动详情
 */
class EventDetailActivity : BaseActivity() {

    override fun getToolbarTitle(): String? = null

    override fun getLayoutId() = R.layout.activity_new_eventdetail

    /**
     * Assigned in initView before any request is made; initInfo and every click handler use it
     * afterwards.
     */
    private lateinit var mViewModel: EventDetailViewModel
    /**
     * The "isAdmin" extra picks which action layout is made visible: adminLayout when true,
     * eventLayout otherwise.
     */
    override fun initView() {
        (
            if (intent.getBooleanExtra("isAdmin", false))
                findViewById<LinearLayout>(R.id.adminLayout)
            else
                findViewById<LinearLayout>(R.id.eventLayout)
        ).setViewVisible()
        // Scoped to this activity through ViewModelProvider, so the view model outlives
        // configuration changes.
        mViewModel = ViewModelProvider(this).get(EventDetailViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)
        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            finish()
        }
        // getStringExtra returns null when the extra is absent, and that null is passed on
        // unchanged.
        val id = intent.getStringExtra("id")
        // The first load uses isRefresh = false; every reload after a successful action passes
        // true.
        mViewModel.getEventDetail(isRefresh = false, id = id)
        // Each subscription is moved to the main thread by toMain and disposed with the activity's
        // scope provider through AutoDispose.
        mViewModel.observeEventDetail().toMain().autoDisposable(scopeProvider).subscribe {
            initInfo(it)
        }
        // This stream emits a Boolean: true reloads the detail so the button and counts update,
        // false shows a failure toast.
        mViewModel.observeEventApply().toMain().autoDisposable(scopeProvider).subscribe {
            if (it) {
                mViewModel.getEventDetail(isRefresh = true, id = id)
            } else {
                showToast("报名失败")
            }
        }

        // This stream emits a nullable Int, and only 1 counts as success; null and every other
        // value show the same failure toast.
        mViewModel.observeEventCancle().toMain().autoDisposable(scopeProvider).subscribe {
            if (it == null) {
                showToast("取消报名失败")
                return@subscribe
            }
            if (it == 1) {
                mViewModel.getEventDetail(isRefresh = true, id = id)
            } else {
                showToast("取消报名失败")
            }
        }

        // Follows the same 1-means-success rule as cancelling.
        mViewModel.observeEventCollect().toMain().autoDisposable(scopeProvider).subscribe {
            if (it == null) {
                showToast("收藏失败")
                return@subscribe
            }
            if (it == 1) {
                mViewModel.getEventDetail(isRefresh = true, id = id)
            } else {
                showToast("收藏失败")
            }
        }

        // Follows the same rule again; on success the reload flips the collect icon and label.
        mViewModel.observeEventCancleCollect().toMain().autoDisposable(scopeProvider).subscribe {
            if (it == null) {
                showToast("取消收藏失败")
                return@subscribe
            }
            if (it == 1) {
                mViewModel.getEventDetail(isRefresh = true, id = id)
            } else {
                showToast("取消收藏失败")
            }
        }


    }

    /**
     * Binds every view and listener from the given snapshot and is called again after each
     * refresh.
     */
    private fun initInfo(eventDetail: EventDetail) {
        // The dictionary arrives asynchronously, so the status badge may be set after the rest of
        // the views. Only an entry whose dictValue equals status is used. A label outside the
        // three known ones hides the badge and view_dp, and if no entry matches, the badge is left
        // as it was.
        getDict(DictValue.ONEDAY.type, scopeProvider) {
            it.forEach { bean->
                if (eventDetail.status == bean.dictValue){
                    when(bean.dictLabel){
                        "未开始" -> findViewById<ImageView>(R.id.statusIv)
                            .setBackgroundResource(R.drawable.ic_new_eventdetail_status_a)
                        "进行中" -> findViewById<ImageView>(R.id.statusIv)
                            .setBackgroundResource(R.drawable.ic_new_eventdetail_status)
                        "已结束" -> findViewById<ImageView>(R.id.statusIv)
                            .setBackgroundResource(R.drawable.ic_new_eventdetail_status_b)
                        else->{
                            findViewById<ImageView>(R.id.statusIv).setViewGone()
                            findViewById<View>(R.id.view_dp).setViewGone()
                        }

                    }
                }
            }
        }
        Glide.with(this).load(eventDetail.picture)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(findViewById<ImageView>(R.id.topIv))
        findViewById<TextView>(R.id.nameTv).text = eventDetail.activityName
        // Shows the seats left, for example limitNumber 30 and applyNumber 12 give "18". The value
        // is not clamped at zero.
        findViewById<TextView>(R.id.remainTv).text = (eventDetail.limitNumber - eventDetail.applyNumber).toString()
        val inflater = LayoutInflater.from(this)
        var i = 0
        val len = eventDetail.applyUsers.size
        // One head image per entry in applyUsers; the ones of the last render are removed first.
        findViewById<PileLayout>(R.id.pileLayout).removeAllViews()
        while (i < len) {
            // Inflating with attachToRoot false gives the head layout params from PileLayout
            // without adding it; addView then attaches it once.
            val imageView = inflater.inflate(
                R.layout.item_praise_head,
                findViewById<PileLayout>(R.id.pileLayout),
                false
            ) as RCImageView
            Glide.with(this).load(eventDetail.applyUsers[i]).into(imageView)
            findViewById<PileLayout>(R.id.pileLayout).addView(imageView)
            i++
        }
        findViewById<TextView>(R.id.registeredTv).text = "(${eventDetail.applyNumber}人已报名)"
        findViewById<TextView>(R.id.timeTv).text = "${eventDetail.startTime} - ${eventDetail.endTime}"
        findViewById<TextView>(R.id.addressTv).text = eventDetail.activitySite
        findViewById<TextView>(R.id.organTv).text = eventDetail.orgName
        findViewById<TextView>(R.id.attnNameTv).text = eventDetail.contactPerson
        findViewById<TextView>(R.id.tellTv).text = ""
        findViewById<TextView>(R.id.eventdetailTv).text = eventDetail.activityDesc
        // The max goes first, so the progress is not cut to the old max.
        findViewById<ProgressBar>(R.id.progress).max = eventDetail.limitNumber
        findViewById<ProgressBar>(R.id.progress).progress = eventDetail.applyNumber
        // The label follows apply: "1" shows the cancel text, and any other value shows the apply
        // text.
        findViewById<TextView>(R.id.applyBtn).text = if (eventDetail.apply == "1") "取消报名" else "我要报名"
        findViewById<TextView>(R.id.applyBtn).setOnClickListener {
            // Only status "1" or "2" lets the button send a request; any other status shows a
            // toast.
            if (eventDetail.status=="1"||eventDetail.status=="2"){
                if (eventDetail.apply == "1") {
                    mViewModel.cancle(eventDetail.id)
                } else {
                    mViewModel.apply(eventDetail.id)
                }
            }else{
                showToast("活动失效")
            }

        }
        // Both the label and the icon follow collect == "1", and the click below sends the
        // opposite request.
        findViewById<TextView>(R.id.collectTv).text = if (eventDetail.collect == "1") "已收藏" else "收藏"
        findViewById<ImageView>(R.id.collectIv).setImageResource(if (eventDetail.collect == "1") R.drawable.ic_eventdetail_collect else R.drawable.ic_eventdetail_uncollect)
        findViewById<LinearLayout>(R.id.collectLayout).setOnClickListener {
            if (eventDetail.collect == "1") {
                mViewModel.cancelCollect(eventDetail.id)
            } else {
                mViewModel.collect(eventDetail.id)
            }
        }
        findViewById<ImageView>(R.id.shareIv).setOnClickListener {
            // Fetches the dictionary again on every click to get the status label, and opens a
            // dialog for each entry whose dictValue matches. The start and end times are joined by
            // a newline.
            getDict(DictValue.ONEDAY.type, scopeProvider) {
                it.forEach { bean ->
                    if (eventDetail.status == bean.dictValue) {
                        ShareEventDialog(
                            eventDetail.picture,
                            eventDetail.activityName,
                            bean.dictLabel,
                            eventDetail.startTime + "\n" + eventDetail.endTime,
                            eventDetail.activitySite,
                            eventDetail.orgName,
                            eventDetail.contactPerson,
                            eventDetail.contactPhone
                        ).show(supportFragmentManager, "share")

                    }
                }
            }

        }
        findViewById<TextView>(R.id.tellTv).setOnClickListener {
            val intent = Intent().apply {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                action = Intent.ACTION_DIAL
                data = Uri.parse("tel:" + eventDetail.contactPhone)
            }
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // Both list screens are opened with the event id of the current snapshot.
        findViewById<TextView>(R.id.signListTv).setOnClickListener {
            SignListActivity.start(this,eventDetail.id)
        }
        findViewById<TextView>(R.id.applyListTv).setOnClickListener {
            ApplyListActivity.start(this,eventDetail.id)
        }

    }

    /**
     * The base class swaps this scroll view for its loading, empty or error states.
     */
    override fun getMultiStateReplaceView(): View? {
        return findViewById<HeadZoomScrollView>(R.id.scollview)
    }

    override fun initData() {

    }


    companion object {
        /**
         * Puts the "id" and "isAdmin" extras that initView reads; isAdmin defaults to false, which
         * shows eventLayout.
         */
        fun start(context: Context, id: String,isAdmin:Boolean=false) {
            context.startActivity<EventDetailActivity>("id" to id,"isAdmin" to isAdmin)
        }
    }
}
