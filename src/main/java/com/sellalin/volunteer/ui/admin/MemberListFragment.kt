/*
 * Shows an organization's member list with paging, a debounced name search and per-member actions:
 * remove, grant or revoke admin, and add hours. The view model supplies page data, refresh-layout
 * state and operation results as streams. The fragment renders them, replacing or appending
 * adapter rows by page number. After each successful operation it shows a success dialog and
 * reloads. Every subscription is bound to the fragment's scope provider through AutoDispose.
 */
package com.sellalin.volunteer.ui.admin

import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.adapter.MemberListAdapter
import com.sellalin.volunteer.ui.admin.model.ListOrgVolunteer
import com.sellalin.volunteer.ui.admin.model.MemberListViewModel
import com.sellalin.volunteer.ui.admin.model.ReqAdmin
import com.sellalin.volunteer.util.showInputTimeDialog
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.loadMores
import com.mx.draberex.ext.refreshes
import com.mx.draberex.ext.renderState
import com.mx.draberex.ext.toMain
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.ui.list.RefreshPageData
import com.uber.autodispose.AutoDispose

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_memberlist.view.*

class MemberListFragment : BaseFragment() {
    // Assigned in initView; initData and the refresh and load-more handlers read it, so they
    // depend on initView having run first.
    private lateinit var mViewModel: MemberListViewModel
    // Created only while hasLoadData is false; later initView calls reuse this instance, so rows
    // already loaded stay in place when the view is rebuilt.
    private lateinit var adapter: MemberListAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_memberlist
    }

    override fun getMultiStateReplaceView(): View {
        return requireView().refreshLayout
    }

    override fun initView(parentView: View) {
        val viewModel = ViewModelProvider(this).get(MemberListViewModel::class.java)
        // Hooks the view model's page state and dialog state into the base fragment's rendering
        // before any load starts.
        renderMultiState(viewModel)
        renderDialogState(viewModel)
        mViewModel = viewModel

        if (!hasLoadData) {
            // The three callbacks turn adapter row actions into view-model requests, keyed by the
            // member id and, where passed, the organization id.
            adapter = MemberListAdapter(this, arrayListOf(), { id, orgId ->
                mViewModel.kickOut(ReqAdmin(orgId, id))
            }, { id, admin, orgId ->
                if (admin == "0") {
                    // A flag of "0" grants admin; any other value, including an empty one, cancels
                    // it.
                    mViewModel.setAdmin(ReqAdmin(orgId, id))
                } else {
                    mViewModel.cancelAdmin(ReqAdmin(orgId, id))
                }
            }, { id ->
                (activity as BaseActivity).showInputTimeDialog(
                    "请输入增加时长(小时)", okEvent = {
                        if (it.isNotEmpty()) {
                            // Only non-empty input is forwarded, and the text goes through as
                            // typed, with no number conversion here.
                            mViewModel.addHours(id, it)
                        } else {
                            showToast("请输入内容")
                        }
                    }
                )

            })
            // Subscribed once, together with the adapter, so rebuilding the view does not attach a
            // second page listener.
            viewModel.observeRefreshDataState()
                .observeOn(RxSchedulers.ui)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { pageData ->
                    onListLoadCompleted(pageData)
                }
        }

        initRefreshLayout()
        requireView().recycler_view.layoutManager = LinearLayoutManager(context)
        requireView().recycler_view.adapter = adapter

        // 刷新布局状态逻辑
        viewModel.observeRefreshLayoutState()
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                requireView().refreshLayout.renderState(it.refreshState, it.loadMoreState)
            }


        // Each edit, after 300 ms with no further typing, stores the text as the userName
        // parameter and reloads; typing three letters quickly sends one request, not three.
        // skipInitialValue keeps the current text from starting a load when the view is created.
        requireView().seekEt
            .textChanges()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe{
                viewModel.putParams("userName" to it.toString())
                viewModel.refreshData(true)
            }
    }

    override fun initData() {
        // Starts the first load; the subscription below reloads after each result emitted by
        // observeOperation.
        mViewModel.refreshData(false)
        mViewModel.observeOperation().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe{
            showSuccessDialog("操作成功")
            mViewModel.refreshData(true)
        }
    }


    private fun initRefreshLayout() {
        requireView().refreshLayout.setEnableOverScrollDrag(false)
        //禁止越界回弹
        requireView().refreshLayout.setEnableOverScrollBounce(false)
        //下拉回调
        requireView().refreshLayout.refreshes()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.refreshData(true)
            }
        requireView().refreshLayout.loadMores()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.getNextPage()
            }
    }

    private fun onListLoadCompleted(data: RefreshPageData<ListOrgVolunteer>) {
        // Page 1 replaces all rows with a copy of the list, so a refresh or new search drops old
        // results; any other page, such as page 2, is appended after the rows already shown.
        if (data.pageNum == 1) {
            //说明是第一页,直接替换数据
            adapter.setData(ArrayList(data.data))
        } else {
            //说明是下一页
            adapter.addData(data.data)
        }
    }
}
