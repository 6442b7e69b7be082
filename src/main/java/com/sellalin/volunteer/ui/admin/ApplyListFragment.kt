/*
 * Lists applications for one activity, filtered by the status the fragment was created with. The
 * view model carries activityId, status and userName as request parameters. It reloads on resume,
 * on a search click and whenever observeAudit emits. On the status "0" tab each row gets a reject
 * and an agree swipe action that call activityAudit, and tapping a row opens MemInfoActivity for
 * that user.
 */
package com.sellalin.volunteer.ui.admin

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.adapter.ApplyList
import com.sellalin.volunteer.ui.admin.adapter.ApplyListAdapter
import com.sellalin.volunteer.ui.admin.model.ApplyListViewModel
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ext.color
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.px
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration
import com.uber.autodispose.AutoDispose
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import kotlinx.android.synthetic.main.fragment_applylist.view.*
import java.util.concurrent.TimeUnit

class ApplyListFragment(id: String = "", status: String = "") :
    BaseListFragment<ApplyList, ApplyListViewModel>() {

    init {
        // Kept in the arguments, which a re-created fragment gets back after the no-arg constructor.
        arguments = bundleOf("id" to id, "status" to status)
    }

    /**
     * Both read the arguments on every access and fall back to an empty string when a key is
     * absent.
     */
    val activityId: String get() = requireArguments().getString("id", "")
    val status: String get() = requireArguments().getString("status", "")

    override fun obtainViewModel(): ApplyListViewModel {
        val viewModel = ViewModelProvider(this).get(ApplyListViewModel::class.java)
        renderMultiState(viewModel)
        renderDialogState(viewModel)
        // These are set before the view model is returned, so the first load already carries them;
        // userName stays empty until a search.
        viewModel.putParams("activityId" to activityId)
        viewModel.putParams("status" to status)
        viewModel.putParams("userName" to "")
        return viewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_applylist
    }

    override fun initData() {
    }

    override fun initView(parentView: View) {
        super.initView(parentView)
        // skipInitialValue drops the text value emitted at subscription, and AutoDispose ends the
        // stream with scopeProvider.
        requireView().seekEt.textChanges().skipInitialValue()
            .debounce(300L, TimeUnit.MILLISECONDS).observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            }

        requireView().seekTv.setOnClickListener {
            // The name filter is taken from the field at click time, before the refresh.
            mViewModel.putParams("userName" to requireView().seekEt.text.toString())
            mViewModel.refreshData(true)
        }

        // Each audit emission reloads the list.
        mViewModel.observeAudit().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            mViewModel.refreshData(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from MemInfoActivity.
        mViewModel.refreshData(true)
    }

    override fun obtainRecyclerView(): RecyclerView {
        requireView().recycler_view.addItemDecoration(SimpleDividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL, true).apply {
            setDrawable(drawable(R.drawable.recycleview_divider)!!)
        })
        // Swipe actions are attached only for status "0", the second tab built by
        // ApplyListActivity.
        if (status == "0") {
            requireView().recycler_view.setSwipeMenuCreator(mSwipeMenuCreator)
            requireView().recycler_view.setSwipeMenuItemClickListener(mMenuItemClickListener)
        }
        return requireView().recycler_view
    }

    /**
     * Both items share one size converted by px. Reject is added first, so it is menu index 0 and
     * agree is index 1, which the click listener relies on.
     */
    var mSwipeMenuCreator =
        SwipeMenuCreator { leftMenu: SwipeMenu?, rightMenu: SwipeMenu, position: Int ->
            val width = px(70F)
            val height = px(78F)
            val rejectItem = SwipeMenuItem(context)
                .setText("拒绝")
                .setBackgroundColor(color("#E0635F"))
                .setTextColor(color(R.color.white))
                .setTextSize(14)
                .setHeight(height)
                .setWidth(width)
            val agreeItem = SwipeMenuItem(context)
                .setText("同意")
                .setBackgroundColor(color("#28AB7F"))
                .setTextColor(color(R.color.white))
                .setTextSize(14)
                .setHeight(height)
                .setWidth(width)
            rightMenu.addMenuItem(rejectItem)
            rightMenu.addMenuItem(agreeItem)
        }

    var mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        menuBridge.closeMenu()
        val adapterPosition = menuBridge.adapterPosition
        // position is the item index within the swipe menu, while adapterPosition picks the row;
        // the menu is closed before either is used.
        val position = menuBridge.position
        val item = mAdapter.getItem(adapterPosition)
        // Index 0, reject, sends "0"; index 1, agree, sends "1".
        if (position == 0) {
            mViewModel.activityAudit(item.id, "0")
        } else if (position == 1) {
            mViewModel.activityAudit(item.id, "1")
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<ApplyList, out BaseViewHolder> {
        return ApplyListAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                // Passes the row's userId and username to the member info screen.
                MemInfoActivity.start(requireContext(), item.userId, item.username)
            }

        }
    }
}
