/*
 * Merchant home screen that switches among four fragments from a bottom radio group, using
 * FragmentSwitcher with one tag per tab. It listens on MxGlobal.bus for UserKickEvent; a kick
 * clears the login and starts this activity again with a "main_logout" extra, which onNewIntent
 * turns into opening the password login and finishing. onNewIntent also selects the home or mine
 * tab on request and sends the app to the splash screen when "intent_kill" is 1. Leaving takes two
 * back presses within two seconds.
 */
package com.sellalin.volunteer.ui.merchant

import android.content.Intent
import android.view.View

import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.event.UserKickEvent
import com.sellalin.volunteer.ui.login.LoginPassWordActivity
import com.sellalin.volunteer.ui.start.SplashActivity
import com.sellalin.volunteer.util.LocationHelper
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.FragmentSwitcher

import kotlinx.android.synthetic.main.activity_main_merchant.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MainMerChantActivity : BaseActivity() {

    companion object {
        private const val TAB_DATA = "tab_data"
        private const val TAB_ORDER = "tab_order"
        private const val TAB_REFUND = "tab_refund"
        private const val TAB_MERMINE = "tab_mermine"
    }

    /**
     * Id of the tab last handled; it starts at 0, so the first check always switches.
     */
    private var checkId: Int = 0

    private lateinit var fragmentSwitcher: FragmentSwitcher

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_merchant
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun initView() {
        // Registered here and unregistered in onRelease, so kick events arrive only while this
        // screen is active.
        MxGlobal.bus.register(this)
        LocationHelper.getLocation()
        fragmentSwitcher = FragmentSwitcher(R.id.fl_content, supportFragmentManager)
        // All four fragments must be added before checkTab below fires the listener.
        fragmentSwitcher
            .addFragment(TAB_DATA, DataHomeFragment::class.java)
            .addFragment(TAB_ORDER, OrderFragment::class.java)
            .addFragment(TAB_REFUND, RefundFragment::class.java)
            .addFragment(TAB_MERMINE, MyFragment::class.java)
        nav_main.setOnCheckedChangeListener { _, checkedId ->

            if (checkedId == checkId) return@setOnCheckedChangeListener
            checkId = checkedId
            when (checkedId) {
                R.id.tab_data -> fragmentSwitcher.switchFragment(TAB_DATA)
                R.id.tab_order -> fragmentSwitcher.switchFragment(TAB_ORDER)
                R.id.tab_refund -> fragmentSwitcher.switchFragment(TAB_REFUND)
                R.id.tab_mermine -> fragmentSwitcher.switchFragment(TAB_MERMINE)
            }
        }
        // Checking the button fires the listener, which shows the data tab first.
        checkTab(TAB_DATA)
    }

    override fun initData() {

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            intent.getStringExtra("main_intent")?.let {
                when (it) {
                    "main_home" -> checkTab(TAB_DATA)
                    "main_mine" -> checkTab(TAB_MERMINE)
                    "main_logout" -> {
                        startActivity<LoginPassWordActivity>()
                        finish()
                    }
                }
            }
        }
        // This is tested separately from "main_intent", so one intent can select a tab and also
        // restart through the splash screen.
        if (intent?.getIntExtra("intent_kill", 0) == 1) {
            protectApp()
        }
    }

    /**
     * Only checks the button; the listener does the switch, and it skips a tab that is already
     * current.
     */
    private fun checkTab(tabTag: String) {
        when (tabTag) {
            TAB_MERMINE -> nav_main.check(R.id.tab_mermine)
            TAB_DATA -> nav_main.check(R.id.tab_data)
            TAB_REFUND -> nav_main.check(R.id.tab_refund)
            TAB_ORDER -> nav_main.check(R.id.tab_order)
        }
    }

    override fun onRelease() {
        super.onRelease()
        MxGlobal.bus.unregister(this)
        LocationHelper.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationHelper.destory()
    }

    //是否能够在双击退出后进行系统杀进程的清理
    private var lastTime = 0L
    /**
     * A first press stores the time and shows a toast; a second press 1500 ms later finishes every
     * activity in the task and ends the process, while one 2500 ms later counts as a new first
     * press.
     */
    override fun onBackPressed() {
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastTime < 2000) {
            super.onBackPressed()
            finishAffinity()
            System.exit(0)
            return
        }
        showToast("再按一次退出程序")
        lastTime = nowTime
    }

    /**
     * Once set, later kick events are ignored, so only one logout intent is sent; this class never
     * resets it.
     */
    private var kickOut = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginError(event: UserKickEvent) {
        if (kickOut) return
        kickOut = true
        AppHolder.clearLoginInfo()
        val intent = Intent(
            this,
            MainMerChantActivity::class.java
        )
        intent.putExtra(
            "main_intent",
            "main_logout"
        )
        startActivity(intent)
    }

    /**
     * Restarts the app from the splash screen and closes this screen.
     */
    override fun protectApp() {
        startActivity<SplashActivity>()
        finish()
    }

}
