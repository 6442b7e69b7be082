/*
 * Shows the volunteers waiting for review, with a search box and a swipe menu for deciding each
 * entry. The base list class does the loading through the view model, recycler view and adapter
 * supplied here. Typed search text is stored as the "userName" parameter before a full refresh. A
 * swipe action sends the chosen decision to the view model, and each result on its audit stream
 * triggers another full refresh.
 */
package com.sellalin.volunteer.ui.admin

import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.adapter.MemberAuditAdapter
import com.sellalin.volunteer.ui.admin.model.ListOrgAuditVolunteer
import com.sellalin.volunteer.ui.admin.model.MemberAuditModel
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px
import com.mx.draberex.ext.toMain
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ui.list.BaseListFragment
import com.uber.autodispose.AutoDispose
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import java.util.concurrent.TimeUnit

class MemberAuditFragment : BaseListFragment<ListOrgAuditVolunteer,MemberAuditModel>() {

    /**
     * The view model is scoped to this fragment, and its multi-state and dialog state are wired to
     * the fragment's rendering before it is handed back.
     */
    override fun obtainViewModel(): MemberAuditModel =
        ViewModelProvider(this).get(MemberAuditModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
        }

    /**
     * The swipe menu creator and click listener are property initializers, so they are already set
     * by the time the view exists and this method can run.
     */
    override fun obtainRecyclerView(): RecyclerView =requireView()
        .findViewById<SwipeMenuRecyclerView>(R.id.recycler_view)
        .apply {
            setSwipeMenuCreator(mSwipeMenuCreator)
            // 菜单项点击监听。
            setSwipeMenuItemClickListener(mMenuItemClickListener)
        }

    override fun getLayoutId() = R.layout.fragment_memberaudit

    override fun obtainAdapter(): BaseQuickAdapter<ListOrgAuditVolunteer, out BaseViewHolder> {
        return MemberAuditAdapter().apply {
            setOnItemClickListener { adapter, view, position ->

            }
        }
    }


    override fun initView(parentView: View) {
        super.initView(parentView)
        // Each text change waits for 300 ms with no further typing before firing, so typing "abc"
        // quickly gives one search for "abc", not three. The starting value is skipped, so opening
        // the page runs no search, and the subscription ends with the scope provider.
        requireView().findViewById<EditText>(R.id.seekEt).textChanges()
            .skipInitialValue()
            .debounce(300L, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.putParams("userName" to it.toString())
                mViewModel.refreshData(true)
            }

        // Once an audit result is reported, the list is reloaded from the start so it shows the
        // decision.
        mViewModel.observeAudit().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.refreshData(true)
            }

    }


    /**
     * Builds a right-side menu of two buttons, each 70 wide and 78 high after px conversion. The
     * order they are added sets their positions, reject at 0 and agree at 1, and the click
     * listener depends on that order.
     */
    var mSwipeMenuCreator: SwipeMenuCreator =
        SwipeMenuCreator { _, rightMenu, _ ->
            val width = px(70f)
            val height = px(78f)

            val rejectItem = SwipeMenuItem(context) // 各种文字和图标属性设置。
                .setText("拒绝")
                .setBackgroundColor(color("#E0635F"))
                .setTextColor(color(R.color.white))
                .setTextSize(14)
                .setHeight(height)
                .setWidth(width)


            val agreeItem = SwipeMenuItem(context) // 各种文字和图标属性设置。
                .setText("同意")
                .setBackgroundColor(color("#28AB7F"))
                .setTextColor(color(R.color.white))
                .setTextSize(14)
                .setHeight(height)
                .setWidth(width)

            rightMenu.addMenuItem(rejectItem)// 在Item右侧添加一个菜单。
            rightMenu.addMenuItem(agreeItem)
        }

    /**
     * 菜单点击监听。
     */
    var mMenuItemClickListener: SwipeMenuItemClickListener =
        SwipeMenuItemClickListener { menuBridge ->
            menuBridge.closeMenu()

            // 菜单在Item中的Position：
            val position = menuBridge.position
            // The adapter position picks the list row, while position picks the button inside that
            // row's menu.
            val adapterPosition = menuBridge.adapterPosition
            val item = mAdapter.getItem(adapterPosition)

            // Position 0 (reject) sends "0" and position 1 (agree) sends "1" with the row item's
            // id; any other position does nothing.
            if (position == 0) {
                mViewModel.audit(item!!.id,"0")
            } else if (position == 1) {
                mViewModel.audit(item!!.id,"1")
            }
        }



}
