/*
 * Help screen with two entries: one opens FeedBackActivity, the other hands a fixed phone number
 * to a dial intent.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.view.View

import com.blankj.utilcode.util.IntentUtils
import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_help.*

import org.jetbrains.anko.startActivity

class HelpActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }

    override fun getToolbarTitle(): String {
        return "帮助中心"
    }

    override fun initData() {

    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun initView() {

        feedbackLayout.setOnClickListener {
            startActivity<FeedBackActivity>()
        }

        serviceLayout.setOnClickListener {
            // The number is hard-coded here, so changing the service contact means editing this
            // call.
            startActivity(IntentUtils.getDialIntent("10000000000"))
        }
    }
}
