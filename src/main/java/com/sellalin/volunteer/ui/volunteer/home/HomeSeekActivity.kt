/*
 * A search screen that lists results of one of three kinds picked from a popup. Both picking a
 * kind and typing in the search field write `keyWord` and `type` into the view model's params and
 * then force a refresh. `type` is always the 1-based position of `typeTv`'s current text in
 * `list`. Pull-to-refresh and load-more are switched off, so the search drives every reload.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.home

import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.adapter.HomeSeekAdapter
import com.sellalin.volunteer.ui.volunteer.home.dialog.SpecSelectDialog
import com.sellalin.volunteer.ui.volunteer.home.model.HomeSeek
import com.sellalin.volunteer.ui.volunteer.home.model.HomeSeekViewModel
import com.sellalin.volunteer.ui.volunteer.store.StoreDetailActivity
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ui.list.BaseListActivity
import com.uber.autodispose.autoDisposable
import kotlinx.android.synthetic.main.activity_homeseek.*
import java.util.concurrent.TimeUnit

class HomeSeekActivity : BaseListActivity<HomeSeek, HomeSeekViewModel>() {
    /**
     * The order matters: a label's index plus one is the `type` value sent, and the item-click
     * routing depends on that value.
     */
    private val list = listOf("活动", "组织", "商铺")

    override fun initRefreshLayout() {
        // With both gestures off, the list loads only through the explicit `refreshData(true)`
        // calls below.
        mRefreshLayout.setEnableRefresh(false)
        mRefreshLayout.setEnableLoadMore(false)
    }

    override fun initView() {
        super.initView()
        typeTv.setOnClickListener {
            // The dialog receives the current label as its selection, and the callback receives
            // the label the user picks.
            SpecSelectDialog(this, list, typeTv.text.toString()) {
                typeTv.text = it
                // For example, picking the second label gives index 1, which is sent as "2".
                mViewModel.putParams("type" to (list.indexOf(it) + 1).toString())
                mViewModel.refreshData(true)
            }.setAlignBackground(true).setOutSideTouchable(false)
                    .showPopupWindow(line)
        }
        cancleTv.setOnClickListener { finish() }
        // `skipInitialValue` stops the field's starting text from firing a search when the
        // subscription begins. The 300 ms debounce then folds a burst of keystrokes into a single
        // request.
        seekEt.textChanges().skipInitialValue().debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.ui).autoDisposable(this.scopeProvider)
                .subscribe {
                    // Keyword and type are written together, so every search uses the kind
                    // currently shown in `typeTv`.
                    mViewModel.putParams("keyWord" to it.toString(), "type" to (list.indexOf(typeTv.text.toString()) + 1).toString())
                    mViewModel.refreshData(true)
                }
    }

    override fun obtainViewModel(): HomeSeekViewModel {
        return ViewModelProvider(this).get<HomeSeekViewModel>(HomeSeekViewModel::class.java)
                .also {
                    renderMultiState(it)
                    renderDialogState(it)
                }.apply {
                    // These are the starting params. If `typeTv`'s initial text matches no label,
                    // `indexOf` returns -1 and `type` becomes "0".
                    putParams("keyWord" to "", "type" to (list.indexOf(typeTv.text.toString()) + 1).toString())
                }
    }

    override fun obtainAdapter(): BaseQuickAdapter<HomeSeek, out BaseViewHolder> {
        return HomeSeekAdapter().apply {
            setOnItemClickListener { _, view, position ->
                val item = getItem(position)
                // The result opens the detail of the type searched (1 activity, 2 organisation, 3 shop).
                when (mViewModel.params["type"]) {
                    "2" -> OrganDetailActivity.start(this@HomeSeekActivity, item.id)
                    "3" -> StoreDetailActivity.start(this@HomeSeekActivity, item.id)
                    else -> EventDetailActivity.start(this@HomeSeekActivity, item.id)
                }
            }
        }
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_homeseek
    }
}
