/*
 * Robolectric tests that walk the account screens end to end against AppTest's in-process backend.
 * They cover the agreement pages, the privacy dialog, login by password and by SMS code, field
 * checks and server messages, password reset and change, two-step registration, identity switch, a
 * forced logout and the guest tabs. Server state is read and changed through backend.data and
 * backend.requests, mostly inside synchronized blocks on those objects. Checks the screen makes
 * itself are read with toast() straight after the tap, while answers from the server are awaited
 * with waitFor before asserting.
 */
package com.sellalin.volunteer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mx.draberex.app.BaseApp
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.login.ForgotPasswordActivity
import com.sellalin.volunteer.ui.login.LoginCodeActivity
import com.sellalin.volunteer.ui.login.LoginPassWordActivity
import com.sellalin.volunteer.ui.login.RegisterActivity
import com.sellalin.volunteer.ui.login.SelectLoginActivity
import com.sellalin.volunteer.ui.login.StartLoginActivity
import com.sellalin.volunteer.ui.login.fragment.RegisterFinishFragment
import com.sellalin.volunteer.ui.login.fragment.RegisterSelectFragment
import com.sellalin.volunteer.ui.start.SchemeRouteActivity
import com.sellalin.volunteer.ui.start.SplashActivity
import com.sellalin.volunteer.ui.start.StartActivity
import com.sellalin.volunteer.ui.start.dialog.PrivacyDialog
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.circle.CircleFragment
import com.sellalin.volunteer.ui.volunteer.home.HomeFragment
import com.sellalin.volunteer.ui.volunteer.mine.MineFragment
import com.sellalin.volunteer.ui.volunteer.mine.SettingActivity
import com.sellalin.volunteer.ui.volunteer.mine.UpdatePasswordActivity
import com.sellalin.volunteer.ui.volunteer.sign.fragment.SignMapFragment
import com.sellalin.volunteer.ui.volunteer.store.StoreFragment
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/** Issue 4: privacy, log in by password and by SMS code, register, forgot password, switch identity, forced logout. */
class AccountJobsTest : AppTest() {

    /**
     * These shortcuts look views up by id on an activity or, for type, inside a fragment's view;
     * type sets the text directly, with no key events.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = click(findViewById(id))
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The text of the captcha image the screen asked for last. */
    private fun shownCaptcha(): String = synchronized(backend.data) { backend.data.captchas.values.last() }

    /**
     * Waits until the backend has recorded a code for the phone, which happens only once the send
     * request has reached it.
     */
    private fun smsCode(phone: String): String {
        waitFor { backend.lastSmsCode(phone) != null }
        return backend.lastSmsCode(phone)!!
    }

    /**
     * Dropping an old code makes smsCode wait for the one this test triggers instead of returning
     * a stale one.
     */
    private fun clearSms(phone: String) = synchronized(backend.data) { backend.data.smsCodes.remove(phone) }

    /** The status [block] ends the process with (kotlin.system.exitProcess), trapped so the test JVM lives on. */
    @Suppress("DEPRECATION")
    private fun exitStatusOf(block: () -> Unit): Int? {
        // Stays null when the block returns without trying to exit.
        var status: Int? = null
        val before = System.getSecurityManager()
        // The replacement manager allows every permission but turns an exit into a
        // SecurityException carrying the code, which the empty catch swallows.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit $code")
            }
        })
        try {
            block()
        } catch (e: SecurityException) {
        } finally {
            // The previous manager is restored even when the block throws something else, which
            // then propagates.
            System.setSecurityManager(before)
        }
        return status
    }

    /** The throttled buttons (View.click) take one tap per 500 ms. */
    private fun tapAgain(activity: Activity, id: Int) {
        // 600 ms leaves a margin over the 500 ms throttle, so the second tap is not dropped.
        settle(600)
        activity.tap(id)
    }

    /**
     * Fills both fields, ticks the agreement box and taps login; the result is whatever the login
     * screen started once it finished.
     */
    private fun logInOn(login: Activity, phone: String, password: String): Activity {
        login.type(R.id.phoneEt, phone)
        login.type(R.id.passwordEt, password)
        login.findViewById<CheckBox>(R.id.dealCb).isChecked = true
        login.tap(R.id.loginBtn)
        waitFor { login.isFinishing }
        return startedBy(login)
    }

    /**
     * Returns the toolbar title and the last URL loaded by the SimpleWebActivity that [from]
     * started.
     */
    private fun webPage(from: Activity): Pair<String, String?> {
        val web = startedBy(from) as SimpleWebActivity
        return web.findViewById<TextView>(R.id.mx_toolbar_title).text.toString() to
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    /**
     * The privacy dialog's text carries two clickable spans: the first is expected to open the
     * user agreement and the second the privacy policy, each in a web screen titled with the
     * document's name. The login, register and settings screens are expected to open the same two
     * URLs; settings is opened only after loginAs.
     */
    @Test
    fun readTheAgreementsFromThePrivacyDialogLoginRegisterAndSettings() {
        val splash = start(SplashActivity::class.java)
        val dialog = splash.supportFragmentManager.findFragmentByTag("privacy") as PrivacyDialog
        val links = dialog.requireView().findViewById<TextView>(R.id.privacy_agreement)
        val spans = (links.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        spans[0].onClick(links)
        assertEquals("用户协议" to WebConstants.protocalRegister, webPage(splash))
        spans[1].onClick(links)
        assertEquals("隐私政策" to WebConstants.privacyPolicy, webPage(splash))

        val login = start(LoginPassWordActivity::class.java)
        login.tap(R.id.userTv)
        assertEquals(WebConstants.protocalRegister, webPage(login).second)
        login.tap(R.id.privacyTv)
        assertEquals(WebConstants.privacyPolicy, webPage(login).second)

        val register = start(RegisterActivity::class.java)
        register.supportFragmentManager.fragments.first { it is RegisterSelectFragment }.requireView()
            .findViewById<View>(R.id.userAgreementTv).performClick()
        assertEquals(WebConstants.protocalRegister, webPage(register).second)

        loginAs("13800000001")
        val settings = start(SettingActivity::class.java)
        settings.tap(R.id.privacyLayout)
        assertEquals(WebConstants.privacyPolicy, webPage(settings).second)
        settings.tap(R.id.userAgreementLayout)
        assertEquals(WebConstants.protocalRegister, webPage(settings).second)
    }

    /**
     * setup runs the full lifecycle and recreate rebuilds the activity as after a configuration
     * change. The dialog is then looked up again, since the fragment manager restores a new
     * instance of it.
     */
    @Test
    fun thePrivacyDialogStillLeadsOnAfterItsScreenIsRecreated() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.recreate()
        val splash = controller.get()
        val restored = splash.supportFragmentManager.fragments.filterIsInstance<PrivacyDialog>().first()
        click(restored.requireView().findViewById(R.id.agree_agreement))
        // Agreeing is expected to store privacyStatus 1, finish the splash screen and start
        // StartActivity.
        assertEquals(1, AppHolder.privacyStatus)
        assertTrue(splash.isFinishing)
        assertTrue(startedBy(splash) is StartActivity)
    }

    @Test
    fun changingThePasswordSendsNoPasswordInTheAddress() {
        val phone = "13900000073"
        newUser(phone)
        loginAs(phone)
        val settings = start(SettingActivity::class.java)
        settings.tap(R.id.passwordLayout)
        val update = startedBy(settings) as UpdatePasswordActivity
        update.type(R.id.oldPasswordEt, "123456")
        update.type(R.id.newPasswordEt, "654321")
        // Requests recorded before the tap are cleared, so the filter below sees only what confirm
        // sends.
        backend.requests.clear()
        update.tap(R.id.confirmBtn)
        waitFor { update.isFinishing }
        assertEquals("654321", synchronized(backend.data) { backend.data.userByPhone(phone)!!.password })
        // The entry is expected to be exactly method and path, with no query string, so neither
        // password travelled in the URL.
        assertEquals(listOf("PUT /app/settings/updatePwd"), synchronized(backend.requests) { backend.requests.filter { "updatePwd" in it } })
    }

    @Test
    fun aDeepLinkOpensTheStartScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("volunteer://eventdetail?id=23"))
        // Resolution goes through the manifest intent filters, so this checks that the link is
        // declared for SchemeRouteActivity.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(SchemeRouteActivity::class.java.name, target)
        // With this flag at 0 the route screen is expected to finish and start StartActivity.
        BaseApp.app_force_killed_tag = 0
        val route = start(SchemeRouteActivity::class.java, Intent(link).setClassName(app, target))
        assertTrue(route.isFinishing)
        assertTrue(startedBy(route) is StartActivity)

        // Once the app runs, a qadetail link does not go through the start screen again.
        val again = start(SchemeRouteActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("volunteer://qadetail")))
        assertTrue(again.isFinishing)
        // nextStartedActivity is null when the screen started nothing.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun chooseLogInOrRegister() {
        val screen = start(StartLoginActivity::class.java)
        screen.tap(R.id.loginBtn)
        assertTrue(startedBy(screen) is LoginPassWordActivity)
        screen.tap(R.id.registerBtn)
        assertTrue(startedBy(screen) is RegisterActivity)
        // The choice screen stays open beneath both screens it starts.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun logInWithPasswordOpensTheVolunteerHome() {
        val home = logInOn(start(LoginPassWordActivity::class.java), "13800000001", "123456")
        assertTrue(home is MainVolunteerActivity)
        assertEquals("1", AppHolder.userIdentity)
        assertEquals("13800000001", AppHolder.phone)
        // The token the app stored is expected to map to user id "1" in the backend's token table.
        assertEquals("1", synchronized(backend.data) { backend.data.tokens[AppHolder.token] })
        // The profile arrives by a later request, hence the wait.
        waitFor { AppHolder.user?.realName == "张志愿" }
    }

    /**
     * The checks come in a fixed order, each shown as a toast right after the tap: phone format,
     * then password, then the agreement box. Only after that does the request go out, and the
     * server's refusal appears as a dialog while the login screen stays open and nobody is logged
     * in.
     */
    @Test
    fun passwordLoginChecksItsFieldsShowsTheServersMessageAndTogglesThePassword() {
        val login = start(LoginPassWordActivity::class.java)
        login.type(R.id.phoneEt, "1380000")
        login.tap(R.id.loginBtn)
        assertEquals("请输入正确手机号", toast())
        login.type(R.id.phoneEt, "13800000001")
        // Later taps wait out the button throttle; the first tap needs no wait.
        tapAgain(login, R.id.loginBtn)
        assertEquals("请输入密码", toast())
        login.type(R.id.passwordEt, "wrong1")
        tapAgain(login, R.id.loginBtn)
        assertEquals("请勾选隐私政策", toast())
        login.findViewById<CheckBox>(R.id.dealCb).isChecked = true
        tapAgain(login, R.id.loginBtn)
        waitFor { dialogMessage() == "手机号或密码错误" }
        assertFalse(login.isFinishing)
        assertFalse(AppHolder.isLogin())

        val password = login.findViewById<EditText>(R.id.passwordEt)
        // Each tap on the lock icon flips the password field between shown and hidden.
        login.tap(R.id.lockIv)
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        login.tap(R.id.lockIv)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun logInWithAnSmsCode() {
        val phone = "13800000001"
        // Clearing first makes sure the code read below is the one this test's send produces.
        clearSms(phone)
        val login = start(LoginPassWordActivity::class.java)
        login.tap(R.id.phoneLoginTv)
        // The password screen finishes as it hands over to the code screen.
        assertTrue(login.isFinishing)
        val screen = startedBy(login) as LoginCodeActivity
        // The captcha image must be loaded before its text is typed; shownCaptcha reads the last
        // captcha the backend issued.
        waitFor { screen.findViewById<ImageView>(R.id.verifyIv).drawable != null }
        screen.type(R.id.phoneEt, phone)
        screen.type(R.id.verifyCodeEt, shownCaptcha())
        screen.tap(R.id.sendCodeTv)
        val code = smsCode(phone)
        val send = screen.findViewById<TextView>(R.id.sendCodeTv)
        // After a successful send the button shows a countdown ending in "s" and stays disabled.
        waitFor { send.text.endsWith("s") }
        assertFalse(send.isEnabled)

        screen.type(R.id.codeEt, code)
        screen.findViewById<CheckBox>(R.id.dealCb).isChecked = true
        screen.tap(R.id.loginBtn)
        waitFor { screen.isFinishing }
        assertTrue(startedBy(screen) is MainVolunteerActivity)
        assertEquals("1", AppHolder.userIdentity)
    }

    /**
     * On the code screen, a missing captcha is refused by the screen with a toast, while a wrong
     * captcha is refused by the server in a dialog. A missing SMS code is a toast, a wrong one a
     * server dialog, and the screen stays open either way. The reset screen refuses two different
     * passwords with a toast right after the tap.
     */
    @Test
    fun codeScreensCheckTheirFieldsAndShowTheServersMessages() {
        val screen = start(LoginCodeActivity::class.java)
        waitFor { screen.findViewById<ImageView>(R.id.verifyIv).drawable != null }
        screen.type(R.id.phoneEt, "13800000001")
        screen.tap(R.id.sendCodeTv)
        assertEquals("请输入图形码", toast())
        screen.type(R.id.verifyCodeEt, "0000")
        screen.tap(R.id.sendCodeTv)
        waitFor { dialogMessage() == "图形验证码错误" }
        screen.type(R.id.phoneEt, "13800000001")
        screen.tap(R.id.loginBtn)
        assertEquals("请输入验证码", toast())
        screen.type(R.id.codeEt, "000000")
        screen.findViewById<CheckBox>(R.id.dealCb).isChecked = true
        tapAgain(screen, R.id.loginBtn)
        waitFor { dialogMessage() == "短信验证码错误" }
        assertFalse(screen.isFinishing)

        val forgot = start(ForgotPasswordActivity::class.java)
        forgot.type(R.id.phoneEt, "13800000001")
        forgot.type(R.id.codeEt, "123456")
        forgot.type(R.id.passwordEt, "abcdef")
        forgot.type(R.id.affirmPasswordEt, "abcdeg")
        forgot.tap(R.id.confirmBtn)
        assertEquals("两次输入密码不一致", toast())
    }

    @Test
    fun resetAForgottenPasswordThenLogInWithIt() {
        // A fresh user keeps the seeded account's password unchanged for the other tests.
        val phone = "13900000071"
        newUser(phone)
        val login = start(LoginPassWordActivity::class.java)
        login.tap(R.id.forgotTv)
        // The login screen stays alive behind the reset screen and is used again at the end to log
        // in with the new password.
        val forgot = startedBy(login) as ForgotPasswordActivity
        assertEquals("找回密码", forgot.findViewById<TextView>(R.id.mx_toolbar_title).text)
        waitFor { forgot.findViewById<ImageView>(R.id.verifyIv).drawable != null }
        forgot.type(R.id.phoneEt, phone)
        forgot.type(R.id.verifyCodeEt, shownCaptcha())
        forgot.tap(R.id.sendTv)
        forgot.type(R.id.codeEt, smsCode(phone))
        forgot.type(R.id.passwordEt, "654321")
        forgot.type(R.id.affirmPasswordEt, "654321")
        forgot.tap(R.id.confirmBtn)
        waitFor { forgot.isFinishing }
        assertEquals("找回密码成功", toast())
        assertEquals("654321", synchronized(backend.data) { backend.data.userByPhone(phone)!!.password })

        assertTrue(logInOn(login, phone, "654321") is MainVolunteerActivity)
    }

    /**
     * Registration runs on two pages of a ViewPager: the select page (name, gender, region, ID
     * type and number) and then the finish page (phone, captcha, SMS code and password). The first
     * ID number fails the check-digit test and the second passes. Registering stores the user but
     * does not log them in.
     */
    @Test
    fun registerInTwoStepsThenLogIn() {
        val phone = "13900000072"
        val startLogin = start(StartLoginActivity::class.java)
        startLogin.tap(R.id.registerBtn)
        val register = startedBy(startLogin) as RegisterActivity
        assertEquals("注册", register.findViewById<TextView>(R.id.mx_toolbar_title).text)
        val pager = register.findViewById<ViewPager>(R.id.view_pager)
        val fragments = register.supportFragmentManager.fragments
        val select = fragments.first { it is RegisterSelectFragment }.requireView()
        val finish = fragments.first { it is RegisterFinishFragment }.requireView()

        click(select.findViewById(R.id.nextBtn))
        assertEquals("请输入姓名", toast())
        select.type(R.id.nameEt, "陈新人")
        click(select.findViewById(R.id.genderTv))
        // Confirming the gender picker untouched gives male, which the backend stores as sex "0".
        register.tap(R.id.tv_finish)
        assertEquals("男", select.findViewById<TextView>(R.id.genderTv).text)
        click(select.findViewById(R.id.cityTv))
        register.tap(R.id.tv_finish)
        val region = select.findViewById<TextView>(R.id.cityTv).text.toString()
        assertTrue(region.isNotEmpty())
        assertEquals("居民身份证", select.findViewById<TextView>(R.id.idCardTv).text)
        // Moving one step down changes the ID type to the Hong Kong resident card, which the
        // backend stores as cardType "1".
        pick(register, R.id.idCardTv, down = 1)
        assertEquals("香港居民身份证", select.findViewById<TextView>(R.id.idCardTv).text)
        select.type(R.id.idCardNumEt, "110105194912310021")
        click(select.findViewById(R.id.nextBtn))
        assertEquals("身份证号码校验位错误", toast())
        select.type(R.id.idCardNumEt, "11010519491231002X")
        click(select.findViewById(R.id.nextBtn))
        assertEquals(1, pager.currentItem)
        // Back on the second page returns to the first page instead of closing the screen; settle
        // lets the page change finish.
        register.onBackPressed()
        settle(100)
        assertEquals(0, pager.currentItem)
        click(select.findViewById(R.id.nextBtn))
        assertEquals(1, pager.currentItem)

        waitFor { finish.findViewById<ImageView>(R.id.verifyIv).drawable != null }
        finish.type(R.id.phoneEt, phone)
        finish.type(R.id.verifyCodeEt, shownCaptcha())
        click(finish.findViewById(R.id.sendTv))
        finish.type(R.id.codeEt, smsCode(phone))
        finish.type(R.id.passwordEt, "abc123")
        finish.type(R.id.affirmPasswordEt, "abc123")
        click(finish.findViewById(R.id.registerBtn))
        waitFor { register.isFinishing }
        assertEquals("注册成功", toast())
        val user = synchronized(backend.data) { backend.data.userByPhone(phone)!! }
        assertEquals("陈新人", user.realName)
        assertEquals("0", user.sex)
        assertEquals("1", user.cardType)
        assertEquals("11010519491231002X", user.idCard)
        // The region text shown is province, city and district joined with nothing between them.
        assertEquals(region, user.province + user.city + user.district)
        assertFalse(AppHolder.isLogin())

        // Back on the choice screen, the new user logs in.
        startLogin.tap(R.id.loginBtn)
        assertTrue(logInOn(startedBy(startLogin), phone, "abc123") is MainVolunteerActivity)
    }

    /**
     * Uses the seeded admin account, which holds more than one identity. Choosing volunteer is
     * expected to store panel "1" and identity "1". Reopening the chooser with the same intent and
     * picking admin gives identity "2". The finally block puts panel back to "2" so that later
     * tests see the seeded value even if an assert fails.
     */
    @Test
    fun switchIdentityOpensThatIdentitysHome() {
        try {
            loginAs("13800000002")
            val settings = start(SettingActivity::class.java)
            settings.tap(R.id.cutLayout)
            val select = startedBy(settings) as SelectLoginActivity
            // The shop entry is hidden for this account.
            assertEquals(View.GONE, select.findViewById<View>(R.id.shopIv).visibility)
            select.tap(R.id.volunteerIv)
            waitFor { select.isFinishing }
            val home = startedBy(select)
            assertTrue(home is MainVolunteerActivity)
            assertEquals("1", AppHolder.userIdentity)
            assertEquals("1", synchronized(backend.data) { backend.data.userByPhone("13800000002")!!.panel })

            val back = start(SelectLoginActivity::class.java, Intent(select.intent))
            back.tap(R.id.adminIv)
            waitFor { back.isFinishing }
            assertTrue(startedBy(back) is MainAdminActivity)
            assertEquals("2", AppHolder.userIdentity)
        } finally {
            synchronized(backend.data) { backend.data.userByPhone("13800000002")!!.panel = "2" }
        }
    }

    /**
     * Removing the token in the backend makes the next request come back as logged out; tapping
     * the mine tab sends one.
     */
    @Test
    fun aLogoutAnswerFromTheServerClearsTheLoginAndOpensTheLoginScreen() {
        loginAs("13800000004")
        val controller = Robolectric.buildActivity(MainVolunteerActivity::class.java).setup()
        val home = controller.get()
        synchronized(backend.data) { backend.data.tokens.remove(AppHolder.token) }
        home.tap(R.id.tab_mine)
        waitFor { !AppHolder.isLogin() }
        val logout = shadowOf(home).nextStartedActivity
        // The app answers by starting its main screen again with main_intent set to main_logout.
        assertEquals(MainVolunteerActivity::class.java.name, logout.component!!.className)
        assertEquals("main_logout", logout.getStringExtra("main_intent"))
        // The main screen is single in its task, so the intent comes back to this instance.
        assertTrue(app.packageManager.getActivityInfo(logout.component!!, 0).launchMode != 0)
        // newIntent hands that intent to the running instance, which finishes, opens password
        // login and leaves the identity empty.
        controller.newIntent(logout)
        assertTrue(home.isFinishing)
        assertTrue(startedBy(home) is LoginPassWordActivity)
        assertEquals("", AppHolder.userIdentity)
    }

    /**
     * Location and network permissions are granted first so that the sign map tab can open. A
     * guest tapping sign, store or circle is sent to StartLoginActivity while the selection stays
     * on home, and the mine tab opens without a login. On the main screen a second back press ends
     * the process with status 0, and on the login screen the first press does; exitStatusOf traps
     * both. Once logged in, each tab shows its fragment and starts nothing.
     */
    @Test
    fun theSignStoreAndCircleTabsNeedALogin() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE
        )
        val guest = start(MainVolunteerActivity::class.java)
        val nav = guest.findViewById<RadioGroup>(R.id.nav_main)
        for (tab in listOf(R.id.tab_sgin, R.id.tab_store, R.id.tab_circle)) {
            guest.tap(tab)
            assertTrue(startedBy(guest) is StartLoginActivity)
            assertEquals(R.id.tab_home, nav.checkedRadioButtonId)
        }
        assertTrue(guest.supportFragmentManager.findFragmentByTag("tab_home") is HomeFragment)
        guest.tap(R.id.tab_mine)
        assertTrue(guest.supportFragmentManager.findFragmentByTag("tab_mine") is MineFragment)
        assertNull(shadowOf(guest).nextStartedActivity)
        guest.onBackPressed()
        // The first press only shows the "press again to exit" toast.
        assertEquals("再按一次退出程序", toast())
        assertEquals(0, exitStatusOf { guest.onBackPressed() })
        assertTrue(guest.isFinishing)
        val login = start(LoginPassWordActivity::class.java)
        assertEquals(0, exitStatusOf { login.onBackPressed() })
        assertTrue(login.isFinishing)

        loginAs("13800000001")
        val home = start(MainVolunteerActivity::class.java)
        // Taps a tab and then finds its fragment by tag; the tags are spelled differently from the
        // view ids.
        fun shown(tab: Int, tag: String) = home.tap(tab).let { home.supportFragmentManager.findFragmentByTag(tag)!! }
        assertTrue(shown(R.id.tab_sgin, "tab_sign") is SignMapFragment)
        assertTrue(shown(R.id.tab_store, "tab_store") is StoreFragment)
        assertTrue(shown(R.id.tab_circle, "tab_circle") is CircleFragment)
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
