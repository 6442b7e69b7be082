/*
 * Robolectric tests of the organisation admin's screens. They cover the home tabs, the data board
 * page, activities, members, join requests, notices, the organisation profile and its editing,
 * registrations and sign-ins of an activity, the map picker and paging. Tests that write create
 * their own organisation, admin and records through ownOrg, join, activityOf and applyOf, and
 * removeOwnOrgs deletes those organisations and the records tied to them after each test. The
 * middle helpers drive the screens: rows forces a layout so list rows exist, swipe and tapRow act
 * on a row, confirm and tapMenu answer dialogs, and returnResult hands a child screen's result
 * back. Many asserts read fields of the very objects the test put into backend.data, so they see
 * whatever the backend changed on them.
 */
package com.sellalin.volunteer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.amap.api.maps.model.LatLng
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.backend.Attend
import com.sellalin.volunteer.backend.Apply
import com.sellalin.volunteer.backend.Data
import com.sellalin.volunteer.backend.Member
import com.sellalin.volunteer.backend.Notice
import com.sellalin.volunteer.backend.Org
import com.sellalin.volunteer.backend.Post
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.admin.ApplyListActivity
import com.sellalin.volunteer.ui.admin.ApplyListFragment
import com.sellalin.volunteer.ui.admin.DataBoardFragment
import com.sellalin.volunteer.ui.admin.EditOrginActivity
import com.sellalin.volunteer.ui.admin.EventManagementFragment
import com.sellalin.volunteer.ui.admin.InformFragment
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.admin.MemInfoActivity
import com.sellalin.volunteer.ui.admin.MemberFragment
import com.sellalin.volunteer.ui.admin.MemberSeekActivity
import com.sellalin.volunteer.ui.admin.MsgDetailActivity
import com.sellalin.volunteer.ui.admin.OrginFragment
import com.sellalin.volunteer.ui.admin.PutActivity
import com.sellalin.volunteer.ui.admin.PutMsgActivity
import com.sellalin.volunteer.ui.admin.SetpointMapActivity
import com.sellalin.volunteer.ui.admin.SignListActivity
import com.sellalin.volunteer.ui.volunteer.circle.CircleDetailActivity
import com.sellalin.volunteer.ui.volunteer.circle.ReportActivity
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.ui.volunteer.mine.HelpActivity
import com.sellalin.volunteer.ui.volunteer.mine.SettingActivity
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.sellalin.volunteer.backend.Activity as Act

/**
 * Issue 10: the organisation admin (identity "2"). Reading jobs use the seed admin 13800000002 of organisation 1;
 * jobs that write use an organisation of the test's own in 杭州 (where no seeded data lives), with its own admin.
 */
class AdminJobsTest : AppTest() {

    // ---- the test's own organisation and records -------------------------------------------------------------

    private fun phone() = "1395005" + synchronized(backend.data) { backend.data.nextId() }

    /**
     * JUnit makes a new instance for each test, so this holds only the current test's
     * organisations.
     */
    private val ownOrgs = mutableListOf<Org>()

    @After
    fun removeOwnOrgs(): Unit = synchronized(backend.data) {
        val d = backend.data
        val ids = ownOrgs.map { it.id }.toSet()
        // Activity ids are collected before the activities are removed, since applies and attends
        // are matched by activity id.
        val acts = d.activities.filter { it.orgId in ids }.map { it.id }.toSet()
        d.orgs.removeAll { it.id in ids }
        d.members.removeAll { it.orgId in ids }
        d.activities.removeAll { it.id in acts }
        d.applies.removeAll { it.activityId in acts }
        d.attends.removeAll { it.activityId in acts }
        d.notices.removeAll { it.orgId in ids }
    }

    /** A new organisation in 杭州 with a new admin, who is logged in. */
    private fun ownOrg(): Org {
        // The admin may act as volunteer or admin and is set to admin.
        val admin = newUser(phone(), "T5管理员").apply { panel = "2"; panels = mutableListOf("1", "2") }
        val org = synchronized(backend.data) {
            Org().apply {
                // nextId keeps the id unique, and the organisation's name carries it.
                id = backend.data.nextId(); orgName = "T5组织$id"; orgType = "4"; province = "浙江省"; city = "杭州市"
                district = "西湖区"; orgLocation = "文三路1号"; contactPeople = "T5管理员"; contactPhone = admin.phoneNumber
                contactIdcard = "330106199001011234"; email = "t5@example.com"; orgDesc = "T5的组织"; createTime = "2024-06-01 09:00:00"
                creatorId = admin.id
            }.also { backend.data.orgs += it; ownOrgs += it }
        }
        // The admin joins as an approved member ("1") with the admin flag "1".
        join(org, admin, "1", "1")
        // Logging in last makes the admin the current user for the screens the test opens next.
        loginAs(admin.userName)
        return org
    }

    /**
     * Tests pass "0" for a pending join request and "1" for an approved member; the join-request
     * test shows approval setting "1" and rejection "2".
     */
    private fun join(org: Org, u: User, state: String, isAdmin: String = "0") = synchronized(backend.data) {
        Member().apply { id = backend.data.nextId(); orgId = org.id; userId = u.id; status = state; admin = isAdmin; createTime = Data.now() }
            .also { backend.data.members += it }
    }

    private fun activityOf(org: Org, name: String, state: String): Act = synchronized(backend.data) {
        Act().apply {
            // Start and end times lie far ahead, so the activity has not begun by any clock the
            // test runs on.
            id = backend.data.nextId(); orgId = org.id; activityName = name; status = state; activitySite = "西湖文化广场"
            province = "浙江省"; city = "杭州市"; district = "西湖区"; startTime = "2031-01-01 09:00:00"
            endTime = "2031-01-01 12:00:00"; createTime = Data.now()
        }.also { backend.data.activities += it }
    }

    private fun applyOf(a: Act, u: User, state: String) = synchronized(backend.data) {
        Apply().apply { id = backend.data.nextId(); activityId = a.id; userId = u.id; status = state; joinTime = Data.now() }
            .also { backend.data.applies += it }
    }

    // ---- looking at and acting on screens ------------------------------------------------------------------

    /** The texts the rows of [rv] show in the view [id], after a layout pass. */
    private fun rows(rv: RecyclerView, id: Int): List<String> {
        // Measuring and laying out by hand, 1080 px wide and at most 4000 px tall, makes the list
        // bind its rows. Children without a view [id] are skipped, so passing View.NO_ID only
        // forces the layout.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Swipes row [position] open and taps entry [index] of its right menu. */
    private fun swipe(rv: SwipeMenuRecyclerView, position: Int, index: Int) {
        rows(rv, View.NO_ID)
        // The menu opens by a 100 ms smooth scroll that moves only when a frame is drawn, hence
        // the draw onto a throwaway bitmap below.
        rv.smoothOpenRightMenu(position, 100)
        idleFor(1)
        rv.draw(Canvas(Bitmap.createBitmap(rv.width, rv.height, Bitmap.Config.ARGB_8888)))   // the frame that scrolls it open
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        // The first SwipeMenuView that has children holds the opened menu's entries, and [index]
        // counts them from the start.
        click(descendants(item).filterIsInstance<SwipeMenuView>().first { it.childCount > 0 }.getChildAt(index))
    }

    /** Taps row [position] (inside the swipe frame, where the list has one). */
    private fun tapRow(rv: RecyclerView, position: Int) {
        rows(rv, View.NO_ID)
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        // Skips the swipe menu and its entries, so the tap lands on the row's own content; the
        // first such descendant is taken.
        click(descendants(item).first { it.hasOnClickListeners() && it !is SwipeMenuView && it.parent !is SwipeMenuView })
    }

    /** Taps 确定 on the tip dialog showing and gives its text. */
    private fun confirm(): String {
        // The dialog's text is returned so a test can check which question it asked.
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.tv_content).text.toString()
        click(dialog.findViewById(R.id.btn_ok))
        return text
    }

    /** Taps the entry [text] of the bottom menu showing. */
    private fun tapMenu(text: String) =
        click(descendants(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().first { it.text == text })

    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** Types a search into the seekEt of [root] and lets the debounced search answer. */
    private fun search(root: View, text: String) {
        type(root, R.id.seekEt, text)
        // Sleeps 400 ms of real time for the debounce, then settles so that the search answer is
        // shown.
        Thread.sleep(400)
        settle()
    }

    /** Confirms the bottom picker showing over [activity] with its wheels where they are. */
    private fun pick(activity: Activity) = click(activity.findViewById(R.id.tv_finish))

    /** Hands what [child] (started for a result by [parent]) set back to [parent]. */
    private fun returnResult(parent: Activity, child: Activity) {
        // The child must already have finished; receiveResult delivers its result code and intent
        // to the parent's onActivityResult.
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        settle(500)
    }

    // ---- the jobs --------------------------------------------------------------------------------------------

    @Test
    fun adminHomeSwitchesTabsAsksBeforeExitingAndLogsOutOn401() {
        // The data tab shows first; every tab after it is opened by tapping.
        val home = homeFromLauncher(ADMIN) as MainAdminActivity
        val fm = home.supportFragmentManager
        assertTrue(fm.findFragmentByTag("tab_data") is DataBoardFragment)
        assertTrue(tab(home, R.id.tab_event, "tab_event") is EventManagementFragment)
        assertTrue(tab(home, R.id.tab_member, "tab_member") is MemberFragment)
        assertTrue(tab(home, R.id.tab_inform, "tab_inform") is InformFragment)
        // Switching hides the previous tab's fragment rather than removing it.
        assertTrue(fm.findFragmentByTag("tab_data")!!.isHidden && !fm.findFragmentByTag("tab_inform")!!.isHidden)

        home.onBackPressed()   // (a second press within 2 s ends the process, which a test cannot survive)
        assertEquals("再按一次退出程序", toast())
        assertFalse(home.isFinishing)

        // The last step opens the organisation tab, whose request is expected to meet the logout
        // answer for identity "2".
        logsOutOn401(home, "2", ADMIN) { assertTrue(tab(home, R.id.tab_orgin, "tab_orgin") is OrginFragment) }
    }

    @Test
    fun dataBoardLoadsTheBoardPageAndHandsItTheToken() {
        loginAs(ADMIN)
        val home = start(MainAdminActivity::class.java)
        val board = home.supportFragmentManager.findFragmentByTag("tab_data")!!
        val web = descendants(board.requireView()).filterIsInstance<WebView>().single()
        assertEquals(WebConstants.dataBoard, shadowOf(web).lastLoadedUrl)
        idleFor(3)   // a slow network: the page has not loaded yet, so it has no toinfo to call
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        shadowOf(web).webViewClient.onPageFinished(web, WebConstants.dataBoard)   // the page has loaded
        // The token reaches the page's toinfo function only after the page reports that it has
        // finished loading.
        assertEquals("toinfo('${AppHolder.token}')", shadowOf(web).lastEvaluatedJavascript)
    }

    /**
     * Two activities of the test's organisation are filtered, searched and moved through their
     * states. Swipe entries are used by index: 0 agree, 1 details, 2 start, 3 end and 4 delete, as
     * the asserted questions and results show. The pending activity moves from agree to not
     * started, then in progress, then ended; ending it a second time is refused by the server with
     * its message.
     */
    @Test
    fun activitiesAreSearchedSwipedThroughTheirStatesAndOpened() {
        val org = ownOrg()
        activityOf(org, "T5植树活动", "3")
        val a = activityOf(org, "T5巡河活动", "0")
        val home = start(MainAdminActivity::class.java)
        val page = tab(home, R.id.tab_event, "tab_event").requireView()
        val rv = page.findViewById<SwipeMenuRecyclerView>(R.id.recycler_view)
        assertEquals(setOf("T5植树活动", "T5巡河活动"), rows(rv, R.id.tv_name).toSet())
        click(page.findViewById<ViewGroup>(R.id.specView).getChildAt(0))   // the 活动状态 chip
        // The status chip opens a popup window, read from the shadow application. Its fifth entry
        // leaves only the activity seeded with status "3".
        tapRow(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.rv_list), 3)
        idleFor(1)
        settle()
        assertEquals(listOf("T5植树活动"), rows(rv, R.id.tv_name))
        // allTv clears the status filter before the search.
        click(page.findViewById(R.id.allTv))
        settle()
        search(page, "巡河")
        assertEquals(listOf("T5巡河活动"), rows(rv, R.id.tv_name))
        assertEquals(listOf("待审核"), rows(rv, R.id.tv_status_text))

        swipe(rv, 0, 2)   // 开始活动 is offered only once the activity is approved
        assertEquals("暂时不能开始活动", toast())
        swipe(rv, 0, 0)
        assertEquals("确定同意活动吗", confirm())
        settle()
        // a is the object held in backend.data, so the agreed status shows on it directly.
        assertEquals("1", a.status)
        assertEquals(listOf("未开始"), rows(rv, R.id.tv_status_text))
        swipe(rv, 0, 2)
        confirm()
        settle()
        assertEquals(listOf("进行中"), rows(rv, R.id.tv_status_text))
        swipe(rv, 0, 3)
        assertEquals("确定结束活动吗", confirm())
        settle()
        assertEquals(listOf("已结束"), rows(rv, R.id.tv_status_text))
        swipe(rv, 0, 3)   // the server refuses to end it twice, and its message is shown
        confirm()
        settle()
        assertEquals("活动不能结束", dialogMessage())

        swipe(rv, 0, 1)
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, detail.component!!.className)
        // The details screen gets the activity id as "id"; tapping the row itself opens it with
        // isAdmin true.
        assertEquals(a.id, detail.getStringExtra("id"))
        tapRow(rv, 0)
        assertTrue(shadowOf(home).nextStartedActivity.getBooleanExtra("isAdmin", false))

        swipe(rv, 0, 4)
        assertEquals("确定删除活动吗", confirm())
        settle()
        assertNull(backend.data.activity(a.id))
        assertEquals(emptyList<String>(), rows(rv, R.id.tv_name))
    }

    /**
     * The title is asked for first, and the address cannot be chosen before a city. Pickers
     * confirmed untouched give their first entries, including the default type and apply type
     * asserted below. The address comes back from the site search screen as a result, and each
     * picture slot takes a photo from pickPhotos. After the title, the sign-in code is the next
     * field asked for. Publishing shows a dialog saying it awaits review and stores the activity
     * with status "0" and pictures under the backend's files/ path; the activity is then listed.
     */
    @Test
    fun publishingAnActivityChecksItsFieldsUploadsItsPicturesAndListsIt() {
        val org = ownOrg()
        val home = start(MainAdminActivity::class.java)
        val page = tab(home, R.id.tab_event, "tab_event").requireView()
        click(page.findViewById(R.id.createActivityTv))
        val put = startedBy(home) as PutActivity
        settle()
        click(put.findViewById(R.id.putTv))
        assertEquals("请输入活动标题", toast())
        click(put.findViewById(R.id.activityAddressLayout))
        assertEquals("请先选择城市", toast())

        click(put.findViewById(R.id.cityLayout))
        pick(put)
        assertEquals("北京市北京市东城区", text(put, R.id.cityTv))
        click(put.findViewById(R.id.activityAddressLayout))
        val site = startedBy(put)
        search(site.window.decorView, "地坛")
        tapRow(site.findViewById(R.id.recycler_view), 0)
        returnResult(put, site)
        // The address shown joins the result's region and street, while activitySite keeps only
        // the street (checked below).
        assertEquals("北京市北京城区东城区安定门外大街", text(put, R.id.addressTv))

        for (slot in listOf(R.id.mainImgLayout, R.id.activityImgLayout, R.id.logoImgLayout)) {
            click(put.findViewById(slot))
            pickPhotos(put)
            settle()
        }
        click(put.findViewById(R.id.startActivityTimeLayout))
        pick(put)
        click(put.findViewById(R.id.endActivityTimeLayout))
        pick(put)
        click(put.findViewById(R.id.activityDescLayout))
        val desc = startedBy(put)
        click(desc.findViewById(R.id.btn_commit))
        assertEquals("请输入活动详情", toast())
        settle(600)   // (the button takes one tap per half second)
        type(desc.window.decorView, R.id.et_content, "沿西湖步道捡拾垃圾。")
        click(desc.findViewById(R.id.btn_commit))
        returnResult(put, desc)
        click(put.findViewById(R.id.activityTypeLayout))
        // Gives the type picker time before it is confirmed.
        settle(500)
        pick(put)
        assertEquals("社区服务", text(put, R.id.activityTypeTv))
        assertEquals("无需审核", text(put, R.id.applyTypeTv))

        val root = put.window.decorView
        type(root, R.id.activityNameEt, "T5西湖净滩")
        click(put.findViewById(R.id.putTv))
        assertEquals("请输入签到码", toast())
        type(root, R.id.activityCodeEt, "5678")
        type(root, R.id.activityNumEt, "12")
        type(root, R.id.contactPersonEt, "T5管理员")
        type(root, R.id.contactPhoneEt, "13950050000")
        settle(600)
        click(put.findViewById(R.id.putTv))
        settle()
        assertEquals("发布成功，等待审核", text(put, R.id.tv_content))
        val a = backend.data.activities.single { it.orgId == org.id }
        // The expected values follow the list on the next line: name, status, code, limit,
        // description, site, type, apply type and sign type.
        assertEquals(listOf("T5西湖净滩", "0", "5678", "12", "沿西湖步道捡拾垃圾。", "安定门外大街", "1", "2", "2"),
            listOf(a.activityName, a.status, a.code, a.limitNumber.toString(), a.activityDesc, a.activitySite, a.activityType, a.applyType, a.signType))
        assertTrue(a.logo.startsWith(backend.baseUrl + "files/") && a.picture.startsWith(backend.baseUrl + "files/"))
        assertEquals(listOf("T5西湖净滩"), rows(page.findViewById(R.id.recycler_view), R.id.tv_name))
    }

    /**
     * The organisation has the admin and two members, and a search by part of a name narrows the
     * list. Unfolding the only row shows its action row at adapter position 1, where action()
     * looks. The admin action toggles the member's admin flag between "1" and "0", and its label
     * changes with it. The hours dialog refuses empty input and takes 2.5. Kicking asks first and
     * then removes the membership. On the remaining member's page, like toggles the post's prised
     * list, the report entry of the more menu opens ReportActivity, and tapping the post opens
     * CircleDetailActivity.
     */
    @Test
    fun membersAreListedKickedMadeAdminGivenHoursAndOpened() {
        val org = ownOrg()
        val liu = newUser(phone(), "T5刘成员")
        val chen = newUser(phone(), "T5陈成员")
        join(org, liu, "1")
        join(org, chen, "1")
        val post = synchronized(backend.data) {
            Post().apply { id = backend.data.nextId(); userId = liu.id; activityName = "T5植树活动"; text = "T5今天植树"; createTime = Data.now() }
                .also { backend.data.posts += it }
        }
        val home = start(MainAdminActivity::class.java)
        val members = tab(home, R.id.tab_member, "tab_member").childFragmentManager.fragments[0].requireView()
        val rv = members.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(setOf("T5管理员", "T5刘成员", "T5陈成员"), rows(rv, R.id.nameTv).toSet())
        search(members, "陈")
        assertEquals(listOf("T5陈成员"), rows(rv, R.id.nameTv))
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.unfoldIv))
        // Lays the list out again first, since the action row is rebound after each answer.
        fun action(id: Int): TextView = rows(rv, View.NO_ID).let { rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(id) }

        assertEquals("授权管理员", action(R.id.adminTv).text.toString())
        click(action(R.id.adminTv))
        settle()
        assertEquals("操作成功", dialogMessage())
        assertEquals("1", backend.data.members.single { it.userId == chen.id }.admin)
        assertEquals("取消管理员", action(R.id.adminTv).text.toString())
        click(action(R.id.adminTv))
        settle()
        assertEquals("0", backend.data.members.single { it.userId == chen.id }.admin)

        click(action(R.id.timeTv))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        assertEquals("请输入内容", toast())
        click(action(R.id.timeTv))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("2.5")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        settle()
        assertEquals(2.5, chen.serviceTime, 0.001)

        click(action(R.id.deleteTv))
        assertEquals("确定要将该成员踢出组织吗？", confirm())
        settle()
        assertTrue(backend.data.members.none { it.userId == chen.id })
        assertEquals(emptyList<String>(), rows(rv, R.id.nameTv))

        // A member's card and posts: like, unlike, report, open.
        search(members, "刘")
        // Unfolds only when the search leaves a single item, so an action row that is already open
        // is left as it is.
        if (rv.adapter!!.itemCount == 1) click(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.unfoldIv))
        click(action(R.id.lockTv))
        val info = startedBy(home) as MemInfoActivity
        settle()
        val list = info.findViewById<RecyclerView>(R.id.recycler_view)
        // The first row is the member's card; the posts follow it.
        assertEquals(listOf("T5刘成员"), rows(list, R.id.nameTv).take(1))
        assertTrue(rows(list, R.id.contentTv).contains("T5今天植树"))
        // The post row is the first child that has a contentTv.
        val postRow = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.contentTv) != null }
        click(postRow.findViewById(R.id.likeTv))
        settle()
        assertEquals(1, post.prised.size)
        click(postRow.findViewById(R.id.likeTv))
        settle()
        assertEquals(0, post.prised.size)
        click(postRow.findViewById(R.id.moreIv))
        tapMenu("举报")
        assertEquals(ReportActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        click(postRow)
        val open = shadowOf(info).nextStartedActivity
        assertEquals(CircleDetailActivity::class.java.name, open.component!!.className)
    }

    /**
     * Two pending requests (state "0"): in this list swipe entry 0 rejects (state "2") and entry 1
     * agrees (state "1"). The approved user then appears on the members page next to the admin.
     */
    @Test
    fun joinRequestsAreApprovedOrRejectedAndTheApprovedOneIsAMember() {
        val org = ownOrg()
        val wang = newUser(phone(), "T5王申请")
        val zhao = newUser(phone(), "T5赵申请")
        val mWang = join(org, wang, "0")
        val mZhao = join(org, zhao, "0")
        val home = start(MainAdminActivity::class.java)
        val member = tab(home, R.id.tab_member, "tab_member")
        // The member tab's child fragments are the members page first and the requests page
        // second.
        val audit = member.childFragmentManager.fragments[1].requireView()
        val rv = audit.findViewById<SwipeMenuRecyclerView>(R.id.recycler_view)
        assertEquals(setOf(wang.userName, zhao.userName), rows(rv, R.id.tv_name).toSet())
        search(audit, zhao.userName)
        swipe(rv, 0, 0)   // 拒绝
        settle()
        assertEquals("2", mZhao.status)
        // An empty search lists every remaining pending request again.
        search(audit, "")
        assertEquals(listOf(wang.userName), rows(rv, R.id.tv_name))
        swipe(rv, 0, 1)   // 同意
        settle()
        assertEquals("1", mWang.status)
        assertEquals(emptyList<String>(), rows(rv, R.id.tv_name))

        val members = member.childFragmentManager.fragments[0].requireView()
        search(members, "T5")
        assertEquals(setOf("T5管理员", "T5王申请"), rows(members.findViewById(R.id.recycler_view), R.id.nameTv).toSet())
    }

    /**
     * Two unreleased notices are seeded: type "4" tied to an activity and type "3" with none. The
     * inform tab's first child lists activity notices and its second lists organisation notices.
     * In their swipe menus, 0 releases, 1 opens the details and 2 deletes. A new activity notice
     * needs a title and an activity and is saved unreleased ("0") with its inform text as the
     * window. A new organisation notice has no activity and is listed before the older draft.
     */
    @Test
    fun noticesAreReleasedOpenedDeletedAndCreated() {
        val org = ownOrg()
        val walk = activityOf(org, "T5健步走", "1")
        fun notice(t: String, title: String) = synchronized(backend.data) {
            Notice().apply {
                id = backend.data.nextId(); type = t; this.title = title; window = "$title 摘要"; content = "<p>$title 正文</p>"
                releaseName = org.orgName; orgId = org.id; activityId = if (t == "4") walk.id else ""; releaseStatus = "0"
                createTime = "2024-06-0${t} 09:00:00"
            }.also { backend.data.notices += it }
        }
        val draft = notice("3", "T5例会草稿")
        val gather = notice("4", "T5集合通知")
        val home = start(MainAdminActivity::class.java)
        val inform = tab(home, R.id.tab_inform, "tab_inform")
        // The destructuring relies on the child fragments coming in this order.
        val (eventList, orgList) = inform.childFragmentManager.fragments.map { it.requireView().findViewById<SwipeMenuRecyclerView>(R.id.recycler_view) }
        assertEquals(listOf("T5集合通知"), rows(eventList, R.id.titleTv))
        assertEquals(listOf("T5例会草稿"), rows(orgList, R.id.titleTv))

        swipe(orgList, 0, 0)
        assertEquals("确定发布吗", confirm())
        settle()
        assertEquals("操作成功", toast())
        assertEquals("1", draft.releaseStatus)

        swipe(eventList, 0, 1)
        val detail = startedBy(home) as MsgDetailActivity
        settle()
        assertEquals("T5集合通知", text(detail, R.id.titleTv))
        assertEquals("通知人：${org.orgName}", text(detail, R.id.notifierTv))
        swipe(eventList, 0, 2)
        assertEquals("确定删除吗", confirm())
        settle()
        assertNull(backend.data.notice(gather.id))
        assertEquals(emptyList<String>(), rows(eventList, R.id.titleTv))

        // A new activity notice: the fields are checked, the activity is picked, and it is saved as a draft.
        click(inform.requireView().findViewById(R.id.issueMsgTv))
        tapMenu("活动通知")
        val write = startedBy(home) as PutMsgActivity
        settle()
        // Saving is the toolbar's right entry.
        val save = write.findViewById<View>(R.id.mx_toolbar_right1)
        click(save)
        assertEquals("请输入标题", toast())
        type(write.window.decorView, R.id.titleEt, "T5改期通知")
        type(write.window.decorView, R.id.informEt, "健步走改到周日")
        type(write.window.decorView, R.id.descEt, "本周健步走改到周日上午九点。")
        click(save)
        assertEquals("请选择活动", toast())
        click(write.findViewById(R.id.applyTypeLayout))
        pick(write)
        // The picker's first entry is the organisation's only activity.
        assertEquals("T5健步走", text(write, R.id.eventTv))
        click(save)
        settle()
        assertEquals("发布成功", toast())
        assertTrue(write.isFinishing)
        val created = backend.data.notices.single { it.title == "T5改期通知" }
        assertEquals(listOf("4", walk.id, "0", "健步走改到周日"), listOf(created.type, created.activityId, created.releaseStatus, created.window))
        assertEquals(listOf("T5改期通知"), rows(eventList, R.id.titleTv))

        click(inform.requireView().findViewById(R.id.issueMsgTv))
        tapMenu("组织通知")
        val orgWrite = startedBy(home) as PutMsgActivity
        type(orgWrite.window.decorView, R.id.titleEt, "T5月会")
        type(orgWrite.window.decorView, R.id.informEt, "月会周五晚上开")
        type(orgWrite.window.decorView, R.id.descEt, "本月例会周五晚七点召开。")
        click(orgWrite.findViewById(R.id.mx_toolbar_right1))
        settle()
        assertEquals(listOf("3", "", "0"), backend.data.notices.single { it.title == "T5月会" }.let { listOf(it.type, it.activityId, it.releaseStatus) })
        assertEquals(listOf("T5月会", "T5例会草稿"), rows(orgList, R.id.titleTv))
    }

    /**
     * Reads the seeded organisation's profile. Its type label is loaded with a dictionary, hence
     * the waitFor. Settings, help and edit open their screens, and edit passes the organisation id
     * as "id".
     */
    @Test
    fun organisationProfileShowsItsDataAndOpensSettingsAndHelp() {
        loginAs(ADMIN)
        val home = start(MainAdminActivity::class.java)
        val page = tab(home, R.id.tab_orgin, "tab_orgin").requireView()
        assertEquals("阳光志愿者协会", text(page, R.id.titleTv))
        waitFor { text(page, R.id.typeTv) == "社会团体" } // the label comes with its dictionary
        assertEquals("北京市北京市", text(page, R.id.locationTv))
        assertEquals("李管理  13800000002", text(page, R.id.phoneTv))
        assertEquals("扎根社区的综合性志愿服务组织。", text(page, R.id.introduceContentTv))
        click(page.findViewById(R.id.settingLayout))
        assertEquals(SettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        click(page.findViewById(R.id.helpLayout))
        assertEquals(HelpActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        click(page.findViewById(R.id.editLayout))
        val edit = shadowOf(home).nextStartedActivity
        assertEquals(EditOrginActivity::class.java.name, edit.component!!.className)
        assertEquals("1", edit.getStringExtra("id"))
    }

    /**
     * The edit screen is filled from the organisation, and a logo is required before submitting.
     * Both pictures upload to the backend's files/ path. The type and audit pickers, confirmed
     * untouched, set orgType "1" and allowAudit "1". The introduction screen opens with the
     * current text and returns the new text. Submitting finishes the screen and changes the same
     * Org object the backend holds.
     */
    @Test
    fun editingTheOrganisationUploadsItsPicturesAndSubmitsItForAudit() {
        val org = ownOrg()
        val home = start(MainAdminActivity::class.java)
        click(tab(home, R.id.tab_orgin, "tab_orgin").requireView().findViewById(R.id.editLayout))
        val edit = startedBy(home) as EditOrginActivity
        settle()
        val root = edit.window.decorView
        assertEquals(org.orgName, text(edit, R.id.nameEt))
        assertEquals("志愿服务队", text(edit, R.id.orgTypeTv))
        assertEquals("浙江省杭州市西湖区", text(edit, R.id.regionTv))
        assertEquals("是", text(edit, R.id.allowAuditTv))
        click(edit.findViewById(R.id.btn_commit))
        assertEquals("请选择组织logo", toast())

        click(edit.findViewById(R.id.logoIv))
        pickPhotos(edit)
        settle()
        click(edit.findViewById(R.id.mainPictureIv))
        pickPhotos(edit)
        settle()
        type(root, R.id.nameEt, "T5湖畔志愿队")
        click(edit.findViewById(R.id.orgTypeTv))
        settle(500)
        pick(edit)
        click(edit.findViewById(R.id.allowAuditTv))
        pick(edit)
        click(edit.findViewById(R.id.orgDescTv))
        val intro = startedBy(edit)
        assertEquals("T5的组织", text(intro, R.id.et_content))
        type(intro.window.decorView, R.id.et_content, "守护西湖的志愿者。")
        click(intro.findViewById(R.id.btn_commit))
        returnResult(edit, intro)
        click(edit.findViewById(R.id.btn_commit))
        settle()
        assertEquals("提交成功", toast())
        assertTrue(edit.isFinishing)
        assertEquals(listOf("T5湖畔志愿队", "1", "1", "守护西湖的志愿者。"), listOf(org.orgName, org.orgType, org.allowAudit, org.orgDesc))
        assertTrue(org.orgLogo.startsWith(backend.baseUrl + "files/") && org.mainPicture.startsWith(backend.baseUrl + "files/"))
    }

    /**
     * Three registrations are seeded, one approved ("1") and two pending ("0"). The details screen
     * opened with isAdmin leads to ApplyListActivity, which has an all tab and a pending tab.
     * Search here runs when seekTv is tapped, not while typing. Swipe entry 1 approves and entry 0
     * rejects, after which the pending list is empty.
     */
    @Test
    fun registrationsOfAnActivityAreApprovedRejectedAndOpened() {
        val org = ownOrg()
        val a = activityOf(org, "T5义卖", "1")
        val sun = newUser(phone(), "T5孙报名")
        val zhou = newUser(phone(), "T5周报名")
        val li = newUser(phone(), "T5李报名")
        applyOf(a, sun, "1")
        val pZhou = applyOf(a, zhou, "0")
        val pLi = applyOf(a, li, "0")
        val detail = start(EventDetailActivity::class.java, android.content.Intent(app, EventDetailActivity::class.java)
            .putExtra("id", a.id).putExtra("isAdmin", true))
        settle()
        click(detail.findViewById(R.id.applyListTv))
        val applies = startedBy(detail) as ApplyListActivity
        settle()
        // The destructuring relies on the all-list fragment coming before the pending one.
        val (all, pending) = applies.supportFragmentManager.fragments.filterIsInstance<ApplyListFragment>().map { it.requireView() }
        assertEquals(setOf("T5孙报名", "T5周报名", "T5李报名"), rows(all.findViewById(R.id.recycler_view), R.id.tv_name).toSet())
        // Selecting the tab is what makes the pending list load.
        applies.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()   // the pending tab loads when shown
        settle()
        val rv = pending.findViewById<SwipeMenuRecyclerView>(R.id.recycler_view)
        assertEquals(listOf("待审核", "待审核"), rows(rv, R.id.tv_status_text))
        type(pending, R.id.seekEt, "周")
        click(pending.findViewById(R.id.seekTv))
        settle()
        assertEquals(listOf("T5周报名"), rows(rv, R.id.tv_name))
        swipe(rv, 0, 1)   // 同意
        settle()
        assertEquals("1", pZhou.status)
        type(pending, R.id.seekEt, "")
        click(pending.findViewById(R.id.seekTv))
        settle()
        swipe(rv, 0, 0)   // 拒绝
        settle()
        assertEquals("2", pLi.status)
        assertEquals(emptyList<String>(), rows(rv, R.id.tv_name))

        tapRow(all.findViewById(R.id.recycler_view), 0)
        val open = shadowOf(applies).nextStartedActivity
        assertEquals(MemInfoActivity::class.java.name, open.component!!.className)
        // The first row's order is not fixed, so any of the three user ids is accepted.
        assertTrue(open.getStringExtra("id") in setOf(sun.id, zhou.id, li.id))
    }

    /**
     * The two sign-ins have statuses "1" and "2", and each sign time's minute is its status digit,
     * so the user found by the search shows minute 02. Tapping the row opens MemInfoActivity with
     * that user's id.
     */
    @Test
    fun signInsOfAnActivityAreListedSearchedAndOpened() {
        val org = ownOrg()
        val a = activityOf(org, "T5读书会", "2")
        val he = newUser(phone(), "T5何签到")
        val lu = newUser(phone(), "T5陆签到")
        synchronized(backend.data) {
            listOf(he to "1", lu to "2").forEach { (u, s) ->
                backend.data.attends += Attend().apply { id = backend.data.nextId(); activityId = a.id; userId = u.id; status = s; signTime = "2031-01-01 09:0$s:00" }
            }
        }
        val detail = start(EventDetailActivity::class.java, android.content.Intent(app, EventDetailActivity::class.java)
            .putExtra("id", a.id).putExtra("isAdmin", true))
        settle()
        click(detail.findViewById(R.id.signListTv))
        val signs = startedBy(detail) as SignListActivity
        settle()
        val rv = signs.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(setOf("T5何签到", "T5陆签到"), rows(rv, R.id.tv_name).toSet())
        type(signs.window.decorView, R.id.seekEt, "陆")
        click(signs.findViewById(R.id.seekTv))
        settle()
        assertEquals(listOf("T5陆签到"), rows(rv, R.id.tv_name))
        assertEquals(listOf("签到时间：2031-01-01 09:02:00"), rows(rv, R.id.tv_signtime))
        tapRow(rv, 0)
        val open = shadowOf(signs).nextStartedActivity
        assertEquals(MemInfoActivity::class.java.name, open.component!!.className)
        assertEquals(lu.id, open.getStringExtra("id"))
    }

    /**
     * Moving the camera is expected to fill pcaTv through a reverse lookup, and a failing lookup
     * callback leaves the text as it was. Confirming returns RESULT_OK with the latitude as text
     * and the address shown on screen. MemberSeekActivity's cancel closes that screen.
     */
    @Test
    fun setpointMapReturnsThePickedPointAndMemberSeekCloses() {
        loginAs(ADMIN)
        val map = start(SetpointMapActivity::class.java)
        settle()
        map.aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(39.9527, 116.4108), 15f), 0, null)   // the user pans
        settle()
        assertTrue(text(map, R.id.pcaTv).isNotEmpty())
        val shown = text(map, R.id.pcaTv)
        map.onRegeocodeSearched(null, 1804)   // a lookup after a pan fails (no network): it is passed over
        assertEquals(shown, text(map, R.id.pcaTv))
        click(map.findViewById(R.id.mx_toolbar_right1))
        assertTrue(map.isFinishing)
        val result = shadowOf(map).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        assertEquals("39.9527", result.getStringExtra(SetpointMapActivity.KEY_LAT))
        assertEquals(text(map, R.id.addressTv), result.getStringExtra(SetpointMapActivity.KEY_ADDRESS))

        val seek = start(MemberSeekActivity::class.java)
        click(seek.findViewById(R.id.cancleTv))
        assertTrue(seek.isFinishing)
    }

    /**
     * Cancelling one picker and then confirming another must not write the cancelled field. The
     * start time stays empty when the type is confirmed, and the city stays empty when the end
     * time is confirmed.
     */
    @Test
    fun aCancelledPickerLeavesItsFieldAloneWhenAnotherIsConfirmed() {
        loginAs(ADMIN)
        val home = start(MainAdminActivity::class.java)
        click(tab(home, R.id.tab_event, "tab_event").requireView().findViewById(R.id.createActivityTv))
        val put = startedBy(home) as PutActivity
        settle()
        click(put.findViewById(R.id.startActivityTimeLayout))
        click(put.findViewById(R.id.iv_cancel))
        click(put.findViewById(R.id.activityTypeLayout))
        settle(500)
        pick(put)
        assertEquals("社区服务", text(put, R.id.activityTypeTv))
        assertEquals("", text(put, R.id.startActivityTimeTv))
        click(put.findViewById(R.id.cityLayout))
        click(put.findViewById(R.id.iv_cancel))
        click(put.findViewById(R.id.endActivityTimeLayout))
        pick(put)
        assertTrue(text(put, R.id.endActivityTimeTv).isNotEmpty())
        assertEquals("", text(put, R.id.cityTv))
    }

    /**
     * After recreation the restored child fragments must still split notices by kind, with the
     * type "3" notice only in the organisation list.
     */
    @Test
    fun noticeListsKeepTheirKindWhenTheScreenIsRecreated() {
        val org = ownOrg()
        synchronized(backend.data) {
            backend.data.notices += Notice().apply {
                id = backend.data.nextId(); type = "3"; title = "T5例会"; window = "摘要"; content = "<p>正文</p>"
                releaseName = org.orgName; orgId = org.id; releaseStatus = "0"; createTime = "2024-06-03 09:00:00"
            }
        }
        val home = Robolectric.buildActivity(MainAdminActivity::class.java).setup()
        tab(home.get(), R.id.tab_inform, "tab_inform")
        home.recreate()   // as after a rotation: the system re-creates the fragments
        val inform = tab(home.get(), R.id.tab_inform, "tab_inform")
        val (eventList, orgList) = inform.childFragmentManager.fragments.map { it.requireView().findViewById<SwipeMenuRecyclerView>(R.id.recycler_view) }
        assertEquals(emptyList<String>(), rows(eventList, R.id.titleTv))
        assertEquals(listOf("T5例会"), rows(orgList, R.id.titleTv))
    }

    /**
     * The registration screen is built from the intent the details screen started and is then
     * recreated. The all tab must still list both registrations and the pending tab only the
     * pending one.
     */
    @Test
    fun registrationListsKeepTheirStatusWhenTheScreenIsRecreated() {
        val a = activityOf(ownOrg(), "T5义卖", "1")
        applyOf(a, newUser(phone(), "T5孙报名"), "1")
        applyOf(a, newUser(phone(), "T5周报名"), "0")
        val detail = start(EventDetailActivity::class.java, Intent(app, EventDetailActivity::class.java).putExtra("id", a.id).putExtra("isAdmin", true))
        settle()
        click(detail.findViewById(R.id.applyListTv))
        val applies = Robolectric.buildActivity(ApplyListActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        applies.recreate()
        settle()
        val (all, pending) = applies.get().supportFragmentManager.fragments.filterIsInstance<ApplyListFragment>().map { it.requireView() }
        assertEquals(setOf("T5孙报名", "T5周报名"), rows(all.findViewById(R.id.recycler_view), R.id.tv_name).toSet())
        applies.get().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        settle()
        assertEquals(listOf("T5周报名"), rows(pending.findViewById(R.id.recycler_view), R.id.tv_name))
    }

    /**
     * Twenty-one activities are more than one page. Refresh loads the first page and load-more the
     * next. More than twenty distinct ids must result, so the added page brought new rows and
     * repeated none of the first.
     */
    @Test
    fun memberSeekPagesOnWithoutRepeatingThePageBefore() {
        val org = ownOrg()
        repeat(21) { activityOf(org, "T5活动$it", "1") }
        val seek = start(MemberSeekActivity::class.java)
        val refresh = seek.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        idleFor(2)
        settle()
        refresh.autoLoadMore()
        idleFor(2)
        settle()
        val ids = seek.mAdapter.data.map { it.id }
        assertTrue(ids.size > 20)
        assertEquals(ids.size, ids.toSet().size)
    }

    companion object {
        const val ADMIN = "13800000002"
    }
}
