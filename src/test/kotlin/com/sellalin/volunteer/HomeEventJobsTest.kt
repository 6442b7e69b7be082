/*
 * Robolectric tests that drive the volunteer home screen and the screens it opens, from the
 * dashboard and its banners to city choice, search, the message centre, the activity map and list,
 * and activity detail. They also check the shared backend's `backend.data` after each action. Each
 * test starts or builds an activity, uses `waitFor` and `pass` to let the main looper and the
 * backend answer, then asserts on views, started intents and that data. Every read or write of
 * `backend.data` is made inside `synchronized(backend.data)`. Tests that change seed objects or
 * add records undo the change in a `finally` block, so later tests see the same seed. Tests that
 * need a logged-in user call `signUp()` before opening the screen, because the screens read the
 * login state when they start.
 */
package com.sellalin.volunteer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.sellalin.volunteer.backend.Data
import com.sellalin.volunteer.backend.Notice
import com.sellalin.volunteer.backend.ok
import com.sellalin.volunteer.enum_.MsgType
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.EventListActivity
import com.sellalin.volunteer.ui.volunteer.home.EventMapActivity
import com.sellalin.volunteer.ui.volunteer.home.HomeFragment
import com.sellalin.volunteer.ui.volunteer.home.HomeSeekActivity
import com.sellalin.volunteer.ui.volunteer.home.NoticeActivity
import com.sellalin.volunteer.ui.volunteer.home.NoticeDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.OrganDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.SelectCityActivity
import com.sellalin.volunteer.ui.volunteer.home.SystemNoticeActivity
import com.sellalin.volunteer.ui.volunteer.store.StoreDetailActivity
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 5, jobs 1–8: the volunteer home, its banners, city, search, messages and the activities. */
class HomeEventJobsTest : HomeJobsTest() {

    /**
     * Finds the home tab by its fragment tag; the casts throw if `main` is not a
     * `MainVolunteerActivity` or the tag names no `HomeFragment`.
     */
    private fun home(main: Activity): HomeFragment =
        (main as MainVolunteerActivity).supportFragmentManager.findFragmentByTag("tab_home") as HomeFragment

    /**
     * The home's activity list, the same `RecyclerView` that the `tapRow` and `rows` calls read.
     */
    private fun homeList(home: HomeFragment) = home.requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /** The count as the dashboard prints it: seven spaced digits, " , " between thousands ("0 , 0 0 0 , 0 0 4 "). */
    private fun volunteers(city: String) = synchronized(backend.data) { backend.data.users.count { Data.sameCity(city, it.city) } }
        .let { n -> "%07d".format(n).mapIndexed { i, c -> "$c" + if (i == 0 || i == 3) " , " else " " }.joinToString("") }

    /**
     * Covers one run of the home tab: first logged out, then logged in after `signUp`, then a tap
     * on the first activity row.
     */
    @Test
    fun homeDashboardLoadsLoggedOutAndShowsTheUnreadBadgeOnceLoggedIn() {
        val controller = Robolectric.buildActivity(MainVolunteerActivity::class.java).setup()
        val home = home(controller.get())
        val root = home.requireView()
        // The rows and the header arrive separately, so the test waits for both before reading the
        // header.
        waitFor { home.getMAdapter().data.isNotEmpty() && home.getMAdapter().headerLayout != null }
        assertEquals("北京城区", text(root, R.id.cityTv))
        // Compared with the formatted count of users in the same city; for example, 1234 users
        // give "0001234", which prints as "0 , 0 0 1 , 2 3 4 ".
        assertEquals(volunteers("北京"), text(root, R.id.volunteerNumTv))
        val header = home.getMAdapter().headerLayout!!
        assertEquals("五月志愿服务月活动开启", text(header, R.id.msgTextTv))
        // Each banner container holds its `ViewPager` as child 0; the page count comes from the
        // pager's adapter.
        val pages = { id: Int -> (header.findViewById<ViewGroup>(id).getChildAt(0) as ViewPager).adapter!!.count }
        assertEquals(2, pages(R.id.home_banner))
        assertEquals(1, pages(R.id.ad_banner))
        val titles = home.getMAdapter().data.map { it.activityName }
        assertTrue(titles.toString(), titles.containsAll(listOf("公园环境清洁", "敬老院陪伴活动", "河道巡护")))
        // The seed holds an activity that has not passed audit, and the home list must leave it
        // out.
        assertFalse("an activity not yet audited", "社区垃圾分类宣传" in titles)
        // The `RecyclerView` lays out only the rows that fit on screen, so only the first two
        // titles are checked against the data order.
        assertEquals(titles.take(2), rows(homeList(home), R.id.titleTv).take(2))
        // While logged out, the unread badge stays hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.numTv).visibility)

        signUp()   // a new volunteer has the two system notices unread
        // The badge is read again when the activity resumes, so the test cycles pause and resume
        // after logging in.
        controller.pause().resume()
        waitFor { root.findViewById<View>(R.id.numTv).visibility == View.VISIBLE }
        assertEquals("2", text(root, R.id.numTv))

        tapRow(homeList(home), R.id.titleTv, titles[0])
        // `nextStartedActivity` takes the intent off the shadow's queue, so the next call would
        // return a later start.
        val detail = shadowOf(controller.get()).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(home.getMAdapter().data[0].id, detail.getStringExtra("id"))
    }

    @Test
    fun bannerOpensItsLinkAndTheHeadlineOpensTheNotice() {
        // This banner is one of the two home banners (position "1"); it is mutated in place, and
        // the `finally` block sets its link back to "".
        val banner = synchronized(backend.data) { backend.data.banners.first { it.position == "1" } }
        val link = backend.baseUrl
        // Pointing the banner at the backend's base URL gives the web page a known URL to compare
        // with.
        banner.webUrl = link
        try {
            val main = start(MainVolunteerActivity::class.java)
            val home = home(main)
            waitFor { home.getMAdapter().headerLayout != null }
            val header = home.getMAdapter().headerLayout!!
            val pager = header.findViewById<ViewGroup>(R.id.home_banner).getChildAt(0) as ViewPager
            // Lets the pager lay out its page views before the first `ImageView` is clicked.
            pass()
            click((0 until pager.childCount).map { pager.getChildAt(it) as ImageView }.first())
            val web = startedBy(main) as SimpleWebActivity
            assertEquals(link, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

            click(header.findViewById(R.id.newsLayout))
            val notice = startedBy(main) as NoticeDetailActivity
            waitFor { text(notice.window.decorView, R.id.titleTv).isNotEmpty() }
            assertEquals("五月志愿服务月活动开启", text(notice.window.decorView, R.id.titleTv))
            assertEquals("系统", text(notice.window.decorView, R.id.nameTv))
            // The notice body is loaded as HTML data, not as a URL, so the check reads
            // `lastLoadDataWithBaseURL`.
            val page = shadowOf(notice.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data
            assertTrue(page, "五月是志愿服务月" in page)
        } finally {
            banner.webUrl = ""
        }
    }

    /**
     * Moves the dashboard from Beijing to Shenzhen through the city picker, and uses the picker's
     * side index on the way.
     */
    @Test
    @Config(qualifiers = "w360dp-h240dp-xxhdpi")   // a short screen, for the side index to have a list to move
    fun choosingAnotherCityReloadsTheDashboard() {
        grantLocation()
        val main = start(MainVolunteerActivity::class.java)
        val home = home(main)
        val root = home.requireView()
        waitFor { home.getMAdapter().data.isNotEmpty() }
        assertEquals("北京城区", text(root, R.id.cityTv))

        click(root.findViewById(R.id.cityTv))
        // Robolectric records the request but does not launch it, so the test starts
        // `SelectCityActivity` itself with the same intent.
        val request = shadowOf(main).nextStartedActivityForResult
        val cities = start(SelectCityActivity::class.java, request.intent)
        val list = cities.findViewById<RecyclerView>(R.id.recyclerView)
        pass()
        assertEquals("北京市", text(list, R.id.tv_location_city))
        // The adapter's items mix letter headers and cities; each header's `firstLetter` comes
        // before its cities, which gives the alternating list below.
        val items = (list.adapter as com.quarania.calistar.ui.home.adapter.SelectCityAdapter).data
        assertEquals(listOf("b", "北京市", "g", "广州市", "h", "杭州市", "s", "深圳市"),
            items.map { if (it.isHeader) it.firstLetter else it.name })

        // The side index: a touch on its last letter brings that letter's cities to the top.
        val side = cities.findViewById<View>(R.id.sideBar)
        // A touch 2 px above the bottom of the side bar lands on its last letter, "s".
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, side.width / 2f, side.height - 2f, 0))
        assertEquals("s", text(cities.window.decorView, R.id.tv_index))
        pass()
        // The jump scrolls the list, so the first visible position moves past 0.
        assertTrue((list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)
        assertTrue("s" in rows(list, R.id.tv_city_letter))

        tapRow(list, R.id.tv_city_name, "深圳市")
        assertTrue(cities.isFinishing)
        val result = shadowOf(cities).resultIntent
        assertEquals("深圳市", result.getStringExtra("cityName"))
        // Hands the picker's result back to `main`, as the platform would when the picker
        // finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertEquals("深圳市", text(root, R.id.cityTv))
        // The test expects no activities for Shenzhen, so the list empties; the wait then lets the
        // volunteer counter update.
        waitFor { home.getMAdapter().data.isEmpty() }
        settle(500)
        assertEquals(volunteers("深圳"), text(root, R.id.volunteerNumTv))
        // With no rows, the header shows its empty layout.
        assertEquals(View.VISIBLE, home.getMAdapter().headerLayout!!.findViewById<View>(R.id.emptyLayout).visibility)
    }

    /**
     * Runs the search under each type and checks that a result opens the right detail screen.
     */
    @Test
    fun searchFindsActivitiesOrganisationsAndShopsAndOpensAResult() {
        val main = start(MainVolunteerActivity::class.java)
        click(home(main).requireView().findViewById(R.id.seekIv))
        val seek = startedBy(main) as HomeSeekActivity
        val list = seek.findViewById<RecyclerView>(R.id.recycler_view)
        val typed = { q: String -> seek.findViewById<TextView>(R.id.seekEt).text = q }
        // Time passes on each try, so a delayed search on the typed text gets to run before the
        // rows are compared.
        val found = { names: List<String> -> waitFor { pass(); rows(list, R.id.nameTv) == names } }

        typed("公园")
        found(listOf("公园环境清洁"))
        tapRow(list, R.id.nameTv, "公园环境清洁")
        assertEquals(EventDetailActivity::class.java.name, shadowOf(seek).nextStartedActivity.component!!.className)

        click(seek.findViewById(R.id.typeTv))
        pickInPopup("组织")
        assertEquals("组织", text(seek.window.decorView, R.id.typeTv))
        // The query is still "公园", and no organisation matches it.
        found(emptyList())
        typed("阳光")
        found(listOf("阳光志愿者协会"))
        tapRow(list, R.id.nameTv, "阳光志愿者协会")
        val org = shadowOf(seek).nextStartedActivity
        assertEquals(OrganDetailActivity::class.java.name, org.component!!.className)
        // The organisation detail gets the organisation's id.
        assertEquals("1", org.getStringExtra("id"))

        click(seek.findViewById(R.id.typeTv))
        pickInPopup("商铺")
        typed("咖啡")
        found(listOf("爱心咖啡馆"))
        tapRow(list, R.id.nameTv, "爱心咖啡馆")
        assertEquals(StoreDetailActivity::class.java.name, shadowOf(seek).nextStartedActivity.component!!.className)
    }

    /**
     * Checks the message centre's five types and the unread count; then a notice is read in one
     * type and swiped away in another.
     */
    @Test
    fun messageCentreListsEachTypeAndANoticeReadOrDeletedLeavesTheList() {
        val me = signUp()
        val centre = Robolectric.buildActivity(NoticeActivity::class.java).setup()
        val types = centre.get().findViewById<RecyclerView>(R.id.recycler_view)
        // There is one row per message type, and the unread count and latest title come with each
        // row.
        waitFor { rows(types, R.id.titleTv).size == 5 }
        assertEquals(listOf("系统通知", "系统公告", "组织通知", "活动通知", "审核通知"), rows(types, R.id.titleTv))
        assertEquals("系统维护通知", rows(types, R.id.contentTv)[0])
        assertEquals(View.VISIBLE, types.getChildAt(0).findViewById<View>(R.id.unreadTv).visibility)
        // A new user sees one unread system notice, and that is notice "91".
        assertEquals("1", rows(types, R.id.unreadTv)[0])

        tapRow(types, R.id.titleTv, "系统通知")
        val notices = startedBy(centre.get()) as SystemNoticeActivity
        val list = notices.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { rows(list, R.id.titleTv).isNotEmpty() }
        assertEquals(listOf("系统维护通知"), rows(list, R.id.titleTv))
        tapRow(list, R.id.titleTv, "系统维护通知")
        val detail = startedBy(notices) as NoticeDetailActivity
        waitFor { text(detail.window.decorView, R.id.titleTv) == "系统维护通知" }
        // Opening the detail marks the notice read for this user on the backend.
        assertTrue(me.id in synchronized(backend.data) { backend.data.notices.first { it.id == "91" }.readBy })
        centre.pause().resume()
        // After a resume the centre reloads, and the badge of the type that was just read is gone.
        waitFor { pass(); types.getChildAt(0).findViewById<View>(R.id.unreadTv).visibility == View.GONE }

        // The headline's type: swipe its one notice open and delete it.
        tapRow(types, R.id.titleTv, "系统公告")
        val adds = startedBy(centre.get()) as SystemNoticeActivity
        val swipe = adds.findViewById<SwipeMenuRecyclerView>(R.id.recycler_view)
        waitFor { rows(swipe, R.id.titleTv) == listOf("五月志愿服务月活动开启") }
        // Swipes row 0 open and deletes it.
        deleteRow(swipe, 0)
        waitFor { swipe.adapter!!.itemCount == 0 }
        // Deleting records this user in the notice's `deletedBy`; the notice itself stays in the
        // seed.
        assertTrue(me.id in synchronized(backend.data) { backend.data.notices.first { it.id == "92" }.deletedBy })
    }

    /** Swipes row [index] of [swipe] open and taps its delete button (a menu still closing is let close first). */
    private fun deleteRow(swipe: SwipeMenuRecyclerView, index: Int) {
        // Waits out any earlier swipe animation before the next one starts.
        pass(500)
        swipe.draw(Canvas(Bitmap.createBitmap(swipe.width, swipe.height, Bitmap.Config.ARGB_8888)))   // a frame, which ends the closing
        val row = swipe.getChildAt(index)
        // The drag runs along the row's vertical middle.
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        (0..10).forEach { i ->   // a finger's drag from right to left across the row
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Eleven events 20 ms apart, stepping 60 px left each time; on a 1080 px row, x goes
            // from 1060 to 460, a 600 px drag.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, row.width - 20f - 60f * i, y, 0))
        }
        // Lets the menu finish opening before its button is clicked.
        pass(500)
        // The delete button is the first child of the row's right-hand menu.
        click(swipe.getChildAt(index).findViewById<ViewGroup>(R.id.swipe_right).getChildAt(0))
    }

    /**
     * Deletes two notices one after the other and checks that both rows leave the list.
     */
    @Test
    fun twoNoticesDeletedInQuickSuccessionBothLeaveTheList() {
        val me = signUp()
        val mine = synchronized(backend.data) {
            // The extra notice belongs to this user only, takes a fresh id, and is removed in the
            // `finally` block.
            Notice().apply { id = backend.data.nextId(); title = "账号安全提醒"; userId = me.id; releaseTime = "2024-05-02 10:00:00" }
                .also { backend.data.notices += it }
        }
        try {
            val notices = start(SystemNoticeActivity::class.java, Intent(app, SystemNoticeActivity::class.java).putExtra("type", MsgType.SYSNOT.name))
            val swipe = notices.findViewById<SwipeMenuRecyclerView>(R.id.recycler_view)
            waitFor { rows(swipe, R.id.titleTv) == listOf("账号安全提醒", "系统维护通知") }
            // Row 1 is deleted first and row 0 second, and all of it runs while this thread holds
            // `backend.data`; only row 0 must leave inside the block, and the list empties after
            // the lock is released.
            synchronized(backend.data) {   // the server is slow on the second row's delete, and answers the first row's at once
                deleteRow(swipe, 1)
                // A canned `ok()` answer is queued for the delete path of the user's own notice,
                // so that delete is answered first.
                backend.nextAnswers["app/notice/deleteNotice/${mine.id}/1"] = ok()
                deleteRow(swipe, 0)
                waitFor { rows(swipe, R.id.titleTv) == listOf("系统维护通知") }
            }
            waitFor { swipe.adapter!!.itemCount == 0 }
            assertTrue(me.id in synchronized(backend.data) { backend.data.notices.first { it.id == "91" }.deletedBy })
        } finally {
            // Removes the added notice, so other tests see only the seed's notices.
            synchronized(backend.data) { backend.data.notices.remove(mine) }
        }
    }

    /** Opens the activity map as the home's shortcut does, with location granted; waits for its markers. */
    private fun eventMap(): EventMapActivity {
        // Location is granted before the home starts, so the map can get a fix.
        grantLocation()
        val main = start(MainVolunteerActivity::class.java)
        val home = home(main)
        waitFor { home.getMAdapter().headerLayout != null }
        click(home.getMAdapter().headerLayout!!.findViewById(R.id.mapIv))
        val map = startedBy(main) as EventMapActivity
        // Returns only once every row of the map's list has a marker.
        markersShown(map) { map.aMap!! }
        return map
    }

    /**
     * Checks the map screen: the list laid out under the map, the location button, a list tap and
     * a marker's panel.
     */
    @Test
    fun activityMapShowsAMarkerPerActivityBesideTheListAndAMarkersPanel() {
        val me = signUp()
        val map = eventMap()
        val list = map.findViewById<ListView>(R.id.listview)
        // Each row is built fresh from the adapter with a null `convertView`, so every name is
        // read, including rows that are off screen.
        val names = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).let { row -> text(row, R.id.titleTv) } }
        assertTrue(names.toString(), names.containsAll(listOf("公园环境清洁", "河道巡护", "社区义诊协助")))
        // The list rests on the lower part of the screen, under the open map.
        val shown = Rect()
        assertTrue(list.getGlobalVisibleRect(shown))
        // In window coordinates, the list's top sits 500 px below the top of `mScrollLayout`.
        assertEquals(500, shown.top - map.findViewById<View>(R.id.mScrollLayout).let { val at = IntArray(2); it.getLocationInWindow(at); at[1] })
        assertTrue("list height on screen ${shown.height()}", shown.height() > map.window.decorView.height / 2)
        // While the map is open, the scroll layout's background is fully transparent.
        assertEquals(0, (map.findViewById<View>(R.id.mScrollLayout).background as ColorDrawable).alpha)
        // The location button sits on the open map above the list and brings the map back to the phone's place.
        val button = Rect().also { map.findViewById<View>(R.id.locationIv).getGlobalVisibleRect(it) }
        assertTrue(button.bottom <= shown.top)
        // Moves the camera at once to another place, so the effect of the location button can be
        // seen.
        map.aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(31.23, 121.47), 10f), 0, null)
        click(map.findViewById(R.id.locationIv))
        // The camera returns to the located latitude set by the base class, 39.9300.
        assertEquals(39.93, map.aMap!!.cameraPosition.target.latitude, 1e-6)
        // The click passes 25 as the item id, and the test expects an id extra of "25" on the
        // started detail.
        list.performItemClick(list.getChildAt(names.indexOf("河道巡护")), names.indexOf("河道巡护"), 25)
        assertEquals("25", shadowOf(map).nextStartedActivity.getStringExtra("id"))

        // Each marker carries its `ActivityBean` as its `object`, and the test picks activity
        // "23".
        val marker = map.aMap!!.mapScreenMarkers.first { (it.`object` as com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean).id == "23" }
        // "1" is the collection kind used for activities; the detail calls also use it.
        val panel = markerPanel(map, map.aMap!!, marker, me, "23", "1", "公园环境清洁", "环境保护", "地坛公园")
        // A tap on the map itself hides the marker panel.
        map.aMap!!.performMapClick(marker.position)
        waitFor { pass(); panel.visibility == View.GONE }
    }

    /**
     * Checks that a marker still opens its panel after the map has lost its own location fix.
     */
    @Test
    fun aMarkerOpensItsPanelWhileTheMapHasNoFixOfItsOwn() {
        signUp()
        val map = eventMap()
        panelWithoutOwnFix(map, map.aMap!!, { (it.`object` as com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean).id == "23" }, "公园环境清洁")
    }

    /**
     * Opens the activity list from the map, applies each filter in turn, then opens a result.
     */
    @Test
    fun activityListFiltersByDistrictTypeOrderAndNameAndOpensOne() {
        val map = eventMap()
        click(map.findViewById(R.id.seekTv))
        val events = startedBy(map) as EventListActivity
        // Opening the list finishes the map screen.
        assertTrue(map.isFinishing)
        val list = events.findViewById<RecyclerView>(R.id.recycler_view)
        val names = { pass(); events.mAdapter.data.map { it.activityName } }
        // The list is ready once rows are loaded and its three filter chips (district, type,
        // order) are built.
        waitFor { names().isNotEmpty() && events.findViewById<ViewGroup>(R.id.specView).childCount == 3 }
        assertTrue(names().containsAll(listOf("河道巡护", "公园环境清洁")))

        val chips = events.findViewById<ViewGroup>(R.id.specView)
        click(chips.getChildAt(0))
        pickInPopup("朝阳区")
        waitFor { names() == listOf("河道巡护") }
        click(chips.getChildAt(0))
        // The district is set back to "全部" before the type filter, so only one filter narrows the
        // list at a time.
        pickInPopup("全部")
        click(chips.getChildAt(1))
        pickInPopup("环境保护")
        waitFor { names().toSet() == setOf("河道巡护", "公园环境清洁") }
        click(chips.getChildAt(2))
        pickInPopup("距离远近排序")
        // Sorted by distance, "公园环境清洁" comes before "河道巡护".
        waitFor { names() == listOf("公园环境清洁", "河道巡护") }
        events.findViewById<TextView>(R.id.seekEt).text = "河道"
        waitFor { pass(); names() == listOf("河道巡护") }

        tapRow(list, R.id.nameTv, "河道巡护")
        assertEquals("25", shadowOf(events).nextStartedActivity.getStringExtra("id"))
    }

    /**
     * Opens the detail of `id` and waits for the name, which shows only after the backend answers.
     */
    private fun detail(id: String): EventDetailActivity {
        val page = start(EventDetailActivity::class.java, Intent(app, EventDetailActivity::class.java).putExtra("id", id))
        waitFor { text(page.window.decorView, R.id.nameTv).isNotEmpty() }
        return page
    }

    /**
     * On one activity's detail page, the test applies and cancels, collects and uncollects,
     * shares, and phones the organiser.
     */
    @Test
    fun activityDetailAppliesCancelsCollectsSharesAndPhones() {
        val me = signUp()
        val page = detail("26")
        val v = page.window.decorView
        assertEquals("社区义诊协助", text(v, R.id.nameTv))
        assertEquals("阳光志愿者协会", text(v, R.id.organTv))
        assertEquals("(0人已报名)", text(v, R.id.registeredTv))
        // The lambda is read again after each click, to check the backend's apply record for this
        // user.
        val applied = { synchronized(backend.data) { backend.data.applyOf(me, "26") != null } }

        // The count of applicant avatars in the pile.
        val heads = { v.findViewById<ViewGroup>(R.id.pileLayout).childCount }
        assertEquals(0, heads())
        click(v.findViewById(R.id.applyBtn))
        waitFor { text(v, R.id.applyBtn) == "取消报名" }
        assertTrue(applied())
        assertEquals("(1人已报名)", text(v, R.id.registeredTv))
        // Applying adds this user's avatar, and cancelling removes it.
        assertEquals(1, heads())
        click(v.findViewById(R.id.applyBtn))
        waitFor { text(v, R.id.applyBtn) == "我要报名" }
        assertFalse(applied())
        assertEquals(0, heads())

        click(v.findViewById(R.id.collectLayout))
        waitFor { text(v, R.id.collectTv) == "已收藏" }
        assertTrue(synchronized(backend.data) { backend.data.collected(me, "26", "1") })
        click(v.findViewById(R.id.collectLayout))
        waitFor { text(v, R.id.collectTv) == "收藏" }
        assertFalse(synchronized(backend.data) { backend.data.collected(me, "26", "1") })

        click(v.findViewById(R.id.shareIv))
        waitFor { page.supportFragmentManager.findFragmentByTag("share") != null }

        click(v.findViewById(R.id.tellTv))
        val dial = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The phone button only fills the dialer; it does not place a call.
        assertEquals("tel:13800000002", dial.dataString)
    }

    /**
     * Checks that an apply answered with no data ends with the failure toast and no dialog.
     */
    @Test
    fun anApplyAnsweredWithoutDataEndsItsDialogWithoutAnError() {
        signUp()
        val page = detail("26")
        // Queues an `ok()` answer with no data for this activity's apply path, so the next apply
        // gets it.
        backend.nextAnswers["app/activity/apply/26"] = ok()
        click(page.findViewById(R.id.applyBtn))
        waitFor { toast() == "报名失败" }
        // No dialog message remains, so the loading dialog has been closed.
        assertEquals(null, dialogMessage())
    }

    /**
     * Checks that a row rebound to an activity whose status has no label shows an empty status.
     */
    @Test
    fun aRowReboundToAnActivityOfAStatusWithoutLabelShowsNoStatus() {
        val home = home(start(MainVolunteerActivity::class.java))
        val list = homeList(home)
        // Waits until the first row shows a status label, so the later empty text comes from the
        // rebind.
        waitFor { pass(); rows(list, R.id.statusTv).firstOrNull().orEmpty().isNotEmpty() }
        val first = synchronized(backend.data) { backend.data.activities.first { it.id == home.getMAdapter().data[0].id } }
        val was = first.status
        // The seed object is changed in place, and the `finally` block restores the old status.
        first.status = "4"   // a status the dictionary has no label for
        try {
            // The refresh reloads the list from the backend, which rebinds the first row with the
            // new status.
            home.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            waitFor { pass(); home.getMAdapter().data[0].status == "4" }
            assertEquals("", rows(list, R.id.statusTv)[0])
        } finally {
            first.status = was
        }
    }

    /**
     * Checks that an ended activity refuses an apply and that a missing one shows the server's
     * message.
     */
    @Test
    fun anEndedActivityCannotBeAppliedForAndAMissingOneShowsTheServerMessage() {
        signUp()
        val ended = detail("24")
        click(ended.findViewById(R.id.applyBtn))
        // The toast is read with no wait, so it is shown on the click itself, with no server round
        // trip.
        assertEquals("活动失效", ShadowToast.getTextOfLatestToast())

        val missing = start(EventDetailActivity::class.java, Intent(app, EventDetailActivity::class.java).putExtra("id", "999"))
        // `texts()` collects every `TextView` under the content view, because the message's view
        // id is not known.
        waitFor { "活动不存在" in (missing.findViewById<ViewGroup>(android.R.id.content)).texts() }
    }
}
