/*
 * Shows the notices for one type code in a list built on BaseListFragment and MsgManagerModel.
 * Every row gets a right swipe menu whose three items, in order, are publish, view and delete; the
 * tapped item's position selects the action. Publish and delete ask for confirmation in a dialog
 * before calling the view model, and view opens MsgDetailActivity with the notice id and type.
 * Each emission of observeManage shows a toast and reloads the list, as does any PutMsg event from
 * the global bus. The fragment registers with the bus in initView and unregisters in
 * onDestroyView, so events are handled only while its view exists.
 */
package com.sellalin.volunteer.ui.admin

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.event.PutMsg
import com.sellalin.volunteer.ui.admin.adapter.MsgManagerAdapter
import com.sellalin.volunteer.ui.admin.model.Inform
import com.sellalin.volunteer.ui.admin.model.MsgManagerModel
import com.sellalin.volunteer.util.showTipDialog
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListFragment
import com.uber.autodispose.AutoDispose
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import kotlinx.android.synthetic.main.fragment_informlist.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description  消息列表
 */
class InformListFragment(
    type: String = ""
) : BaseListFragment<Inform, MsgManagerModel>() {

    init {
        // Kept in the arguments, which a re-created fragment gets back after the no-arg constructor.
        arguments = bundleOf("type" to type)
    }

    /**
     * Read from the arguments on each access rather than cached, and it falls back to "" if the
     * key is missing.
     */
    val type: String get() = requireArguments().getString("type", "")

    /**
     * The view type is ignored, so every row gets the same three items.
     */
    var mSwipeMenuCreator: SwipeMenuCreator =
        SwipeMenuCreator {
                _: SwipeMenu,
                rightMenu: SwipeMenu,
                _: Int,
            ->
            /**
             * 发布
             */
            val publish =
                SwipeMenuItem(context).setText("发布")
                    .setTextColor(color(R.color.white))
                    .setBackgroundColor(color("#28AB7F"))
                    .setHeight(px(80f))
                    .setWidth(px(70f))

            /**
             * 查看
             */
            val check =
                SwipeMenuItem(context).setText("查看")
                    .setTextColor(color(R.color.white))
                    .setBackgroundColor(color("#888888"))
                    .setHeight(px(80f))
                    .setWidth(px(70f))

            /**
             * 删除
             */
            val delete =
                SwipeMenuItem(context).setText("删除")
                    .setTextColor(color(R.color.white))
                    .setBackgroundColor(color("#E0635F"))
                    .setHeight(px(80f))
                    .setWidth(px(70f))

            // The order items are added in fixes their positions: 0 publish, 1 view, 2 delete.
            // mMenuItemClickListener switches on these numbers.
            rightMenu.addMenuItem(publish)
            rightMenu.addMenuItem(check)
            rightMenu.addMenuItem(delete)

        }

    var mMenuItemClickListener: SwipeMenuItemClickListener =
        object : SwipeMenuItemClickListener {
            override fun onItemClick(bridge: SwipeMenuBridge) {
                // The swipe menu is closed before any dialog or navigation, so the row does not
                // stay open behind it.
                bridge.closeMenu()
                // adapterPosition is the row in the adapter; position is the index of the tapped
                // menu item within that row's menu.
                val adapterPosition = bridge.adapterPosition
                val position = bridge.position
                // Fetched now, so the dialog callbacks below act on this row's id even if the list
                // reloads before the user confirms.
                val inform = mAdapter.getItem(adapterPosition)

                when (position) {
                    0 -> {
                        /**
                         * 发布
                         */
                        this@InformListFragment.showTipDialog(
                            "确定发布吗",
                            okEvent = {
                                mViewModel.release(inform.id)
                            }
                        )
                    }
                    1 -> {
                        /**
                         * 查看
                         */
                        MsgDetailActivity.start(context!!, inform.id, type)
                    }

                    // Unlike release, delete also passes the list's type along with the id.
                    2 -> {
                        /**
                         * 删除
                         */
                        this@InformListFragment.showTipDialog(
                            "确定删除吗",
                            okEvent = {
                                mViewModel.delete(type, inform.id)
                            }
                        )
                    }
                }

            }
        }

    override fun initView(parentView: View) {
        super.initView(parentView)
        // Paired with the unregister in onDestroyView. Registering again after a new view is
        // created is therefore balanced.
        MxGlobal.bus.register(this)
    }

    override fun obtainRecyclerView(): RecyclerView {
        // Both swipe listeners are attached at the point the base class asks for the RecyclerView.
        recycler_view.setSwipeMenuCreator(mSwipeMenuCreator);
        recycler_view.setSwipeMenuItemClickListener(mMenuItemClickListener)
        return recycler_view
    }

    override fun obtainViewModel(): MsgManagerModel {
        // The model is scoped to this fragment, and its multi-state and dialog states are rendered
        // here. The type is handed over as a parameter so the model's requests carry it.
        return ViewModelProvider(this).get(MsgManagerModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
            putParams("type" to type)
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<Inform, out BaseViewHolder> {
        return MsgManagerAdapter().apply {
            setOnItemClickListener { baseQuickAdapter, view, i ->
            }
        }
    }

    override fun initData() {
        super.initData()
        // Results arrive on the main thread and the subscription is disposed through
        // scopeProvider. Each emission after a release or delete shows "操作成功" and reloads with
        // refreshData(true).
        mViewModel.observeManage().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            showToast("操作成功")
            mViewModel.refreshData(true)
        }
    }

    /**
     * Any PutMsg posted on the bus reloads this list on the main thread, whichever tab it belongs
     * to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPutEvent(event: PutMsg) {
        mViewModel.refreshData(true)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_informlist
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops bus events from reaching a fragment whose view is gone.
        MxGlobal.bus.unregister(this)
    }


}
