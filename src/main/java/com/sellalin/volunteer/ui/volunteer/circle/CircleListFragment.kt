/*
 * Shows one paged list of posts (DynamicBean) on top of BaseListFragment. The view model is set up
 * from the fragment arguments and from the last known location and user. Row and child clicks open
 * detail, activity, member or report screens, or send a like or unlike request through the view
 * model. Both the view model's like result (a row position) and a CircleList bus event lead to the
 * same local toggle of the liked flag and count. The bus subscription exists only between initView
 * and onDestroyView.
 */
package com.sellalin.volunteer.ui.volunteer.circle

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.event.CircleList
import com.sellalin.volunteer.ui.admin.MemInfoActivity
import com.sellalin.volunteer.ui.volunteer.circle.adapter.CircleListAdapter
import com.sellalin.volunteer.ui.volunteer.circle.model.CircleListViewModel
import com.sellalin.volunteer.ui.volunteer.circle.model.DynamicBean
import com.sellalin.volunteer.ui.volunteer.circle.model.ReqPrised
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.LocationHelper
import com.kongzue.dialog.v3.BottomMenu
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleListFragment : BaseListFragment<DynamicBean, CircleListViewModel> {

    /**
     * Both flags are read from the arguments on each access, so they hold the values the
     * constructor stored even after the fragment is re-created.
     */
    private val isAll get() = requireArguments().getBoolean("isAll")
    private val isMy get() = requireArguments().getBoolean("isMy")

    /**
     * isAll clears the city filter and isMy selects the user's own posts. CircleFragment uses
     * three combinations: all, same city, and mine. Both are kept in the arguments, which a
     * re-created fragment gets back after the no-arg constructor.
     */
    @JvmOverloads
    constructor(isMy: Boolean = false, isAll: Boolean = false) : super() {
        arguments = bundleOf("isMy" to isMy, "isAll" to isAll)
    }

    override fun obtainRecyclerView(): RecyclerView {

        // The divider decoration is added to the RecyclerView that the base class builds.
        val rv = super.obtainRecyclerView()
        val decoration = SimpleDividerItemDecoration(context, LinearLayoutManager.VERTICAL, true)
        decoration.setDrawable(drawable(R.drawable.recycleview_divider)!!)
        rv.addItemDecoration(decoration)

        return rv
    }


    /**
     * The view model is scoped to this fragment, so the same instance is returned while the
     * fragment lives.
     */
    override fun obtainViewModel(): CircleListViewModel =
        ViewModelProvider(this).get(CircleListViewModel::class.java).apply {
            renderMultiState()
            renderDialogState()
            setisMy(this@CircleListFragment.isMy)
            // Query parameters are added only when location lookup succeeded and a user is logged
            // in. With isAll true, city is sent as an empty string, so that list is not limited to
            // the user's city.
            LocationHelper.locationInfo?.apply {
                if (success) {
                    AppHolder.user?.apply {
                        putParams(
                            "city" to if (isAll) "" else city,
                            "latitude" to latitude.toString(),
                            "longitude" to longitude.toString(),
                            "userName" to userName
                        )
                    }
                }
            }

        }


    override fun initView(parentView: View) {
        super.initView(parentView)
        MxGlobal.bus.register(this)
    }

    override fun initData() {
        super.initData()
        // Each emission is the position of a row whose like request went through. For example,
        // userPrised false with prised 4 becomes true with prised 5. The subscription ends with
        // scopeProvider.
        mViewModel.observePrisedPut()

            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // getItem uses the emitted position directly, so the row must still be at that
                // index.
                val item = mAdapter.getItem(it)
                item.userPrised = !item.userPrised
                if (item.userPrised) {
                    item.prised += 1
                } else {
                    item.prised -= 1
                }
                // The whole list is redrawn, not only the changed row.
                mAdapter.notifyDataSetChanged()

            }
    }

    override fun obtainAdapter(): BaseQuickAdapter<DynamicBean, out BaseViewHolder> =
        CircleListAdapter().apply {
            // The detail screen gets the post id, its current like state and the row position.
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position)
                CircleDetailActivity.start(
                    this@CircleListFragment.context!!,
                    item.id!!,
                    item.userPrised,
                    position
                )
            }
            setOnItemChildClickListener { adapter, view, position ->
                val item = getItem(position)
                when (view.id) {
                    R.id.tagTv -> {
                        //去到活动
                        EventDetailActivity.start(this@CircleListFragment.context!!, item.activityId)
                    }

                    R.id.cicleIv -> {

                        MemInfoActivity.start(
                            requireContext(),
                            item.userId!!,
                            item.userName!!
                        )
                    }

                    R.id.likeTv -> {
                        // An already liked post sends a cancel. Otherwise a like is sent with the
                        // user's avatar, names and the current time. If no user is logged in,
                        // nothing is sent.
                        if (item.userPrised) {
                            mViewModel.prisedCancelPut(item.id, position)
                        } else {
                            AppHolder.user?.apply {
                                mViewModel.prisedPut(
                                    ReqPrised(
                                        actionId = item.id,
                                        avatar = this.avatar,
                                        realName = this.realName,
                                        time = DateUtil.getNowDateText(DateUtil.YMDHMS_BREAK)!!,
                                        userName = this.userName
                                    ), position
                                )
                            }
                        }
                    }

                    R.id.moreIv -> {
                        // The menu has a single entry, so only index 0 opens the report screen for
                        // this post.
                        BottomMenu.show(
                            this@CircleListFragment.context as AppCompatActivity,
                            listOf(
                                "举报"
                            )
                        ) { text: String?, index: Int ->
                            if (index == 0) {
                                ReportActivity.start(requireContext(), item.id)
                            }
                        }
                    }
                }

            }
        }


    /**
     * This applies the same flip-and-count toggle as initData, for the row at event.pos when it
     * still holds the post event.id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCircleLikeEvent(event: CircleList) {
        // Every tab's list gets the event: only the list whose row at pos is that post changes.
        val item = getMAdapter().data.getOrNull(event.pos)?.takeIf { it.id == event.id } ?: return
        // The flag is flipped first, and the count then moves by one in the new state's direction.
        item.userPrised = !item.userPrised
        if (item.userPrised) {
            item.prised += 1
        } else {
            item.prised -= 1
        }

        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment leaves the bus here, paired with the registration in initView, so events
        // stop once the view is gone.
        MxGlobal.bus.unregister(this)
    }
}
