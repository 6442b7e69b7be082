/*
 * Implements an admin screen that lists events with search and status filtering, and lets an admin
 * act on each event from a swipe menu on its row. The base list fragment asks this class for the
 * recycler view, view model and adapter, and the filter, search and swipe actions all write query
 * parameters into the view model and then call refreshData(true). Results of the view model's
 * event actions come back through observeManage and trigger a reload. Events published on
 * MxGlobal.bus also reload the list, but only between the register call in initView and the
 * unregister call in onDestroyView.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.admin

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.event.ActivityAdmin
import com.sellalin.volunteer.ui.admin.adapter.EventManagementAdapter
import com.sellalin.volunteer.ui.admin.model.EventManage
import com.sellalin.volunteer.ui.admin.model.EventManagementModel
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.showTipDialog
import com.sellalin.volunteer.widget.SpecView
import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ext.color
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.px
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration
import com.uber.autodispose.autoDisposable
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EventManagementFragment : BaseListFragment<EventManage, EventManagementModel>() {

    /**
     * Builds five right-side menu items with identical sizing (14 text, 70 by 133 passed through
     * px) that differ only in label and colour; the left menu is left empty.
     */
    var mSwipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, _ ->
        val deleteItem = SwipeMenuItem(context)
            .setText("删除活动")
            .setBackgroundColor(color("#E25652"))
            .setTextColor(color(R.color.white))
            .setTextSize(14)
            .setHeight(px(133F))
            .setWidth(px(70F))

        val detailItem = SwipeMenuItem(context)
            .setText("查看详情")
            .setBackgroundColor(color("#ED7B2F"))
            .setTextColor(color(R.color.white))
            .setTextSize(14)
            .setHeight(px(133F))
            .setWidth(px(70F))

        val startItem = SwipeMenuItem(context)
            .setText("开始活动")
            .setBackgroundColor(color("#00A870"))
            .setTextColor(color(R.color.white))
            .setTextSize(14)
            .setHeight(px(133F))
            .setWidth(px(70F))
        val overItem = SwipeMenuItem(context)
            .setText("结束活动")
            .setBackgroundColor(color(R.color.colorPrimary))
            .setTextColor(color(R.color.white))
            .setTextSize(14)
            .setHeight(px(133F))
            .setWidth(px(70F))

        val auditItem = SwipeMenuItem(context)
            .setText("审核活动")
            .setBackgroundColor(color("#D51010"))
            .setTextColor(color(R.color.white))
            .setTextSize(14)
            .setHeight(px(133F))
            .setWidth(px(70F))
        // The order of these addMenuItem calls defines menuBridge.position in the click listener
        // (audit 0, detail 1, start 2, end 3, delete 4). Reordering them without updating the when
        // branches would run the wrong action.
        rightMenu.addMenuItem(auditItem)
        rightMenu.addMenuItem(detailItem)
        rightMenu.addMenuItem(startItem)
        rightMenu.addMenuItem(overItem)
        rightMenu.addMenuItem(deleteItem)

    }

    /**
     * 侧滑菜单点击。
     */
    var mMenuItemClickListener: SwipeMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        menuBridge.closeMenu()
        // adapterPosition selects the row in the adapter's data, and position is the index of the
        // tapped item within the right menu.
        val adapterPosition = menuBridge.adapterPosition
        val menuPosition = menuBridge.position
        mAdapter.getItem(adapterPosition).run {
            when (menuPosition) {
                // Auditing is offered only when the row's status string equals "0". For any other
                // status, a toast is shown and the view model is not called.
                0 -> {
                    //审核
                    if (this.status == "0") {
                        this@EventManagementFragment.showTipDialog("确定同意活动吗", okEvent = {
                            mViewModel.auditManage(this.id)
                        })
                    } else {
                        showToast("活动状态不正确")
                    }
                }

                // Unlike a plain row tap, this opens the detail screen without passing the extra
                // true argument.
                1 -> {
                    //查看详情
                    EventDetailActivity.start(context!!, this.id)

                }

                // Starting is allowed only when status equals "1", and the view model is called
                // only after the dialog's confirm callback runs.
                2 -> {
                    //开始活动
                    if (this.status == "1") {
                        //开始活动
                        this@EventManagementFragment.showTipDialog("确定开始活动吗", okEvent = {
                            mViewModel.startManage(this.id)
                        })
                    } else {
                        showToast("暂时不能开始活动")
                    }
                }

                // Ending an event and deleting it (branch 4) check no status; the confirmation
                // dialog is the only gate.
                3 -> {
                    //结束活动
                    this@EventManagementFragment.showTipDialog("确定结束活动吗", okEvent = {
                        mViewModel.overManage(this.id)
                    })
                }

                4 -> {
                    //删除
                    this@EventManagementFragment.showTipDialog("确定删除活动吗", okEvent = {
                        mViewModel.deleteManage(this.id)
                    })
                }
            }
        }

    }

    override fun initView(parentView: View) {
        super.initView(parentView)
        // Registration here must stay paired with the unregister call in onDestroyView, or the bus
        // would keep delivering events to a destroyed view.
        MxGlobal.bus.register(this)
        val fakeStatuesBar = requireView().findViewById<View>(R.id.fake_status_bar)
        val params = fakeStatuesBar.layoutParams
        // Changes the existing layout params object in place, so the placeholder view takes the
        // height of the system status bar.
        params.height = ImmersionBar.getStatusBarHeight(requireActivity())


        // Fetches the dictionary list asynchronously, and its labels become the filter tabs. When
        // a tab is chosen, the label is matched back to its dictValue, and that value is sent as
        // the "status" parameter.
        getDict(DictValue.ONEDAY.type, scopeProvider) { ls ->
            val titles = ls.map { dictBean ->
                dictBean.dictLabel
            }

            requireView().findViewById<SpecView>(R.id.specView).initEventItem(titles) {
                requireView().findViewById<TextView>(R.id.allTv)
                    .setTextColor(color(R.color.black_66))
                ls.forEach { dictBean ->
                    if (dictBean.dictLabel == it) {
                        mViewModel.putParams("status" to dictBean.dictValue)
                    }
                }
                mViewModel.refreshData(true)
            }

        }

        requireView().findViewById<TextView>(R.id.allTv).setOnClickListener {
            requireView().findViewById<TextView>(R.id.allTv)
                .setTextColor(color(R.color.colorPrimary))
            // The "all" label clears the status filter by putting an empty status and highlights
            // itself.
            mViewModel.putParams("status" to "")
            mViewModel.refreshData(true)
        }

        requireView().findViewById<TextView>(R.id.createActivityTv).setOnClickListener {
            startActivity(Intent(requireActivity(), PutActivity::class.java))
        }


        // Each search edit waits 300 ms for a pause. For example, typing "ab" and then "abc"
        // within 300 ms produces a single refresh, with activityName set to "abc". The initial
        // empty text is skipped, and the subscription is disposed with scopeProvider.
        requireView().findViewById<EditText>(R.id.seekEt).run {
            this.textChanges()
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.ui)
                .autoDisposable(scopeProvider)
                .subscribe { q ->
                    mViewModel.putParams("activityName" to q.toString())
                    mViewModel.refreshData(true)
                }
        }
        // Every emission from observeManage, switched to the main thread, reloads the list with
        // refreshData(true).
        mViewModel.observeManage()
            .toMain()
            .autoDisposable(scopeProvider)
            .subscribe {
                mViewModel.refreshData(true)
            }
    }

    /**
     * Receives ActivityAdmin events on the main thread and reloads the list while the fragment is
     * registered on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPutEvent(event: ActivityAdmin) {
        mViewModel.refreshData(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        MxGlobal.bus.unregister(this)
    }

    /**
     * Adds the divider and attaches the swipe creator and click listener to the same recycler_view
     * instance that it returns. The non-null assertion fails if the divider drawable cannot be
     * loaded.
     */
    override fun obtainRecyclerView(): RecyclerView {
        val dividerItemDecoration = SimpleDividerItemDecoration(context, DividerItemDecoration.VERTICAL, true)
        val drawable = drawable(R.drawable.recycleview_divider)!!
        dividerItemDecoration.setDrawable(drawable)

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recycler_view).run {
            addItemDecoration(dividerItemDecoration)
            // 设置监听器。
            setSwipeMenuCreator(mSwipeMenuCreator)
            setSwipeMenuItemClickListener(mMenuItemClickListener)
        }
        return requireView().findViewById<SwipeMenuRecyclerView>(R.id.recycler_view)
    }


    override fun obtainViewModel(): EventManagementModel {
        // The view model is scoped to this fragment, and the two render calls connect its state to
        // the base class's multi-state and dialog rendering.
        return ViewModelProvider(this).get(EventManagementModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<EventManage, out BaseViewHolder> {
        return EventManagementAdapter().apply {

            // Dictionary data arrives after the adapter is created, so notifyDataSetChanged
            // redraws the rows that were already bound without it.
            getDict(DictValue.ONEDAY.type, scopeProvider) {
                setDict(it)
                notifyDataSetChanged()
            }


            // A row tap opens the detail screen with the extra true flag, using the item at the
            // tapped position.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                EventDetailActivity.start(this@EventManagementFragment.context!!, item.id, true)
            }
        }
    }

    /**
     * This layout must contain every view ID looked up above: fake_status_bar, specView, allTv,
     * createActivityTv, seekEt and recycler_view.
     */
    override fun getLayoutId() = R.layout.fragment_eventmanagement
}
