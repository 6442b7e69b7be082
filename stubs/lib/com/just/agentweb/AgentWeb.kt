// Stand-in for AgentWeb (com.just.agentweb), not served by any registry: only the members this app calls.
package com.just.agentweb

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

/**
 * A WebView placed in a container. Built as AgentWeb.with(fragment).setAgentWebParent(container, lp)
 * .closeIndicator().setWebViewClient(client).createAgentWeb().ready().go(url).
 */
class AgentWeb private constructor(val webView: WebView) {

    /** Calls JavaScript functions of the loaded page. */
    val jsAccessEntrace = JsAccessEntrace(webView)

    /** Forwards the host's pause/resume/destroy to the WebView. */
    val webLifeCycle = WebLifeCycle(webView)

    class AgentBuilder internal constructor(private val fragment: Fragment) {
        /** The WebView is added to [parent] with [lp]. */
        fun setAgentWebParent(parent: ViewGroup, lp: ViewGroup.LayoutParams): IndicatorBuilder {
            val webView = WebView(fragment.requireActivity())
            parent.addView(webView, lp)
            return IndicatorBuilder(webView)
        }
    }

    class IndicatorBuilder internal constructor(private val webView: WebView) {
        /** No loading progress bar is shown above the page. */
        fun closeIndicator() = CommonBuilder(webView)
    }

    class CommonBuilder internal constructor(private val webView: WebView) {
        private var client: android.webkit.WebViewClient = WebViewClient()

        fun setWebViewClient(webViewClient: WebViewClient?) = apply { webViewClient?.let { client = it } }

        fun createAgentWeb() = PreAgentWeb(webView, client)
    }

    class PreAgentWeb internal constructor(private val webView: WebView, private val client: android.webkit.WebViewClient) {

        /** Turns on JavaScript and DOM storage and sets the client, so pages load inside the WebView. */
        @SuppressLint("SetJavaScriptEnabled")
        fun ready() = apply {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = client
        }

        fun go(url: String?): AgentWeb {
            if (url != null) webView.loadUrl(url)
            return AgentWeb(webView)
        }
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = AgentBuilder(fragment)
    }
}

class JsAccessEntrace internal constructor(private val webView: WebView) {

    /** Evaluates method('param1','param2',...) in the page, the params as JavaScript strings. */
    fun quickCallJs(method: String, vararg params: String?) {
        val args = params.joinToString(",") { p ->
            if (p == null) "null" else "'" + p.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "'"
        }
        webView.evaluateJavascript("$method($args)", null)
    }
}

class WebLifeCycle internal constructor(private val webView: WebView) {

    fun onPause() {
        webView.onPause()
    }

    fun onResume() {
        webView.onResume()
    }

    /** Stops loading, detaches and destroys the WebView. */
    fun onDestroy() {
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
