/*
 * Shows a list of notice categories, reloaded each time the screen resumes. Tapping an entry opens
 * `SystemNoticeActivity` for the `MsgType` matching the entry's numeric `type`. Refresh and
 * load-more gestures are off, and `initData` is empty, so `onResume` triggers every load,
 * including the first.
 */
package com.sellalin.volunteer.ui.volunteer.home

import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.enum_.MsgType
import com.sellalin.volunteer.ui.volunteer.home.adapter.NoticeListAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeBean
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeViewModel
import com.mx.draberex.ui.list.BaseListActivity

class NoticeActivity : BaseListActivity<NoticeBean, NoticeViewModel>() {

    override fun obtainViewModel(): NoticeViewModel {
        return ViewModelProvider(this).get<NoticeViewModel>(NoticeViewModel::class.java)
                .also {
                    renderMultiState(it)
                    renderDialogState(it)
                }
    }

    override fun initData() {

    }

    override fun initRefreshLayout() {
        mRefreshLayout.setEnableRefresh(false)
        mRefreshLayout.setEnableLoadMore(false)
    }

    override fun onResume() {
        super.onResume()
        // The reload runs on every return to the screen, for example when coming back from a
        // category, so the list is refreshed then as well.
        mViewModel.refreshData(true)
    }

    override fun obtainAdapter(): BaseQuickAdapter<NoticeBean, out BaseViewHolder> {
        return NoticeListAdapter().apply {
            setOnItemClickListener { _, _, i: Int ->
                val item = getItem(i)
                // `type` is 1-based: "1" maps to `MsgType.values()[0]`. It must be a non-null
                // numeric string between 1 and the number of `MsgType` values.
                SystemNoticeActivity.start(this@NoticeActivity, MsgType.values()[item.type!!.toInt() - 1])
            }
        }
    }

    override fun getToolbarTitle(): String? {
        return "消息通知"
    }
}
