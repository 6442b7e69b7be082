package com.sellalin.volunteer.ui.admin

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
import kotlinx.android.synthetic.main.fragment_databoard.*

/**
 * @description  数据看板
 */
class DataBoardFragment : BaseFragment() {

    // Null until initView builds it; the lifecycle and page-load callbacks use safe calls, so they
    // do nothing before then.
    private var agentWeb: AgentWeb? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_databoard
    }

    override fun initView(parentView: View) {
        fake_status_bar.layoutParams.height = ImmersionBar.getStatusBarHeight(requireActivity())

        agentWeb =
            AgentWeb.with(this)
                .setAgentWebParent(
                    requireView().findViewById(R.id.layout_container),
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                )
                .closeIndicator()
                .setWebViewClient(object : WebViewClient() {
                    // The token is pushed into the page by JS once the page has loaded, so its
                    // toinfo function exists; the loading state shown in initData stays until then.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        restoreView()
                        agentWeb?.jsAccessEntrace?.run {
                            quickCallJs("toinfo",AppHolder.token)
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(WebConstants.dataBoard)
    }

    override fun getMultiStateReplaceView(): View {
        return requireView().findViewById(R.id.layout_container)
    }

    override fun initData() {
        showLoading()
    }

    override fun onPause() {
        super.onPause()
        agentWeb?.webLifeCycle?.onPause()
    }

    override fun onResume() {
        super.onResume()
        agentWeb?.webLifeCycle?.onResume()

    }

    override fun onDestroy() {

        super.onDestroy()
        // Forwards destruction to the web view after the fragment's own teardown.
        agentWeb?.webLifeCycle?.onDestroy()

    }

}
