/*
 * Fills a static about screen: initView writes AppHolder.versionName into versionTv prefixed with
 * v, so 1.2.0 shows as v1.2.0, and initData loads nothing.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.view.View

import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_abuot.*

class AboutActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_abuot

    override fun getToolbarTitle() = "关于我们"

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        versionTv.text = "v${AppHolder.versionName}"
    }

    override fun initData() {
    }
}
