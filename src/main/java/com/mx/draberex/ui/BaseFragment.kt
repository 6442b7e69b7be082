package com.mx.draberex.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.mx.draberex.state.dialog.DialogState
import com.mx.draberex.state.multi.MultiState
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject

/**
 * The base of every page fragment. On each new view: onBindViewBefore, then initView; initData
 * runs once, with the first view (hasLoadData is true afterwards), and lazyLoad the first time the
 * page is shown to the user.
 */
abstract class BaseFragment : Fragment() {

    private val destroyScope = CompletableSubject.create()

    /** Subscriptions bound to it end when the fragment is destroyed. */
    @get:JvmName("scopeProviderOf")
    val scopeProvider: ScopeProvider = ScopeProvider { destroyScope }

    fun getScopeProvider(): ScopeProvider = scopeProvider

    /** Whether initData has run. */
    var hasLoadData = false
        private set

    private var lazyLoaded = false
    private var pageStates: PageStateHelper? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(parentView: View)

    abstract fun initData()

    /** The view the loading/empty/error states cover; null shows no such states. */
    abstract fun getMultiStateReplaceView(): View?

    /** Work done once, the first time the page is visible. */
    open fun lazyLoad() {
    }

    /** Called with the inflated view before initView. */
    open fun onBindViewBefore(mRoot: View?, savedInstanceState: Bundle?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout sits in a frame that also holds the state views.
        val root = FrameLayout(inflater.context)
        inflater.inflate(getLayoutId(), root, true)
        states().host = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBindViewBefore(view, savedInstanceState)
        initView(view)
        if (!hasLoadData) {
            hasLoadData = true
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        tryLazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) tryLazyLoad()
    }

    private fun tryLazyLoad() {
        if (!lazyLoaded && isResumed && !isHidden && view != null) {
            lazyLoaded = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        pageStates?.host = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        pageStates?.dismissDialog()
        destroyScope.onComplete()
        super.onDestroy()
    }

    private fun states(): PageStateHelper =
        pageStates ?: PageStateHelper(requireActivity()).also { pageStates = it }

    /** The action of a retry button; by default it loads the page again. */
    open fun doIfRetry(retry: Boolean): () -> Unit = {
        if (retry) initData()
    }

    open fun renderMultiState(viewModel: BaseViewModel) {
        viewModel.observeMultiViewState()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                when (it) {
                    is MultiState.LOADING -> showLoading(it.msg)
                    is MultiState.LOAD_EMPTY -> showEmpty("暂无数据", if (it.retry) doIfRetry(true) else null)
                    is MultiState.LOAD_ERROR -> showError(it.msg, if (it.retry) doIfRetry(true) else null)
                    is MultiState.NETWORK_ERROR -> showNetworkError(it.msg, if (it.retry) doIfRetry(true) else null)
                    MultiState.LOAD_SUCCESS -> restoreView()
                }
            }
    }

    fun renderDialogState(viewModel: BaseViewModel) {
        viewModel.observeDialogState()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                when (it) {
                    is DialogState.LOADING -> showLoadingDialog(it.msg)
                    DialogState.DISMISS -> dismissDialog()
                    is DialogState.ERROR -> showErrorDialog(it.msg)
                    is DialogState.TOAST -> showToast(it.msg)
                }
            }
    }

    /** The same, with the view-model as receiver: `viewModel.apply { renderMultiState() }`. */
    @JvmName("renderMultiStateOf")
    fun BaseViewModel.renderMultiState() = renderMultiState(this)

    @JvmName("renderDialogStateOf")
    fun BaseViewModel.renderDialogState() = renderDialogState(this)

    fun showToast(msg: String) = states().showToast(msg)

    fun showLoading(msg: String? = null) = states().showState(getMultiStateReplaceView(), true, msg, null)

    fun restoreView() = states().restoreView()

    fun showEmpty(msg: String, retry: (() -> Unit)? = null) =
        states().showState(getMultiStateReplaceView(), false, msg, retry)

    fun showError(msg: String, retry: (() -> Unit)? = null) =
        states().showState(getMultiStateReplaceView(), false, msg, retry)

    fun showNetworkError(msg: String, retry: (() -> Unit)? = null) =
        states().showState(getMultiStateReplaceView(), false, msg, retry)

    fun showLoadingDialog(msg: String? = null) = states().showLoadingDialog(msg)

    fun dismissDialog() = states().dismissDialog()

    fun showErrorDialog(msg: String) = states().showErrorDialog(msg)

    fun showSuccessDialog(msg: String) = states().showSuccessDialog(msg)
}
