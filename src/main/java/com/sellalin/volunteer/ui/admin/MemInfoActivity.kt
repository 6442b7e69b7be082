/*
 * Shows one member's profile header above a list of that member's posts, with like, unlike and
 * report actions on each post. The activity reads the "id" and "userName" extras, passes them to
 * MemInfoViewModel to query, and reacts to two of its streams: profile info, which rebuilds the
 * adapter header, and like results, which flip the liked state and count of the item at the
 * reported position. When a location fix succeeded and a user is signed in, obtainViewModel also
 * adds city, coordinates and that user's name to the query params. Every subscription is bound to
 * the activity's scope through autoDisposable.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.admin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.ui.admin.model.MemInfo
import com.sellalin.volunteer.ui.admin.model.MemInfoViewModel
import com.sellalin.volunteer.ui.volunteer.circle.CircleDetailActivity
import com.sellalin.volunteer.ui.volunteer.circle.ReportActivity
import com.sellalin.volunteer.ui.volunteer.circle.adapter.CircleListAdapter
import com.sellalin.volunteer.ui.volunteer.circle.model.DynamicBean
import com.sellalin.volunteer.ui.volunteer.circle.model.ReqPrised
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.LocationHelper
import com.idlestar.ratingstar.RatingStarView
import com.kongzue.dialog.v3.BottomMenu
import com.mx.draberex.ext.refreshes
import com.mx.draberex.ext.loadMores
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListActivity
import com.mxit.mxui.roundview.RCImageView
import com.uber.autodispose.autoDisposable

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

/**
 *@describe:成员信息动态列表
 */
class MemInfoActivity : BaseListActivity<DynamicBean, MemInfoViewModel>() {
    override fun getMultiStateReplaceView() = null

    override fun initData() {
        // obtainViewModel may also put a userName key, holding the signed-in user's name, so the
        // value the query sends depends on which putParams call runs last.
        mViewModel.putParams("userName" to intent.getStringExtra("userName"))
        val id = intent.getStringExtra("id")
        // The first load passes false; the refresh listener passes true with the same id.
        mViewModel.manageQuery(false, id)

        mViewModel.observePrisedPut().toMain()
            .autoDisposable(scopeProvider)
            .subscribe { pos ->
                mAdapter.getItem(pos).let {
                    // Toggles locally once the server call reports back, e.g. liked=false with
                    // prised=4 becomes liked=true with prised=5, and the reverse goes from 5 back
                    // to 4.
                    it.userPrised = !it.userPrised
                    if (it.userPrised) it.prised++ else it.prised--
                    mAdapter.notifyDataSetChanged()
                }
            }

        /**
         * 个人信息
         */
        mViewModel.observeInfo().toMain()
            .autoDisposable(scopeProvider)
            .subscribe {
                // Runs on every info emission, so each new profile replaces the header view.
                mAdapter.setHeaderView(initHeader(it))
            }
    }

    /**
     * Inflated with a null parent, so the layout's root layout params are not applied.
     */
    private fun initHeader(bean: MemInfo): View = LayoutInflater.from(this)
        .inflate(R.layout.head_item_meminfo, null).apply {
            val headIv = this.find<RCImageView>(R.id.headIv)
            val sexIv = this.find<ImageView>(R.id.sexIv)
            val nameTv = this.find<TextView>(R.id.nameTv)
            val ratingView = this.find<RatingStarView>(R.id.ratingView)
            val levelTv = this.find<TextView>(R.id.levelTv)
            val applyNumTv = this.find<TextView>(R.id.applyNumTv)
            val serviceTimeTv = this.find<TextView>(R.id.serviceTimeTv)
            val rewardTv = this.find<TextView>(R.id.rewardTv)

            Glide.with(this@MemInfoActivity)
                .load(bean.headPortrait)
                .error(R.drawable.img_placeholder_square)
                .placeholder(R.drawable.img_placeholder_square)
                .into(headIv)

            // Only the exact string "0" selects the boy icon; any other value, null included,
            // shows the girl icon.
            sexIv.setImageResource(
                if (bean.sex == "0") R.drawable.ic_meminfo_boy
                else R.drawable.ic_meminfo_girl
            )
            nameTv.text = bean.realName
            serviceTimeTv.text = bean.serviceTime
            applyNumTv.text = bean.applyNum
            rewardTv.text = bean.rewardPoints
        }

    override fun initRefreshLayout() {
        // Load-more is switched off here, so the loadMores listener below is not triggered by the
        // layout.
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setEnableOverScrollDrag(false)
        mRefreshLayout.setEnableOverScrollBounce(false)
        mRefreshLayout.refreshes()
            .autoDisposable(scopeProvider)
            .subscribe {
                // The id is read again from the intent on each refresh rather than cached.
                val id = intent.getStringExtra("id")
                mViewModel.manageQuery(true, id)
            }

        mRefreshLayout.loadMores()
            .autoDisposable(scopeProvider)
            .subscribe { mViewModel.getNextPage() }
    }

    override fun obtainViewModel() = ViewModelProvider(this).get(MemInfoViewModel::class.java).apply {
        renderMultiState(this)
        renderDialogState(this)

        // Location data is optional: the extra params are added only when a fix exists, succeeded,
        // and a user is signed in; coordinates are sent as strings.
        LocationHelper.getLocationInfo()?.let {
            if (it.success) {
                val user = AppHolder.user
                if (null != user) {
                    putParams(
                        "city" to it.city,
                        "latitude" to it.latitude.toString(),
                        "longitude" to it.longitude.toString(),
                        "userName" to user.userName
                    )
                }
            }
        }
    }

    override fun obtainAdapter() = CircleListAdapter().apply {
        setOnItemClickListener { _, _, position ->
            getItem(position).let {
                // The post id, its current liked flag and its list position are passed to the
                // detail screen.
                CircleDetailActivity.start(this@MemInfoActivity, it.id!!, it.userPrised, position)
            }
        }
        setOnItemChildClickListener { _, view, position ->
            getItem(position).let { item ->
                when (view.id) {
                    R.id.likeTv -> {
                        // An already-liked post sends a cancel request; otherwise a like request
                        // is built from the signed-in user and the current time. With no user,
                        // nothing is sent. Both results arrive through observePrisedPut, which
                        // updates the item.
                        if (item.userPrised) {
                            mViewModel.prisedCancelPut(item.id, position)
                        } else {
                            AppHolder.user?.let { user ->
                                mViewModel.prisedPut(
                                    ReqPrised(
                                        item.id,
                                        user.avatar,
                                        user.realName,
                                        DateUtil.getNowDateText(DateUtil.YMDHMS_BREAK)!!,
                                        user.userName
                                    ),
                                    position
                                )
                            }
                        }
                    }
                    R.id.moreIv -> {
                        // The menu has a single entry, so index 0 is the report action.
                        BottomMenu.show(this@MemInfoActivity, listOf("举报")) { _, index ->
                            if (index == 0) ReportActivity.start(this@MemInfoActivity, item.id)
                        }
                    }
                }
            }

        }
    }

    override fun getToolbarTitle() = ""

    companion object {
        /**
         * Supplies the two extras that initData and the refresh listener read.
         */
        fun start(context: Context, id: String, userName: String) {
            context.startActivity<MemInfoActivity>("id" to id, "userName" to userName)
        }
    }


}
