/*
 * A bottom radio group, nav_main, drives a FragmentSwitcher over five tab fragments. The sign,
 * store and circle tabs require login: when logged out, they open StartLoginActivity and re-check
 * the previously shown tab. The activity listens on MxGlobal.bus for UserKickEvent. The first such
 * event clears login data and sends this activity an intent carrying "main_logout", which
 * onNewIntent turns into opening LoginPassWordActivity and finishing. onNewIntent can also select
 * the mine or home tab, or call protectApp to restart from SplashActivity. Two back presses within
 * two seconds end the process.
 */
package com.sellalin.volunteer.ui.volunteer

import android.content.Intent
import android.view.View
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.event.UserKickEvent
import com.sellalin.volunteer.ui.login.LoginPassWordActivity
import com.sellalin.volunteer.ui.login.StartLoginActivity
import com.sellalin.volunteer.ui.start.SplashActivity
import com.sellalin.volunteer.ui.volunteer.circle.CircleFragment
import com.sellalin.volunteer.ui.volunteer.home.HomeFragment
import com.sellalin.volunteer.ui.volunteer.mine.MineFragment
import com.sellalin.volunteer.ui.volunteer.sign.fragment.SignMapFragment
import com.sellalin.volunteer.ui.volunteer.store.StoreFragment
import com.sellalin.volunteer.util.LocationHelper
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.FragmentSwitcher
import kotlinx.android.synthetic.main.activity_main_volunteer.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import kotlin.system.exitProcess

class MainVolunteerActivity : BaseActivity() {

    private lateinit var fragmentSwitcher: FragmentSwitcher
    /**
     * Tag of the last tab actually shown. A rejected gated tab reverts to it. The empty start
     * value makes checkTab do nothing.
     */
    private var checkString = ""
    /**
     * Radio id last handled by the listener. It starts at 0, so the first check always passes the
     * guard.
     */
    private var checkId = 0
    /**
     * It starts at 0, so the first back press always shows the toast instead of exiting.
     */
    private var lastTime = 0L
    /**
     * Only the first UserKickEvent acts. Nothing here resets the flag, so later kicks are ignored
     * for this instance's life.
     */
    private var kickOut = false

    companion object {
        private const val TAB_CIRCLE = "tab_circle"
        private const val TAB_HOME = "tab_home"
        private const val TAB_MINE = "tab_mine"
        private const val TAB_SIGN = "tab_sign"
        private const val TAB_STORE = "tab_store"
    }

    override fun initData() {

    }

    override fun initView() {
        // Paired with the unregister in onRelease.
        MxGlobal.bus.register(this)
        //地图位置初始化
        LocationHelper.getLocation()

        // Every tag must be added here before switchFragment can show it by tag.
        fragmentSwitcher = FragmentSwitcher(R.id.container_nav, supportFragmentManager).apply {
            addFragment(TAB_HOME, HomeFragment::class.java)
            addFragment(TAB_SIGN, SignMapFragment::class.java)
            addFragment(TAB_STORE, StoreFragment::class.java)
            addFragment(TAB_CIRCLE, CircleFragment::class.java)
            addFragment(TAB_MINE, MineFragment::class.java)
        }
        nav_main.setOnCheckedChangeListener { _, i ->
            if (i == checkId) return@setOnCheckedChangeListener
            checkId = i
            when (i) {
                R.id.tab_home -> {
                    fragmentSwitcher.switchFragment(TAB_HOME)
                    checkString = TAB_HOME
                }
                R.id.tab_sgin -> {
                    if (AppHolder.isLogin()) {
                        fragmentSwitcher.switchFragment(TAB_SIGN)
                        checkString = TAB_SIGN
                    } else {
                        startActivity(Intent(this, StartLoginActivity::class.java))
                        // This re-fires the listener with the old id. Example: on home, a
                        // logged-out tap on store sets checkId to tab_store. checkTab(TAB_HOME)
                        // then checks tab_home, which differs from checkId, so home is switched to
                        // again and checkId becomes tab_home.
                        checkTab(checkString)
                    }
                }
                R.id.tab_store -> {
                    if (AppHolder.isLogin()) {
                        fragmentSwitcher.switchFragment(TAB_STORE)
                        checkString = TAB_STORE
                    } else {
                        startActivity(Intent(this, StartLoginActivity::class.java))
                        checkTab(checkString)
                    }
                }
                R.id.tab_circle -> {
                    if (AppHolder.isLogin()) {
                        fragmentSwitcher.switchFragment(TAB_CIRCLE)
                        checkString = TAB_CIRCLE
                    } else {
                        startActivity(Intent(this, StartLoginActivity::class.java))
                        checkTab(checkString)
                    }
                }
                R.id.tab_mine -> {
                    fragmentSwitcher.switchFragment(TAB_MINE)
                    checkString = TAB_MINE
                }
            }
        }

        // The first selection goes through the listener, which shows the home fragment and sets
        // checkString and checkId.
        checkTab(TAB_HOME)
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_main_volunteer

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only "main_logout", "main_mine" and "main_home" are acted on. Any other value is
        // ignored.
        intent?.getStringExtra("main_intent")?.let {
            when(it) {
                "main_logout" -> {
                    startActivity<LoginPassWordActivity>()
                    finish()
                }
                "main_mine" -> {
                    checkTab(TAB_MINE)
                }
                "main_home" -> {
                    checkTab(TAB_HOME)
                }
            }
        }
        // This is checked separately from "main_intent", so one intent can trigger both.
        if (intent?.getIntExtra("intent_kill", 0) == 1) {
            protectApp()
        }
    }

    private fun checkTab(tabTag: String) {
        when (tabTag) {
            TAB_HOME -> nav_main.check(R.id.tab_home)
            TAB_CIRCLE -> nav_main.check(R.id.tab_circle)
            TAB_STORE -> nav_main.check(R.id.tab_store)
            TAB_SIGN -> nav_main.check(R.id.tab_sgin)
            TAB_MINE -> nav_main.check(R.id.tab_mine)
        }
    }

    override fun onRelease() {
        super.onRelease()
        MxGlobal.bus.unregister(this)
        LocationHelper.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onRelease calls LocationHelper.release, and this calls LocationHelper.destory as well.
        LocationHelper.destory()
    }

    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        // Example: a press at t=5000 stores lastTime; a second press at t=6500 is 1500 ms later,
        // so the app exits, while one at t=7200 only shows the toast again.
        if (now - lastTime < 2000) {
            super.onBackPressed()
            // finishAffinity closes the task's activities, and exitProcess(0) then ends the whole
            // process.
            finishAffinity()
            exitProcess(0)
        } else {
            showToast("再按一次退出程序")
            lastTime = now
        }
    }


    /**
     * Delivery on the main thread lets the handler start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginError(event: UserKickEvent) {
        if (kickOut) return
        kickOut = true
        AppHolder.clearLoginInfo()
        // The "main_logout" extra is handled by onNewIntent, which opens the password login screen
        // and finishes this activity.
        val intent = Intent(this, MainVolunteerActivity::class.java)
        intent.putExtra("main_intent", "main_logout")
        startActivity(intent)
    }

    override fun protectApp() {
        // This relaunches the app from SplashActivity and closes the tab host.
        startActivity<SplashActivity>()
        finish()
    }
}
