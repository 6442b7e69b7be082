/*
 * Sets up a paged list screen inside BaseActivity's initView: it finds the refresh layout, asks
 * for the view-model, wires the RecyclerView and the pull and load-more listeners, then subscribes
 * to two view-model streams. Pages go to the adapter; the layout state ends the running refresh or
 * load-more through renderState. Both streams are handled on the main thread and end with the
 * screen's scope, and initData then asks for page 1.
 */
package com.mx.draberex.ui.list

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.draberex.ext.renderState
import com.mx.draberex.ui.BaseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sellalin.volunteer.R
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A screen showing a paged list: a SmartRefreshLayout (id refreshLayout) around a RecyclerView
 * (id recycler_view), fed by the view-model's pages. Pull refreshes page 1, load-more fetches the
 * next page.
 */
abstract class BaseListActivity<T, VM : BaseListViewModel<T>> : BaseActivity() {

    /**
     * All four are set in initView; reading one earlier throws.
     */
    lateinit var mViewModel: VM
    lateinit var mAdapter: BaseQuickAdapter<T, out BaseViewHolder>
    lateinit var mRefreshLayout: SmartRefreshLayout
    lateinit var mRecyclerView: RecyclerView

    /** Called once the views exist; subclasses usually bind the states here (renderMultiState). */
    abstract fun obtainViewModel(): VM

    abstract fun obtainAdapter(): BaseQuickAdapter<T, out BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.mx_list

    /**
     * The state views cover only the refresh layout, so the title bar stays usable.
     */
    override fun getMultiStateReplaceView(): View? = mRefreshLayout

    override fun initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout)
        // mRefreshLayout is assigned first because a subclass may bind states in obtainViewModel,
        // and showing a state reads getMultiStateReplaceView.
        mViewModel = obtainViewModel()
        initRecyclerView()
        initRefreshLayout()
        // Subscribed here, before BaseActivity calls initData, so page 1's results reach a live
        // subscriber.
        mViewModel.observeRefreshDataState()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { onListLoadCompleted(it) }
        mViewModel.observeRefreshLayoutState()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { mRefreshLayout.renderState(it.refreshState, it.loadMoreState) }
    }

    /** Loads page 1. */
    override fun initData() {
        // false marks a load not started by a pull; the pull listener passes true.
        mViewModel.refreshData(false)
    }

    open fun obtainRecyclerView(): RecyclerView = findViewById(R.id.recycler_view)

    open fun initRecyclerView() {
        mRecyclerView = obtainRecyclerView()
        mAdapter = obtainAdapter()
        // A layout manager already set, from the layout or by an overridden obtainRecyclerView, is
        // kept.
        if (mRecyclerView.layoutManager == null) {
            mRecyclerView.layoutManager = LinearLayoutManager(this)
        }
        mRecyclerView.adapter = mAdapter
    }

    open fun initRefreshLayout() {
        mRefreshLayout.setOnRefreshListener { mViewModel.refreshData(true) }
        mRefreshLayout.setOnLoadMoreListener { mViewModel.getNextPage() }
    }

    /** Page 1 replaces the list, later pages are appended. */
    open fun onListLoadCompleted(data: RefreshPageData<T>) {
        // Example: pageNum 1 replaces the adapter's list, and pageNum 3 is appended after it.
        if (data.pageNum == 1) {
            mAdapter.setList(data.data)
        } else {
            mAdapter.addData(data.data)
        }
    }

    override fun doIfRetry(retry: Boolean): () -> Unit = {
        if (retry) mViewModel.refreshData(false)
    }
}
