/*
 * Shows the organization check-in intro screen under a fixed toolbar title; tapping enterTv opens
 * OrginInNextActivity without passing any extras.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.view.View

import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_orginin.*

import org.jetbrains.anko.startActivity

class OrginInActivity : BaseActivity(){
    override fun initView() {
        enterTv.setOnClickListener {
            startActivity<OrginInNextActivity>()
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_orginin

    override fun getToolbarTitle(): String? = "组织入驻"

    override fun getMultiStateReplaceView(): View? =null

    override fun initData() {
    }

}
