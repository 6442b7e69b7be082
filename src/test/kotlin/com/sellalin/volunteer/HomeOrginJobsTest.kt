/*
 * Robolectric tests for the volunteer side's organisation screens, run against an in-process
 * backend: the map opened from the home header, the filterable list, the detail screen's join,
 * collect, share and dial actions, and the two-step registration form with its text editors. Each
 * test signs up, starts an activity, and follows the intents it starts by hand through startedBy,
 * so every screen is created from the exact intent the app built. Assertions check both the views
 * and the backend's shared data, which is always read under a lock on backend.data. Some tests
 * queue a one-off reply in backend.nextAnswers to force a failing or empty answer for a single
 * request path.
 */
package com.sellalin.volunteer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellalin.volunteer.ui.general.SiteSeekActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.home.HomeFragment
import com.sellalin.volunteer.ui.volunteer.home.OrganDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.OrginInActivity
import com.sellalin.volunteer.ui.volunteer.home.OrginInNextActivity
import com.sellalin.volunteer.ui.volunteer.home.OrginListActivity
import com.sellalin.volunteer.ui.volunteer.home.OrginMapActivity
import com.sellalin.volunteer.ui.volunteer.home.UpdateCauseActivity
import com.sellalin.volunteer.ui.volunteer.home.UpdateOrgIntroduceActivity
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.sellalin.volunteer.backend.ok
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** Issue 5, jobs 9–11: organisations on the map, in the list and in detail, and registering one. */
class HomeOrginJobsTest : HomeJobsTest() {

    /**
     * Finds the home tab's fragment by its "tab_home" tag and waits until its adapter has a header
     * layout before returning it, so the !! below relies on that wait having passed.
     */
    private fun homeHeader(main: Activity): View {
        val home = (main as MainVolunteerActivity).supportFragmentManager.findFragmentByTag("tab_home") as HomeFragment
        waitFor { home.getMAdapter().headerLayout != null }
        return home.getMAdapter().headerLayout!!
    }

    /**
     * Grants location before anything starts, opens the main screen, taps the header's
     * find-organisation icon and starts the map activity from the intent it produced; it returns
     * only once markersShown has seen the markers on aMap.
     */
    private fun orginMap(): OrginMapActivity {
        grantLocation()
        val main = start(MainVolunteerActivity::class.java)
        click(homeHeader(main).findViewById(R.id.findOrganizationIv))
        val map = startedBy(main) as OrginMapActivity
        markersShown(map) { map.aMap!! }
        return map
    }

    @Test
    fun organisationMapShowsAMarkerPerOrganisationBesideTheListAndAMarkersPanel() {
        val me = signUp()
        val map = orginMap()
        val list = map.findViewById<ListView>(R.id.listview)
        // Each row is built through the adapter rather than read from on-screen children, so rows
        // outside the visible area are counted as well; the names are compared as a set because
        // their order is not checked.
        val names = (0 until list.adapter.count).map { text(list.adapter.getView(it, null, list), R.id.titleTv) }
        assertEquals(setOf("阳光志愿者协会", "绿色环保志愿队"), names.toSet())
        val shown = Rect()
        assertTrue(list.getGlobalVisibleRect(shown))
        // The list has to cover more than half of the window: with a 1000 px decor view, at least
        // 501 px of it must be visible.
        assertTrue("list height on screen ${shown.height()}", shown.height() > map.window.decorView.height / 2)

        // Each marker carries its OrginBean in `object`, so the marker for organisation "1" is
        // found by id rather than by its position.
        val marker = map.aMap!!.mapScreenMarkers.first { (it.`object` as OrginBean).id == "1" }
        markerPanel(map, map.aMap!!, marker, me, "1", "2", "阳光志愿者协会", "社会团体", "北京市东城区和平里北街1号")

        // Clicks the row showing the second organisation at its index, passing 2 as the row id;
        // the detail intent it starts must carry that organisation's id "2".
        list.performItemClick(list.getChildAt(names.indexOf("绿色环保志愿队")), names.indexOf("绿色环保志愿队"), 2)
        assertEquals("2", shadowOf(map).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the marker icons are drawn as on a phone
    fun aMarkerShowsItsLogoThatTakesAWhileToLoad() {
        // A 40×40 PNG filled with red, so that red at the centre of the finished marker icon shows
        // the downloaded logo was drawn into it.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Binds a local server to port 0 so the system picks a free port; every path waits 1.5 s
        // and then returns the PNG, and the cached thread pool lets concurrent requests each sleep
        // without queueing behind one another.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {   // a slow network
            createContext("/") { ex -> Thread.sleep(1500); ex.sendResponseHeaders(200, png.size.toLong()); ex.responseBody.use { it.write(png) } }
            executor = Executors.newCachedThreadPool()
            start()
        }
        val org = synchronized(backend.data) { backend.data.orgs.first { it.id == "1" } }
        // The nanoTime in the path gives each run a new URL, so an image cache keyed by URL cannot
        // answer from an earlier run.
        org.orgLogo = "http://127.0.0.1:${slow.address.port}/logo-${System.nanoTime()}.png"
        try {
            val map = orginMap()
            // The icon is read only after orginMap has returned, so the red centre shows the
            // marker's icon was replaced once the slow logo arrived.
            val icon = map.aMap!!.mapScreenMarkers.first { (it.`object` as OrginBean).id == "1" }.icon.bitmap
            assertEquals(Color.RED, icon.getPixel(icon.width / 2, icon.height / 2))
        } finally {
            // Restores the seed organisation's logo and stops the server even when the assertion
            // fails, so later tests see the shared data as they expect.
            org.orgLogo = ""
            slow.stop(0)
        }
    }

    @Test
    fun aMarkerOpensItsPanelWhileTheMapHasNoFixOfItsOwn() {
        signUp()
        val map = orginMap()
        // Selects the marker whose bean has id "2" and expects its panel to show that
        // organisation's name.
        panelWithoutOwnFix(map, map.aMap!!, { (it.`object` as OrginBean).id == "2" }, "绿色环保志愿队")
    }

    @Test
    fun answersWithoutDataToCollectingAndJoiningEndTheirDialogsWithoutAnError() {
        signUp()
        val detail = start(OrganDetailActivity::class.java, Intent(app, OrganDetailActivity::class.java).putExtra("id", "2"))
        val v = detail.window.decorView
        waitFor { text(v, R.id.nameTv) == "绿色环保志愿队" }
        // For one request path, queues an ok() reply that has no data, taps the button, waits for
        // the failure toast and then requires that no dialog message is left, i.e. the progress
        // dialog was closed.
        val answeredWithoutData = { path: String, button: Int, says: String ->
            backend.nextAnswers[path] = ok()
            click(v.findViewById(button))
            waitFor { toast() == says }
            assertEquals(null, dialogMessage())
        }
        // The order of these calls matters: the failed collect leaves the icon uncollected, the
        // next click gets a real answer and turns it on, and only then does a further click go to
        // the cancelCollect path.
        answeredWithoutData("app/collect/collect/2/2", R.id.collectIv, "收藏失败")
        click(v.findViewById(R.id.collectIv))   // answered with data
        waitFor { pass(); shows(v, R.id.collectIv) == R.drawable.ic_home_eventdetail_collect_light }
        answeredWithoutData("app/collect/cancelCollect/2/2", R.id.collectIv, "取消收藏失败")
        answeredWithoutData("app/organization/applyJoinOrg/2", R.id.applyBtn, "加入组织失败")
    }

    @Test
    fun organisationListFiltersAndOpensTheDetailWhichJoinsCollectsSharesAndPhones() {
        val me = signUp()
        val map = orginMap()
        // The menu icon opens the list screen; the wait holds until both organisations and all
        // three filter chips have arrived.
        click(map.findViewById(R.id.menuIv))
        val orgs = startedBy(map) as OrginListActivity
        val names = { pass(); orgs.mAdapter.data.map { it.orgName } }
        waitFor { names().size == 2 && orgs.findViewById<ViewGroup>(R.id.specView).childCount == 3 }
        val chips = orgs.findViewById<ViewGroup>(R.id.specView)
        // Chip 1 filters by type and chip 0 by district; each is set back to "全部" before the other
        // is used, so only one filter is active per check.
        click(chips.getChildAt(1))
        pickInPopup("志愿服务队")
        waitFor { names() == listOf("绿色环保志愿队") }
        click(chips.getChildAt(1))
        pickInPopup("全部")
        click(chips.getChildAt(0))
        pickInPopup("东城区")
        waitFor { names() == listOf("阳光志愿者协会") }
        click(chips.getChildAt(0))
        pickInPopup("全部")
        // Typing into the search field filters the list by name with no chip selected.
        orgs.findViewById<TextView>(R.id.seekEt).text = "绿色"
        waitFor { pass(); names() == listOf("绿色环保志愿队") }
        tapRow(orgs.findViewById(R.id.recycler_view), R.id.titleTv, "绿色环保志愿队")

        val detail = startedBy(orgs) as OrganDetailActivity
        val v = detail.window.decorView
        // the type label comes with the org_type dictionary, which answers on its own
        waitFor {
            text(v, R.id.nameTv) == "绿色环保志愿队" && text(v, R.id.typeTv) == "志愿服务队" &&
                detail.findViewById<RecyclerView>(R.id.comeEventRecycle).adapter != null
        }
        assertEquals(listOf("河道巡护"), rows(detail.findViewById(R.id.comeEventRecycle), R.id.nameTv))
        // The join button starts out inviting an application; after the request it changes its
        // label, is disabled, and the backend holds a membership of this user in organisation "2"
        // with status "1".
        assertEquals("申请加入", text(v, R.id.applyBtn))
        click(v.findViewById(R.id.applyBtn))
        waitFor { text(v, R.id.applyBtn) == "已加入" }
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast())
        assertFalse(v.findViewById<View>(R.id.applyBtn).isEnabled)
        assertEquals("1", synchronized(backend.data) { backend.data.members.first { it.userId == me.id && it.orgId == "2" }.status })

        // Reads the backend's collect record under its lock on each call, so the waits below see
        // the state left by each request.
        val collected = { synchronized(backend.data) { backend.data.collected(me, "2", "2") } }
        click(v.findViewById(R.id.collectIv))
        waitFor { pass(); collected() && shows(v, R.id.collectIv) == R.drawable.ic_home_eventdetail_collect_light }
        click(v.findViewById(R.id.collectIv))
        waitFor { pass(); !collected() && shows(v, R.id.collectIv) == R.drawable.ic_home_eventdetail_collect }
        // Sharing only has to show a fragment tagged "share".
        click(v.findViewById(R.id.shareIv))
        waitFor { detail.supportFragmentManager.findFragmentByTag("share") != null }
        // Tapping the phone number starts an ACTION_DIAL intent with a tel: URI, which opens the
        // dialer without placing a call.
        click(v.findViewById(R.id.phoneTv))
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000009", dial.dataString)

        // Tapping an upcoming event opens it with that event's id.
        tapRow(detail.findViewById(R.id.comeEventRecycle), R.id.nameTv, "河道巡护")
        assertEquals("25", shadowOf(detail).nextStartedActivity.getStringExtra("id"))
    }

    /** Opens the editor [field] leads to, types [text] and brings its result back. */
    private fun edit(form: OrginInNextActivity, field: Int, text: String) {
        // The editor is started from the recorded request, committed, and its result code and
        // intent are passed back through receiveResult against the same request intent, as the
        // activity would receive them on return.
        click(form.findViewById(field))
        val request = shadowOf(form).nextStartedActivityForResult
        val editor = startedBy(form, request.intent)
        editor.findViewById<TextView>(R.id.et_content).text = text
        click(editor.findViewById(R.id.btn_commit))
        assertTrue(editor.isFinishing)
        shadowOf(form).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    }

    /**
     * Starts the activity class named by the intent's component with that same intent, so the
     * extras the app set reach the new screen.
     */
    private fun startedBy(from: Activity, intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    @Test
    fun registeringAnOrganisationSendsTheFormAndShowsTheSuccessPage() {
        val me = signUp()
        val main = start(MainVolunteerActivity::class.java)
        click(homeHeader(main).findViewById(R.id.orginInIv))
        val intro = startedBy(main) as OrginInActivity
        click(intro.findViewById(R.id.enterTv))
        val form = startedBy(intro) as OrginInNextActivity
        settle(1000)   // the dictionaries

        // Submitting the empty form reports the missing logo first, and the detailed address
        // refuses to open before a region is chosen.
        click(form.findViewById(R.id.submitTv))
        assertEquals("请上传logo", ShadowToast.getTextOfLatestToast())
        click(form.findViewById(R.id.addressDetailTv))
        assertEquals("请先选择区域", ShadowToast.getTextOfLatestToast())

        // The logo and the business licence each go through the photo picker, with a settle after
        // each so the upload can finish.
        click(form.findViewById(R.id.logoIv))
        pickPhotos(form)
        settle(1000)
        click(form.findViewById(R.id.businessIv))
        pickPhotos(form)
        settle(1000)
        // This name already belongs to a seed organisation, so the first submit below is refused.
        form.findViewById<TextView>(R.id.orginNmaeEt).text = "阳光志愿者协会"
        // The chosen labels are stored as codes that the final assertion checks: "已登记" as
        // registrationStatus "0", "志愿服务队" as orgType "4", "否" as allowAudit "0".
        pick(form, R.id.registerStateTv)
        pick(form, R.id.orginTypeTv, down = 3)
        pick(form, R.id.allowAuditTv, down = 1)
        assertEquals(listOf("已登记", "志愿服务队", "否"), listOf(R.id.registerStateTv, R.id.orginTypeTv, R.id.allowAuditTv).map { text(form.window.decorView, it) })
        form.findViewById<TextView>(R.id.nameET).text = "测试人"
        form.findViewById<TextView>(R.id.idCardEt).text = "110101199001011234"
        form.findViewById<TextView>(R.id.phoneEt).text = me.phoneNumber
        form.findViewById<TextView>(R.id.emailEt).text = "test@example.com"
        pick(form, R.id.addressTv)
        assertEquals("北京市北京市东城区", text(form.window.decorView, R.id.addressTv))

        // The detailed address comes from SiteSeekActivity, started for a result: the search has
        // to narrow to one place, tapping it finishes with a result, and that result is handed
        // back to the form by hand.
        click(form.findViewById(R.id.addressDetailTv))
        val request = shadowOf(form).nextStartedActivityForResult
        val site = startedBy(form, request.intent) as SiteSeekActivity
        site.findViewById<TextView>(R.id.seekEt).text = "地坛"
        val places = site.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { pass(); rows(places, R.id.tv_siteName) == listOf("地坛公园") }
        tapRow(places, R.id.tv_siteName, "地坛公园")
        shadowOf(form).receiveResult(request.intent, shadowOf(site).resultCode, shadowOf(site).resultIntent)
        assertEquals("北京市北京城区东城区安定门外大街", text(form.window.decorView, R.id.addressDetailTv))

        // The introduction and the reason are both entered through their own editor activities.
        edit(form, R.id.orginIntroduceTv, "社区助老志愿服务")
        edit(form, R.id.causeTv, "希望组织更多社区活动")
        assertEquals("希望组织更多社区活动", text(form.window.decorView, R.id.causeTv))

        click(form.findViewById(R.id.submitTv))
        // The duplicate-name error is searched for in every window, since it does not appear in
        // the form's own content view.
        waitFor { windows().any { (it as? ViewGroup)?.texts()?.contains("该组织名称已存在") == true } }

        // Appending the user's id makes the name unique, so this submit is accepted.
        form.findViewById<TextView>(R.id.orginNmaeEt).text = "晨光助老服务队${me.id}"
        click(form.findViewById(R.id.submitTv))
        waitFor { "申请成功，等待审核" in form.findViewById<ViewGroup>(android.R.id.content).texts() }
        val org = synchronized(backend.data) { backend.data.orgs.first { it.orgName == "晨光助老服务队${me.id}" } }
        // A new organisation is stored as status "0", with the picked codes and this user as its
        // creator.
        assertEquals(listOf("0", "4", "0", "0", me.id), listOf(org.status, org.orgType, org.registrationStatus, org.allowAudit, org.creatorId))
        assertEquals(listOf("北京市", "北京城区", "东城区", "安定门外大街", "社区助老志愿服务", "希望组织更多社区活动"),
            listOf(org.province, org.city, org.district, org.orgLocation, org.orgDesc, org.reason))
        // The latitude is saved with the organisation along with the place's address and is
        // compared to within 1e-6.
        assertEquals(39.9527, org.latitude, 1e-6)
        assertTrue(org.orgLogo.isNotEmpty() && org.certUrl.isNotEmpty())
    }

    @Test
    fun aRegistrationStatePickedBeforeItsListCameLeavesTheFieldAsItWas() {
        signUp()
        // Only the registration-state dictionary request fails, with code "500".
        backend.nextAnswers["system/dict/data/type/register_state"] = mapOf("code" to "500", "msg" to "服务繁忙")
        val form = start(OrginInNextActivity::class.java)
        settle(1000)   // the dictionaries, the registration states' failing
        // With no states loaded, picking leaves the field's text as it was, while the allow-audit
        // picker, whose list loaded, still works.
        val before = text(form, R.id.registerStateTv)
        pick(form, R.id.registerStateTv)
        assertEquals(before, text(form, R.id.registerStateTv))
        pick(form, R.id.allowAuditTv, down = 1)
        assertEquals("否", text(form, R.id.allowAuditTv))
    }

    @Test
    fun anEmptyReasonIsRefused() {
        signUp()
        val editor = start(UpdateCauseActivity::class.java)
        // Committing an empty reason shows a toast and keeps the editor open.
        click(editor.findViewById(R.id.btn_commit))
        // ToastUtils shows its own view in the toast
        assertEquals(listOf("请输入申请原因"), (ShadowToast.getLatestToast().view as? ViewGroup)?.texts())
        assertFalse(editor.isFinishing)
        // The introduction editor likewise stays open when committed empty.
        val intro = start(UpdateOrgIntroduceActivity::class.java)
        click(intro.findViewById(R.id.btn_commit))
        assertFalse(intro.isFinishing)
    }
}
