package com.sellalin.volunteer

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.net.Uri
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.robolectric.RuntimeEnvironment
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.backend.BackendServer
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.model.LoginBean
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.login.LoginPassWordActivity
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Base of the app's tests: the backend stand-in runs on 127.0.0.1 at the port that pom.xml also gives the app
 * (system property app.base.url), started once for the JVM.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() {
        // Each Robolectric sandbox (another graphics mode, say) has its own AppTest and server: the one in use takes the port.
        val jvm = System.getProperties()
        if (jvm["backend.running"] !== server) {
            (jvm["backend.stop"] as? Runnable)?.run()
            server.start()
            jvm["backend.running"] = server
            jvm["backend.stop"] = Runnable { server.stop() }
        }
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App
    val backend: BackendServer get() = server

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Lets answers in flight arrive for [millis], running the main looper meanwhile. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Logs in as the login screen does (LoginViewModel.loginPwd): stores the login, then loads the user. */
    fun loginAs(phone: String, password: String = "123456") {
        val login = Api.loginPwd(hashMapOf("phone" to phone, "password" to password)).blockingGet().body()!!.data!!
        AppHolder.refreshLoginInfo(LoginBean(login.token, login.panel, phone))
        AppHolder.refreshUserInfo()
        waitFor { AppHolder.user?.userName == phone }
    }

    private val ownUsers = mutableListOf<User>()

    /** A volunteer of the test's own (password 123456) in the backend's data, removed with its records after the test. */
    fun newUser(phone: String, realName: String = "用户$phone"): User = synchronized(backend.data) {
        User().apply { id = backend.data.nextId(); userName = phone; phoneNumber = phone; password = "123456"; this.realName = realName }
            .also { backend.data.users += it; ownUsers += it }
    }

    @After
    fun removeOwnUsers() = synchronized(backend.data) {
        ownUsers.forEach { u -> backend.data.removeUser(u); backend.data.attends.removeAll { it.userId == u.id } }
    }

    /**
     * Picks [count] photos in the album the app just opened from [activity] (the Album library hands them to the
     * app's result callback) and, with [crop], finishes the UCrop screen the app then opens: the crop's output file
     * is written and its result handed back to [activity].
     */
    fun pickPhotos(activity: Activity, count: Int = 1, crop: Boolean = true) {
        check(shadowOf(activity).nextStartedActivity?.component?.className == AlbumActivity::class.java.name) { "no album opened" }
        val photos = (1..count).map { i ->
            File(activity.cacheDir, "photo-$i-${System.nanoTime()}.png").apply {
                outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        AlbumActivity.sResult.onAction(ArrayList(photos.map { AlbumFile().apply { path = it.path } }))
        if (!crop) return
        var cropping: Intent? = null
        waitFor {   // (screens started for a result before are passed over)
            cropping = shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == UCropActivity::class.java.name }
            cropping != null
        }
        val out = cropping!!.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        photos[0].copyTo(File(out.path!!), overwrite = true)
        shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
    }

    /** Opens the picker of [field] and confirms the item [down] places below the first. */
    fun pick(form: Activity, field: Int, down: Int = 0) {
        click(form.findViewById(field))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val picker = form.findViewById<View>(R.id.optionspicker) as ViewGroup
        if (down > 0) {
            val wheel = ((picker.getChildAt(picker.childCount - 1)) as ViewGroup).getChildAt(0)
            val step = wheel.height / 4f
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -step * down, MotionEvent.ACTION_UP to -step * down)
                .forEach { (action, dy) -> wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, wheel.height / 2f + dy, 0)) }
        }
        click(form.findViewById(R.id.tv_finish))
    }

    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    fun <T : Activity> start(clazz: Class<T>, intent: Intent = Intent(app, clazz)): T =
        Robolectric.buildActivity(clazz, intent).setup().get()

    /** The activity [from] started last, created and resumed. */
    fun startedBy(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity ?: error("nothing started by ${from.javaClass.simpleName}")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(next.component!!.className) as Class<Activity>, next)
    }

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Buttons wired with the app's click() take one tap per 500 ms. */
    fun tapAgain(view: View) {
        Thread.sleep(600)
        click(view)
    }

    /** Opens the home tab of [radioId] and gives its fragment, added under [tag]. */
    fun tab(home: FragmentActivity, radioId: Int, tag: String): Fragment {
        click(home.findViewById(radioId))
        settle()
        return home.supportFragmentManager.findFragmentByTag(tag)!!
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun descendants(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { descendants(v.getChildAt(it)) } else emptyList()

    /** The latest toast's text (ToastUtils shows it in a view of its own). */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The message of the dialog showing (the base screens' error and success dialogs). */
    fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Opens the app as its launcher does: the launcher activity of the manifest. */
    fun launch(): FragmentActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent)
    }

    /** Opens the app from its launcher as [phone], its privacy accepted: the home the start screen leads to. */
    fun homeFromLauncher(phone: String): Activity {
        loginAs(phone)
        AppHolder.privacyStatus = 1
        val startScreen = startedBy(launch())
        idleFor(5)
        return startedBy(startScreen).also { settle(500) }
    }

    /**
     * The session of [phone] ([panel]) ends on the server: the next answer, to what [openTab] asks, is a "401",
     * and [home] logs out to the login screen.
     */
    fun logsOutOn401(home: FragmentActivity, panel: String, phone: String, openTab: () -> Unit) {
        AppHolder.refreshLoginInfo(LoginBean("expired-token", panel, phone))
        openTab()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val relaunch = shadowOf(home).nextStartedActivity
        assertEquals("main_logout", relaunch.getStringExtra("main_intent"))
        assertEquals("", AppHolder.token)
        val info = app.packageManager.getActivityInfo(ComponentName(app, home.javaClass), 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)   // so the relaunch reaches this instance
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, relaunch)
        assertEquals(LoginPassWordActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    /** Saves what [activity] (or a dialog's [root]) shows as target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String, root: View = activity.window.decorView): File {
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path}")
        return file
    }

    companion object {
        private val server: BackendServer by lazy {
            BackendServer(System.getProperty("backend.port", "0").toInt())
        }
    }
}
