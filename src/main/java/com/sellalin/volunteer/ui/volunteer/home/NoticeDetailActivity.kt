/*
 * Loads one notice by the `id` and `type` extras and shows its title, logo, publisher name and
 * time. Its HTML content is rendered in a WebView. The response is unwrapped into a `NoticeBean`
 * or an `MxHttpException` before reaching the UI thread. Image tags are rewritten to fit the
 * screen width before loading. `TextWebViewClient` keeps http(s) links inside the WebView and
 * hands every other scheme to the system.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeBean
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.autoDisposable
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_noticedetail.*
import org.jetbrains.anko.startActivity
import org.jsoup.Jsoup

class NoticeDetailActivity : BaseActivity() {
    /**
     * Decides what happens when a link in the rendered content is followed.
     */
    class TextWebViewClient : WebViewClient() {
        //OverrideUrl不仅改变app内部Html标签点击跳转行为,还改变app内部点击超链接的行为
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning false lets the WebView go on with its own handling of the request.
            // Returning true tells it the URL was dealt with here.
            var result = false
            if (request?.url.toString().startsWith("http://")
                    || request?.url.toString().startsWith("https://")) {
                view!!.loadUrl(request?.url.toString())
            } else {
                //非 http(s) 链接交给系统处理
                try {
                    // An exception from starting the intent is caught and printed, so such a link
                    // then does nothing.
                    ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString())))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Returning true stops the WebView from trying to load the non-http URL itself.
                result = true
            }
            return result
        }
    }

    override fun getMultiStateReplaceView(): View {
        // The multi-state loading and error views replace this view.
        return layout
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_noticedetail
    }

    override fun initView() {
        // Both extras are put by `start` in the companion object.
        val id = intent.getStringExtra("id")
        val type = intent.getStringExtra("type")
        Api.getNoticeDetail(id, type)
                .flatMap {
                    // Success requires body code "200". A missing body yields a null code, so it
                    // takes the error path with the fallback message.
                    if (it.body()?.code == "200") {
                        // A null `data` becomes a `NoticeBean` built by its no-arg constructor, so
                        // the screen shows that object's default field values rather than failing.
                        Single.just(it.body()?.data ?: NoticeBean::class.java.newInstance())
                    } else {
                        Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                    }
                }.toMain().doOnSubscribe { showLoading() }.autoDisposable(this.scopeProvider).subscribe({
                    // `restoreView` puts the content back in place of the loading view shown in
                    // `doOnSubscribe`.
                    restoreView()
                    titleTv.text = it.title
                    // The launcher icon is used while the logo loads and whenever the load fails.
                    Glide.with(this)
                            .load(it.logo)
                            .error(R.mipmap.ic_launcher)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(headIv)
                    nameTv.text = it.releaseName
                    timeTv.text = it.releaseTime
                    // With null content the WebView is never configured or loaded and stays blank.
                    it.content?.let { content ->
                        webview.settings.javaScriptEnabled = true
                        webview.settings.useWideViewPort = false// 设置此属性，可任意比例缩放。大视图模式
                        webview.settings.loadWithOverviewMode = true// 和setUseWideViewPort(boolean)一起解决网页自适应问题
                        webview.settings.setSupportZoom(true)// 是否可缩放，默认true
                        webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

                        webview.settings.allowFileAccess = true// 设置可以访问文件
                        webview.settings.loadsImagesAutomatically = true// 支持自动加载图片
                        webview.settings.defaultTextEncodingName = "utf-8"// 设置编码格式
                        webview.settings.domStorageEnabled = true
                        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        //开启 application Cache 功能
                        webview.settings.setAppCacheEnabled(true)
                        webview.settings.javaScriptCanOpenWindowsAutomatically = true
                        webview.settings.setSupportMultipleWindows(true)

                        // This client routes each link as described in `TextWebViewClient`.
                        webview.webViewClient = TextWebViewClient()
                        webview.isHorizontalScrollBarEnabled = false// 水平不显示
                        webview.isVerticalScrollBarEnabled = false// 垂直不显示

                        // There is no base URL, so relative links and image paths in the content
                        // have nothing to resolve against.
                        webview.loadDataWithBaseURL(null, getNewContent(content), "text/html", "utf-8", null)
                    }
                }, {
                    // This covers both network failures and the non-"200" error raised above.
                    showError(it.handlerErrorInfo())
                })
    }

    /**
     * 重新设置图片宽度及高度
     */
    private fun getNewContent(htmltext: String): String {
        // Jsoup wraps a fragment in a full html/head/body document, and `toString` returns that
        // whole document.
        val doc = Jsoup.parse(htmltext)
        val elements = doc.getElementsByTag("img")
        for (element in elements) {
            // Any existing width or height is overwritten, so each image fills the view's width
            // and keeps its aspect ratio.
            element.attr("width", "100%").attr("height", "auto")
        }
        return doc.toString()
    }

    /**
     * Intentionally empty: the request is made in `initView`.
     */
    override fun initData() {

    }

    override fun getToolbarTitle(): String? {
        return "消息详情"
    }

    companion object {

        /**
         * Callers must pass both values, because `initView` sends them unchanged to
         * `Api.getNoticeDetail`.
         */
        fun start(context: Context, id: String, type: String) {
            context.startActivity<NoticeDetailActivity>("id" to id, "type" to type)
        }
    }
}
