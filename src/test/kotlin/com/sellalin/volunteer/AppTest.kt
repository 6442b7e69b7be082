package com.sellalin.volunteer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.sellalin.volunteer.backend.BackendServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Base of the app's tests: the backend stand-in runs on 127.0.0.1 at the port that pom.xml also gives the app
 * (system property app.base.url), started once for the JVM.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() {
        server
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
            BackendServer(System.getProperty("backend.port", "0").toInt()).start()
        }
    }
}
