/*
 * Runs the administrator's main screen, where a radio-group bottom bar (nav_main) picks one of
 * five fragments held by a FragmentSwitcher under string tags. checkTab only checks a radio
 * button, and the change listener then does the actual fragment switch, so code and taps take the
 * same path. The activity listens on the event bus between initView and onRelease. A UserKickEvent
 * clears the login and relaunches this activity with a logout extra, which onNewIntent turns into
 * opening the password login screen.
 */
package com.sellalin.volunteer.ui.admin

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
import kotlinx.android.synthetic.main.activity_main_admin.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import kotlin.system.exitProcess

class MainAdminActivity:BaseActivity() {
    private lateinit var fragmentSwitcher: FragmentSwitcher
    /**
     * Radio button id last handled by the listener; it starts at 0, so the first check in initView
     * is never skipped as a repeat.
     */
    private var checkId = 0

    /**
     * Set once a kick has been handled and never reset, so repeated kick events start the logout
     * only once.
     */
    private var kickOut = false

    companion object {
        private const val TAB_DATA = "tab_data"
        private const val TAB_INFORM = "tab_inform"
        private const val TAB_MEMBER = "tab_member"
        private const val TAB_EVENT = "tab_event"
        private const val TAB_ORGIN = "tab_orgin"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_admin
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun initView() {
        MxGlobal.bus.register(this)
        LocationHelper.getLocation()
        // The tags registered here must match the ones switchFragment receives in the listener
        // below.
        fragmentSwitcher = FragmentSwitcher(R.id.content_main, supportFragmentManager).apply {
            addFragment(TAB_DATA, DataBoardFragment::class.java)
            addFragment(TAB_EVENT, EventManagementFragment::class.java)
            addFragment(TAB_MEMBER, MemberFragment::class.java)
            addFragment(TAB_INFORM, InformFragment::class.java)
            addFragment(TAB_ORGIN, OrginFragment::class.java)
        }

        nav_main.setOnCheckedChangeListener { group, i ->
            if (i == checkId) {
                return@setOnCheckedChangeListener
            }
            checkId = i
            when (i) {
                R.id.tab_data -> {
                    fragmentSwitcher.switchFragment(TAB_DATA)
                }
                R.id.tab_event -> {
                    fragmentSwitcher.switchFragment(TAB_EVENT)
                }
                R.id.tab_inform -> {
                    fragmentSwitcher.switchFragment(TAB_INFORM)
                }
                R.id.tab_member -> {
                    fragmentSwitcher.switchFragment(TAB_MEMBER)
                }
                R.id.tab_orgin -> {
                    fragmentSwitcher.switchFragment(TAB_ORGIN)
                }
            }
        }
        // This goes through the listener because checkId is still 0, which makes the data board
        // the first fragment shown.
        checkTab(TAB_DATA)
    }

    override fun initData() {

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // Unknown or missing main_intent values are ignored.
            it.getStringExtra("main_intent")?.run {
                when (this) {
                    "main_mine" -> checkTab(TAB_ORGIN)
                    "main_home" -> checkTab(TAB_DATA)
                    "main_logout" -> {
                        startActivity<LoginPassWordActivity>()
                        finish()
                    }
                    else -> {
                    }
                }
            }
        }
        // Checked separately from main_intent, so one intent can both log out and trigger
        // protectApp.
        if (intent?.getIntExtra("intent_kill", 0) == 1) {
            protectApp()
        }
    }

    /**
     * Unknown tags check nothing and leave the current tab shown.
     */
    private fun checkTab(tabTag: String) {
        when (tabTag) {
            TAB_DATA -> {
                nav_main.check(R.id.tab_data)
            }
            TAB_EVENT -> {
                nav_main.check(R.id.tab_event)
            }
            TAB_INFORM -> {
                nav_main.check(R.id.tab_inform)
            }
            TAB_MEMBER -> {
                nav_main.check(R.id.tab_member)
            }
            TAB_ORGIN -> {
                nav_main.check(R.id.tab_orgin)
            }
        }
    }

    override fun onRelease() {
        super.onRelease()
        // Undoes the bus registration made in initView.
        MxGlobal.bus.unregister(this@MainAdminActivity)
        LocationHelper.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationHelper.destory()
    }

    private var lastTime = 0L

    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        // The first press always shows the toast, because lastTime starts at 0. For example, a
        // press at 10000 ms stores lastTime; a second press at 11500 ms is 1500 ms apart, which is
        // under 2000, so the app exits. A second press at 12500 ms would only show the toast
        // again.
        if (now - lastTime < 2000) {
            super.onBackPressed()
            finishAffinity()
            exitProcess(0)
        } else {
            showToast("再按一次退出程序")
            lastTime = now
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginError(event: UserKickEvent) {
        if(kickOut){
            return
        }
        kickOut = true
        // Login info is cleared before the relaunch, so the login screen opens with no stored
        // session.
        AppHolder.clearLoginInfo()
        // Relaunch this activity with the logout action, handled in onNewIntent
        val intent = Intent(this, MainAdminActivity::class.java)
        intent.putExtra("main_intent", "main_logout")
        startActivity(intent)
    }

    override fun protectApp() {
        startActivity<SplashActivity>()
        finish()
    }
}
