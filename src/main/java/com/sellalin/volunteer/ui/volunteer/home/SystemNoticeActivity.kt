/*
 * Lists notices of one MsgType and lets the user open or swipe-delete them. Callers launch it
 * through start, which stores the type's enum name as an extra; obtainViewModel and
 * getToolbarTitle both parse that name back. The base list activity takes its recycler view,
 * adapter and view model from the obtain* overrides, and onResume reloads the data each time.
 * Swiping a row shows a delete button that calls the API and drops the row only after a "200"
 * reply.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.MsgType
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.volunteer.home.adapter.SystemNoticeAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeBean
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeListViewModel
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.list.BaseListActivity
import com.mx.draberex.utils.setViewGone
import com.uber.autodispose.AutoDispose
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import io.reactivex.Single
import org.jetbrains.anko.dip

class SystemNoticeActivity : BaseListActivity<NoticeBean, NoticeListViewModel>() {

    companion object {

        fun start(context: Context, type: MsgType) {
            context.startActivity(Intent(context, SystemNoticeActivity::class.java)
                    .putExtra("type", type.name))
        }
    }

    /**
     * Each row gets one delete item, 86 by 110 dp, on its right side only; the left menu is left
     * empty.
     */
    var mSwipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
        //1. 删除
        val menuItem = SwipeMenuItem(this).setImage(R.drawable.ic_systemnotice_delete)
                .setWidth(dip(86))
                .setHeight(dip(110))
        rightMenu.addMenuItem(menuItem)

    }

    /**
     * 侧滑菜单点击：
     * * position：菜单在Item中的位置；
     * * adapterPosition：Item在Adapter中的位置；
     * * direction：左侧菜单还是右侧菜单。
     * 删除对应通知，成功后从列表中移除。
     */
    var mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        // 先关闭菜单。
        menuBridge.closeMenu()
        // 左侧还是右侧菜单。
        val direction = menuBridge.direction
        // 菜单在Item中的Position：
        val menuPosition = menuBridge.position
        // The notice is looked up again when the delete succeeds, as the rows may have moved
        // meanwhile.
        var adapterPosition = menuBridge.adapterPosition
        var item = mAdapter.getItem(adapterPosition)
        Api.deleteNotice(item.id.toString(), item.type.toString())
                .flatMap {
                    val response = it.body()
                    // Success needs the body's code to be exactly the string "200"; a null body
                    // leaves the code null, so it takes the error branch.
                    if (response?.code == "200") {
                        // A null data field is swapped for a new plain Any so the Single still
                        // emits a value and the success callback runs.
                        val flat = response?.data
                                ?: (Any::class.java.newInstance())
                        Single.just(flat)
                    } else {
                        // The server's msg becomes the error text, with a fixed Chinese fallback
                        // meaning an error occurred.
                        val error = response?.msg
                                ?: "出错了"
                        Single.error(MxHttpException(error))
                    }
                }.toMain().`as`(AutoDispose.autoDisposable<Any>(scopeProvider)).subscribe({
                    // The row leaves the list only on success; AutoDispose drops this subscription
                    // when scopeProvider's scope ends.
                    mAdapter.remove(item)
                }, {
                    // HTTP failures and non-200 replies both end here and are shown in a dialog.
                    val errorInfo = it.handlerErrorInfo()
                    showErrorDialog(errorInfo)
                })
    }


    override fun obtainViewModel(): NoticeListViewModel {
        val viewModel = ViewModelProvider(this).get(NoticeListViewModel::class.java)
        // The view model's loading and dialog states are wired to the base activity before it is
        // returned.
        renderMultiState(viewModel)
        renderDialogState(viewModel)
        return viewModel.apply {
            // valueOf throws if the extra does not name a MsgType constant, so launch through
            // start.
            val type = intent.getStringExtra("type")
            this.type = MsgType.valueOf(type)
        }
    }

    override fun initData() {
    }

    override fun initView() {
        super.initView()
        initToolbar {
            // The right toolbar view is styled as a read-all text button and then hidden.
            right1 {
                (this as TextView).apply {
                    text = "全部已读"
                    setTextColor(color(R.color.black_33))
                    textSize = 14f
                }.setViewGone()
            }
        }
    }



    override fun onResume() {
        super.onResume()
        // Reloading on every resume refetches the list after returning from the detail screen.
        mViewModel.refreshData(false)
    }

    override fun obtainRecyclerView(): RecyclerView {
        // The layout's recycler_view must be a SwipeMenuRecyclerView, and the swipe menu is
        // attached before the base class uses it.
        return findViewById<SwipeMenuRecyclerView>(R.id.recycler_view).apply {

            setSwipeMenuCreator(mSwipeMenuCreator)
            setSwipeMenuItemClickListener(mMenuItemClickListener)
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<NoticeBean, out BaseViewHolder> {
        return SystemNoticeAdapter().apply {
            // A tap opens NoticeDetailActivity with the notice's id and type as strings.
            setOnItemClickListener { adapter, view, position ->
                val noticeBean = getItem(position)
                NoticeDetailActivity.start(this@SystemNoticeActivity, noticeBean.id.toString(), noticeBean.type.toString())
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_systemnotice

    override fun getToolbarTitle(): String {
        val type = intent.getStringExtra("type")
        // The title is the label of the MsgType named by the launch extra.
        return MsgType.valueOf(type).label
    }
}
