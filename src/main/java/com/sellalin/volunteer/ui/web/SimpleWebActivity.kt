/*
 * start packs the url and title into the intent extras. getToolbarTitle and initData read them
 * back, and the WebView is used from initView until onDestroy destroys it.
 */
package com.sellalin.volunteer.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebViewClient
import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_simple_web.*

/**
 * Shows one web page (agreements, banner links) under the given title.
 */
class SimpleWebActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_simple_web

    // A missing title shows an empty toolbar title instead of null.
    override fun getToolbarTitle(): String? = intent.getStringExtra(KEY_TITLE) ?: ""

    override fun getMultiStateReplaceView(): View? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page instead of an outside browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        webView.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }

    override fun onBackPressed() {
        // Back steps through the page history first, and only with no history left does the screen
        // close.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"

        fun start(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, SimpleWebActivity::class.java)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_TITLE, title)
            // A context that is not an Activity, such as the application, has no task of its own,
            // so starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
