package com.sellalin.volunteer

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared steps of the home-screen job tests (issue 5): the located phone stands in Beijing's Dongcheng district,
 * where the seed's activities and organisations are; a phone-sized screen (the map panels rest 500 px down).
 */
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
abstract class HomeJobsTest : AppTest() {

    private val where = mapOf(
        "lat" to "39.9300", "lon" to "116.4170", "province" to "北京市", "city" to "北京市", "district" to "东城区"
    )

    @Before
    fun standInBeijing() {
        where.forEach { (k, v) -> System.setProperty("app.location.$k", v) }
        // The location cache outlives a test (an object): start each test unlocated, as a fresh app does.
        LocationHelper.destory()
        LocationHelper.locationSubject.onNext(LocationResult.initDefault())
        // A crash off the main thread (the maps' coroutines) fails the test instead of ending the JVM (Bugly's handler).
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = crash ?: e }
    }

    @After
    fun leaveBeijing() {
        where.keys.forEach { System.clearProperty("app.location.$it") }
        crash?.let { throw AssertionError("crashed off the main thread", it) }
    }

    @Volatile
    private var crash: Throwable? = null

    fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE
    )

    /** A new volunteer of its own (so writes touch no seed user; removed after the test), logged in. */
    fun signUp(): User {
        val phone = "1362200%04d".format(serial.incrementAndGet())
        return newUser(phone).also { loginAs(phone) }
    }

    /** Lets time pass on the main looper (delays, debounces and frames), [millis] at a time. */
    fun pass(millis: Long = 100) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** The texts of the [id] views in the rows a list shows. */
    fun rows(list: RecyclerView, id: Int): List<String> {
        pass()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Taps the row of [list] whose [id] view shows [text]. */
    fun tapRow(list: RecyclerView, id: Int, text: String) {
        pass()
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(id)?.text?.toString() == text }
        tap(list, row)
    }

    /** A finger's tap on the middle of [child], a child of [parent], delivered through [parent] as the screen does. */
    fun tap(parent: ViewGroup, child: View) {
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val t = SystemClock.uptimeMillis()
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        pass()
    }

    /** The windows open now (activities, dialogs), newest last. */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    /** Picks [text] in the popup list (SpecSelectDialog) open now and lets it close. */
    fun pickInPopup(text: String) {
        pass(300)
        tapRow(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.rv_list), R.id.tv_name, text)
        pass(500)
    }

    /** Waits until [map]'s list has loaded and [aMap] shows a marker for each of its rows. */
    fun markersShown(map: FragmentActivity, aMap: () -> AMap) {
        waitFor { pass(); (map.findViewById<ListView>(R.id.listview).adapter?.count ?: 0) > 0 }
        val count = map.findViewById<ListView>(R.id.listview).adapter.count
        waitFor { pass(); aMap().mapScreenMarkers.count { it.`object` != null } == count }
    }

    /**
     * Taps [marker] on the map of [map]: its panel shows [name], the [type] label (it comes with its dictionary) and a
     * distance ending in [place]; [me] collects it (a collection of [kind]), shares it and collects it no more, and the
     * panel opens the detail of [id]. Gives the panel.
     */
    fun markerPanel(map: FragmentActivity, aMap: AMap, marker: Marker, me: User, id: String, kind: String,
                    name: String, type: String, place: String): View {
        aMap.performMarkerClick(marker)
        val panel = map.findViewById<View>(R.id.view_mapview)
        waitFor { pass(); panel.visibility == View.VISIBLE }
        assertEquals(name, text(panel, R.id.nameTv))
        waitFor { text(panel, R.id.typeTv) == type }
        assertTrue(text(panel, R.id.distanceTv).endsWith(place))

        val collected = { synchronized(backend.data) { backend.data.collected(me, id, kind) } }
        click(panel.findViewById(R.id.collectIv))
        waitFor { pass(); collected() && shows(panel, R.id.collectIv) == R.drawable.ic_map_yetcollect_iv }
        click(panel.findViewById(R.id.shareIv))
        waitFor { map.supportFragmentManager.findFragmentByTag("share") != null }
        click(panel.findViewById(R.id.collectIv))
        waitFor { pass(); !collected() && shows(panel, R.id.collectIv) == R.drawable.ic_map_collect_iv }
        click(panel.findViewById(R.id.lockDetailIv))
        assertEquals(id, shadowOf(map).nextStartedActivity.getStringExtra("id"))
        return panel
    }

    /** Taps the first marker of [aMap] that [pick] takes after [map] lost its own location fix: its panel shows [name]. */
    fun panelWithoutOwnFix(map: FragmentActivity, aMap: AMap, pick: (Marker) -> Boolean, name: String) {
        System.setProperty("app.location.errorCode", "12")   // the map's own location is lost
        try {
            aMap.performMarkerClick(aMap.mapScreenMarkers.first(pick))
            val panel = map.findViewById<View>(R.id.view_mapview)
            waitFor { pass(); panel.visibility == View.VISIBLE }
            assertEquals(name, text(panel, R.id.nameTv))
        } finally {
            System.clearProperty("app.location.errorCode")
        }
    }

    /** The drawable resource the ImageView [id] in [root] shows. */
    fun shows(root: View, id: Int): Int = shadowOf(root.findViewById<ImageView>(id).drawable).createdFromResId

    fun ViewGroup.texts(): List<String> = (0 until childCount).flatMap { i ->
        when (val v = getChildAt(i)) {
            is ViewGroup -> v.texts()
            is TextView -> listOf(v.text.toString())
            else -> emptyList()
        }
    }

    private companion object {
        val serial = AtomicInteger()
    }
}
