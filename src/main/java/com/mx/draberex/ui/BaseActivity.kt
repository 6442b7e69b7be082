package com.mx.draberex.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.mx.draberex.app.BaseApp
import com.mx.draberex.state.dialog.DialogState
import com.mx.draberex.state.multi.MultiState
import com.sellalin.volunteer.R
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject

/**
 * The base of every screen: getLayoutId() is inflated under a simple title bar (shown when
 * getToolbarTitle() is not null), then initView() and initData() run.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val destroyScope = CompletableSubject.create()

    /** Subscriptions bound to it end when the screen is destroyed. */
    @get:JvmName("scopeProviderOf")
    val scopeProvider: ScopeProvider = ScopeProvider { destroyScope }

    fun getScopeProvider(): ScopeProvider = scopeProvider

    private val pageStates by lazy { PageStateHelper(this) }
    private lateinit var toolbar: View
    private var released = false

    abstract fun getLayoutId(): Int

    /** The title bar's text; null shows no title bar. */
    abstract fun getToolbarTitle(): String?

    /** The view the loading/empty/error states cover; null shows no such states. */
    abstract fun getMultiStateReplaceView(): View?

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mx_activity_base)
        val content = findViewById<FrameLayout>(R.id.mx_content)
        layoutInflater.inflate(getLayoutId(), content, true)
        pageStates.host = content
        toolbar = findViewById(R.id.mx_toolbar)
        val title = getToolbarTitle()
        if (title != null) {
            toolbar.visibility = View.VISIBLE
            findViewById<TextView>(R.id.mx_toolbar_title).text = title
            findViewById<View>(R.id.mx_toolbar_back).setOnClickListener { onBackPressed() }
        } else {
            toolbar.visibility = View.GONE
        }
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(statusBarDarkFont(), 0.2f)
            .apply { if (title != null) titleBar(toolbar) }
            .init()
        initView()
        initData()
        // Restored by the system after the process was killed: the app's own start never ran.
        if (savedInstanceState != null && BaseApp.app_force_killed_tag != 1) {
            protectApp()
        }
    }

    /** Whether the status bar text is dark (for light pages). */
    open fun statusBarDarkFont(): Boolean = true

    /**
     * Called when the app was killed in the background and this screen is being restored on its
     * own: starts the app again from its launcher screen.
     */
    open fun protectApp() {
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(it)
        }
        finish()
    }

    /** Teardown that must not wait for onDestroy: runs once, when the screen is finishing. */
    open fun onRelease() {
    }

    private fun release() {
        if (!released) {
            released = true
            onRelease()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) release()
    }

    override fun onDestroy() {
        release()
        pageStates.dismissDialog()
        destroyScope.onComplete()
        super.onDestroy()
    }

    /** The title bar's right slots: right0 is an image, right1 a text; both stay hidden until shown. */
    inner class ToolbarScope {
        fun right0(block: View.() -> Unit) {
            findViewById<View>(R.id.mx_toolbar_right0).block()
        }

        fun right1(block: View.() -> Unit) {
            findViewById<View>(R.id.mx_toolbar_right1).block()
        }
    }

    fun initToolbar(block: ToolbarScope.() -> Unit) {
        ToolbarScope().block()
    }

    /** The action of a retry button; by default it loads the page again. */
    open fun doIfRetry(retry: Boolean): () -> Unit = {
        if (retry) initData()
    }

    fun renderMultiState(vm: BaseViewModel) {
        vm.observeMultiViewState()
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

    fun renderDialogState(vm: BaseViewModel) {
        vm.observeDialogState()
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

    fun showToast(msg: String) = pageStates.showToast(msg)

    fun showLoading(msg: String? = null) =
        pageStates.showState(getMultiStateReplaceView(), true, msg, null)

    fun restoreView() = pageStates.restoreView()

    fun showEmpty(msg: String, retry: (() -> Unit)? = null) =
        pageStates.showState(getMultiStateReplaceView(), false, msg, retry)

    fun showError(msg: String, retry: (() -> Unit)? = null) =
        pageStates.showState(getMultiStateReplaceView(), false, msg, retry)

    fun showNetworkError(msg: String, retry: (() -> Unit)? = null) =
        pageStates.showState(getMultiStateReplaceView(), false, msg, retry)

    fun showLoadingDialog(msg: String? = null) = pageStates.showLoadingDialog(msg)

    fun dismissDialog() = pageStates.dismissDialog()

    fun showErrorDialog(msg: String) = pageStates.showErrorDialog(msg)

    fun showSuccessDialog(msg: String) = pageStates.showSuccessDialog(msg)
}
