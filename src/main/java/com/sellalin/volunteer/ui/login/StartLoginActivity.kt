/*
 * Entry screen whose two buttons send the user either to the password login screen or to
 * registration. It has no toolbar title, loads no data and provides no multi-state view.
 */
package com.sellalin.volunteer.ui.login

import android.view.View
import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_startlogin.*
import org.jetbrains.anko.startActivity

class StartLoginActivity :BaseActivity(){
    override fun getLayoutId() = R.layout.activity_startlogin
    override fun initView() {
        loginBtn.setOnClickListener {
            startActivity<LoginPassWordActivity>()
        }

        registerBtn.setOnClickListener {
            startActivity<RegisterActivity>()
        }
    }

    override fun initData() {
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }
}
