package com.mx.draberex.ui.list

import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.state.multi.MultiState
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.io.IOException

/**
 * A paged list: refreshData loads page 1, getNextPage the page after the last one loaded. The
 * pages arrive through observeRefreshDataState, the end of each load through
 * observeRefreshLayoutState; an empty or failed first load becomes the page's empty or error
 * state (with retry).
 */
abstract class BaseListViewModel<T> : BaseViewModel() {

    /** The query of every page request; getList adds the paging keys (page size 20). */
    val params = HashMap<String, String>()

    private var currentPage = 1
    private var request: Disposable? = null
    private var pendingPage = 0

    private val refreshDataSubject = PublishSubject.create<RefreshPageData<T>>().toSerialized()
    private val refreshLayoutSubject = PublishSubject.create<RefreshLayoutState>().toSerialized()

    abstract fun getList(currentPage: Int, params: HashMap<String, String>): Single<MxPage<T>>

    fun observeRefreshDataState(): Observable<RefreshPageData<T>> = refreshDataSubject.hide()

    fun observeRefreshLayoutState(): Observable<RefreshLayoutState> = refreshLayoutSubject.hide()

    /** Sets query values; a null value removes the key. */
    fun putParams(vararg pairs: Pair<String, String?>) {
        pairs.forEach { (key, value) ->
            if (value == null) params.remove(key) else params[key] = value
        }
    }

    /**
     * Loads page 1. false is a first load and shows the loading state; true is a pull or a reload
     * of a list already shown.
     */
    fun refreshData(isRefresh: Boolean) {
        load(1, isRefresh)
    }

    fun getNextPage() {
        load(currentPage + 1, true)
    }

    private fun load(page: Int, isRefresh: Boolean) {
        // A new load replaces one still running, so an older page cannot arrive after it.
        request?.dispose()
        // A replaced load-more still has to stop the footer's spinner.
        if (pendingPage > 1) refreshLayoutSubject.onNext(RefreshLayoutState(LayoutState.NONE, LayoutState.FAILED))
        pendingPage = page
        request = getList(page, params)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (page == 1 && !isRefresh) showLoading() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({ result ->
                pendingPage = 0
                currentPage = page
                val list = result.getPageList()
                val more = if (result.hasMore()) LayoutState.SUCCESS else LayoutState.NO_MORE_DATA
                refreshDataSubject.onNext(RefreshPageData(page, list))
                if (page == 1) {
                    refreshLayoutSubject.onNext(RefreshLayoutState(LayoutState.SUCCESS, more))
                    postMultiState(if (list.isEmpty()) MultiState.LOAD_EMPTY(true) else MultiState.LOAD_SUCCESS)
                } else {
                    refreshLayoutSubject.onNext(RefreshLayoutState(LayoutState.NONE, more))
                }
            }, { error ->
                pendingPage = 0
                val msg = handlerErrorInfo(error)
                if (page == 1) {
                    refreshLayoutSubject.onNext(RefreshLayoutState(LayoutState.FAILED, LayoutState.NONE))
                } else {
                    refreshLayoutSubject.onNext(RefreshLayoutState(LayoutState.NONE, LayoutState.FAILED))
                }
                when {
                    page == 1 && !isRefresh && error is IOException -> postMultiState(MultiState.NETWORK_ERROR(msg, true))
                    page == 1 && !isRefresh -> postMultiState(MultiState.LOAD_ERROR(msg, true))
                    else -> showToast(msg)
                }
            })
    }
}
