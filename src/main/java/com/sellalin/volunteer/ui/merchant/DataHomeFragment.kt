package com.sellalin.volunteer.ui.merchant

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout

import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.WebConstants
import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import com.mx.draberex.ui.BaseFragment

/**
 * Hosts a web page and, once it has loaded, passes the login token to it through JavaScript.
 */
class DataHomeFragment : BaseFragment(){

    private var agentWeb: AgentWeb? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_datahome
    }

    override fun getMultiStateReplaceView(): View? {
        return requireView().findViewById<LinearLayout>(R.id.layout_container)
    }

    override fun initView(parentView: View) {
        // Sizes the placeholder view to the status bar height so the web content starts below the
        // status bar.
        val statusHeight = ImmersionBar.getStatusBarHeight(requireActivity())
        requireView().findViewById<View>(R.id.fake_status_bar).layoutParams.height = statusHeight
        agentWeb = AgentWeb.with(this) //传入Activity or Fragment
            .setAgentWebParent(requireView().findViewById(R.id.layout_container), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)) //传入AgentWeb 的父控件 ，并为其增加父控件默认的 LayoutParams
            .closeIndicator()
            .setWebViewClient(object : WebViewClient() {
                // Once the page has loaded, so its "toinfo" function exists, hides loading and
                // calls it with the token.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    restoreView()
                    agentWeb?.jsAccessEntrace?.quickCallJs("toinfo", AppHolder.token)
                }
            })
            .createAgentWeb() //创建AentWeb
            .ready() //设置 WebSettings
            .go(WebConstants.earningsBoard) //WebView载入该url地址的页面并显示
    }

    override fun initData() {
        showLoading()
    }
    override fun onPause() {
        super.onPause()
        // Forwards fragment lifecycle to the WebView so it pauses, resumes and is released with
        // the fragment.
        agentWeb?.webLifeCycle?.onPause()
    }

    override fun onResume() {
        super.onResume()
        agentWeb?.webLifeCycle?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

}
