package com.mx.draberex.ui.list

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.draberex.ext.renderState
import com.mx.draberex.ui.BaseFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sellalin.volunteer.R
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A page showing a paged list: a SmartRefreshLayout (id refreshLayout) around a RecyclerView
 * (id recycler_view), fed by the view-model's pages. Pull refreshes page 1, load-more fetches the
 * next page.
 */
abstract class BaseListFragment<T, VM : BaseListViewModel<T>> : BaseFragment() {

    lateinit var mViewModel: VM

    @get:JvmName("mAdapterOf")
    lateinit var mAdapter: BaseQuickAdapter<T, out BaseViewHolder>

    fun getMAdapter(): BaseQuickAdapter<T, out BaseViewHolder> = mAdapter

    lateinit var mRefreshLayout: SmartRefreshLayout
    lateinit var mRecyclerView: RecyclerView

    /** Called once the view exists; subclasses usually bind the states here (renderMultiState). */
    abstract fun obtainViewModel(): VM

    abstract fun obtainAdapter(): BaseQuickAdapter<T, out BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.mx_list

    override fun getMultiStateReplaceView(): View? = mRefreshLayout

    override fun initView(parentView: View) {
        mRefreshLayout = parentView.findViewById(R.id.refreshLayout)
        mViewModel = obtainViewModel()
        initRecyclerView()
        initRefreshLayout()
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
        mViewModel.refreshData(false)
    }

    open fun obtainRecyclerView(): RecyclerView = requireView().findViewById(R.id.recycler_view)

    open fun initRecyclerView() {
        mRecyclerView = obtainRecyclerView()
        mAdapter = obtainAdapter()
        if (mRecyclerView.layoutManager == null) {
            mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        }
        mRecyclerView.adapter = mAdapter
    }

    open fun initRefreshLayout() {
        mRefreshLayout.setOnRefreshListener {
            onPullRefresh()
            mViewModel.refreshData(true)
        }
        mRefreshLayout.setOnLoadMoreListener { mViewModel.getNextPage() }
    }

    /** Called on each pull, before page 1 is reloaded: for data shown beside the list. */
    open fun onPullRefresh() {
    }

    /** Page 1 replaces the list, later pages are appended. */
    open fun onListLoadCompleted(data: RefreshPageData<T>) {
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
