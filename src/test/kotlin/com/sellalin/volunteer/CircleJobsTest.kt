/*
 * Tests the volunteer circle screens against the backend that AppTest starts. Each test seeds
 * users, posts, likes or comments directly into backend.data, logs in with loginAs, and then opens
 * MainVolunteerActivity's circle tab, a post detail or the issue screen. It drives views by clicks
 * and checks both what is shown and what the backend now holds. Private helpers find the three
 * CircleListFragment pages by their ViewPager tags, scroll a RecyclerView to a row and read a
 * dialog's texts. Users made by newUser are removed by AppTest after each test, and dropComplaints
 * removes the reporter's complaints.
 */
package com.sellalin.volunteer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.sellalin.volunteer.backend.Apply
import com.sellalin.volunteer.backend.Data
import com.sellalin.volunteer.backend.Post
import com.sellalin.volunteer.backend.Prise
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.ui.admin.MemInfoActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.circle.CircleDetailActivity
import com.sellalin.volunteer.ui.volunteer.circle.CircleListFragment
import com.sellalin.volunteer.ui.volunteer.circle.IssueCircleActivity
import com.sellalin.volunteer.ui.volunteer.circle.ReportActivity
import com.sellalin.volunteer.ui.volunteer.circle.VideoDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.util.JZMediaExo
import com.mxit.mxui.image.ImagePagerActivity
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The volunteer circle (issue 6): each test posts, likes and comments with users of its own. */
class CircleJobsTest : AppTest() {

    /**
     * Set only by reportingAPostSendsTheChosenReason, so that dropComplaints can remove the
     * complaint it files.
     */
    private var reporter: User? = null

    @After
    fun dropComplaints() {
        // Takes the same backend.data lock that AppTest's newUser and removeOwnUsers take when
        // they change that data.
        synchronized(backend.data) { backend.data.complaints.removeAll { it["userId"] == reporter?.id } }
    }

    /**
     * Adds a post straight to the backend, tied to activity "23" and a Shenzhen location. type "1"
     * is used for picture posts here and "2" for video posts. images is a comma-joined list of
     * URLs. The returned Post is the object in backend.data.posts, so tests read its prised and
     * comments lists afterwards to see what the app's requests changed.
     */
    private fun post(by: User, text: String, type: String = "1", images: String = "", video: String = "") =
        synchronized(backend.data) {
            Post().apply {
                // Activity "23" is the one poster() enrols users in and the one chooseActivity
                // expects to be offered first.
                id = backend.data.nextId(); userId = by.id; activityId = "23"; activityName = "公园环境清洁"; city = "深圳市"
                location = "深圳市南山区"; latitude = 22.53; longitude = 113.93; this.text = text; this.type = type
                imagesUrl = images; videoUrl = video; createTime = Data.now()
            }.also { backend.data.posts += it }
        }

    /** The volunteer home with the circle tab chosen, as the bottom bar does. */
    private fun openCircle(): MainVolunteerActivity {
        // start() runs setup(), so the home is created, started and resumed before the tab is
        // clicked.
        val main = start(MainVolunteerActivity::class.java)
        settle(300)
        click(main.findViewById(R.id.tab_circle))
        // Lists load asynchronously, so this waits only for the first list (全国) to hold data.
        waitFor { lists(main)[0].mAdapter.data.isNotEmpty() }
        // Gives the other two lists time to receive their first answer, since only the first list
        // is waited on.
        settle(500)
        return main
    }

    /** 全国, 同城 and 我的. */
    private fun lists(main: FragmentActivity) = main.supportFragmentManager.findFragmentByTag("tab_circle")!!.childFragmentManager
        .let { fm -> (0..2).map { fm.findFragmentByTag("android:switcher:${R.id.view_pager}:$it") as CircleListFragment } }

    /**
     * Looks up the post's index in the adapter's data and fails with a readable message if it is
     * absent, rather than with a null holder later on.
     */
    private fun row(list: CircleListFragment, postId: String): View = row(list.mRecyclerView,
        list.mAdapter.data.indexOfFirst { it.id == postId }.also { check(it >= 0) { "post $postId not listed" } })

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for positions that are
     * not laid out. The settle lets that layout happen, and the !! turns a still-missing holder
     * into an immediate failure.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        settle(100)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Defaults to the most recently created dialog, whether or not it is still showing.
     */
    private fun dialogText(d: Dialog = ShadowDialog.getLatestDialog()): List<TextView> =
        d.window!!.decorView.let { texts(it) }

    /**
     * Walks the view tree depth first and keeps every TextView, including subclasses such as
     * RadioButton. That is how the report test finds a reason button by its label.
     */
    private fun texts(v: View): List<TextView> =
        if (v is TextView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()

    /**
     * Throws NoSuchElementException when no text in the latest dialog matches exactly.
     */
    private fun clickMenu(text: String) = click(dialogText().first { it.text == text })

    /**
     * Opens the detail directly, without going through a list. It passes the post id, the liked
     * flag and position 0 as extras, then waits 800 ms for the post's data to arrive.
     */
    private fun detail(p: Post, liked: Boolean = false): CircleDetailActivity =
        start(CircleDetailActivity::class.java, Intent(app, CircleDetailActivity::class.java)
            .putExtra("id", p.id).putExtra("userPrised", liked).putExtra("pos", 0)).also { settle(800) }

    /**
     * The detail's pager fragments carry the FragmentPagerAdapter tag "android:switcher:<pager
     * id>:<index>". Index 0 is the likes tab and 1 the comments tab, as the tab test checks.
     * requireView throws if that page was never created.
     */
    private fun detailTab(d: CircleDetailActivity, i: Int) =
        d.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$i")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun browsingTheTabsListsAllSameCityAndOwnPostsPageByPage() {
        // newUser returns the very object added to backend.data.users, so setting city afterwards
        // is seen by the server too.
        val me = newUser("13911000001", "圈友甲").apply { city = "深圳市" }    // 同城 sends the held user's city
        repeat(20) { post(me, "第${it}条") }
        val pics = post(me, "两张图", images = "${backend.baseUrl}files/a.png,${backend.baseUrl}files/b.png")
        loginAs(me.userName)
        val (all, city, mine) = lists(openCircle())

        // 21 posts exist, but the first page holds only 20 of them.
        assertEquals(20, all.mAdapter.data.size)
        // Checks that the 同城 tab shows only this user's posts, since all 21 posts seeded here use
        // the user's city 深圳市.
        assertTrue(city.mAdapter.data.all { it.userId == me.id })
        assertEquals(20, mine.mAdapter.data.size)
        mine.mViewModel.getNextPage()
        // The 21st post only appears after the second page is fetched.
        waitFor { mine.mAdapter.data.size == 21 }
        val r = row(mine, pics.id)
        assertEquals("两张图", r.findViewById<TextView>(R.id.contentTv).text)
        assertEquals("#公园环境清洁", r.findViewById<TextView>(R.id.tagTv).text)
        // layoutNine gets one child per URL in imagesUrl, so two here.
        assertEquals(2, r.findViewById<ViewGroup>(R.id.layoutNine).childCount)

        all.mViewModel.getNextPage()
        waitFor { all.mAdapter.data.any { it.id == "81" } }    // a Beijing post of the seed, on page 2
        // 同城 fetches its own second page and must not pick up the post that 全国 just listed.
        city.mViewModel.getNextPage()
        settle(800)
        assertTrue(city.mAdapter.data.none { it.id == "81" })
    }

    @Test
    fun likingAndUnlikingAPostFromTheListAndTheDetail() {
        val other = newUser("13911000002", "圈友乙")
        val p = post(other, "点赞我")
        val me = newUser("13911000003", "圈友丙")
        loginAs(me.userName)
        val main = openCircle()
        val all = lists(main)[0]

        // Liking from the row sends a request whose result shows up in both the row's count and
        // the backend's p.prised.
        click(row(all, p.id).findViewById(R.id.likeTv))
        // The row is looked up again on each check because a rebind can replace the view that was
        // clicked.
        waitFor { row(all, p.id).findViewById<TextView>(R.id.likeTv).text == "1" }
        assertEquals(listOf(me.id), p.prised.map { it.userId })
        // A forced refresh reloads from the server, so userPrised below reflects the backend and
        // not local state.
        all.mViewModel.refreshData(true)
        settle(800)
        assertTrue(all.mAdapter.data.first { it.id == p.id }.userPrised)

        // Clicking the whole row, not the like icon, starts the detail. startedBy then builds it
        // from that intent.
        click(row(all, p.id))
        val d = startedBy(main) as CircleDetailActivity
        settle(800)
        assertEquals("赞 1", d.findViewById<TextView>(R.id.prisedTv).text)
        click(d.findViewById(R.id.likeIv))
        waitFor { d.findViewById<TextView>(R.id.prisedTv).text == "赞 0" }
        assertTrue(p.prised.isEmpty())
        // Unliking in the detail also updates the row in the list the detail was opened from.
        assertEquals("0", row(all, p.id).findViewById<TextView>(R.id.likeTv).text)
    }

    @Test
    fun postDetailShowsTheLikesAndCommentsTabs() {
        val other = newUser("13911000004", "圈友丁")
        val p = post(other, "看详情")
        // Likes and comments are added directly to the post's lists, so the detail must show what
        // the backend already holds.
        p.prised += Prise().apply { actionId = p.id; userId = other.id; realName = other.realName; time = Data.now() }
        p.comments += com.sellalin.volunteer.backend.Comment().apply {
            id = backend.data.nextId(); actionId = p.id; userId = other.id; realName = other.realName; text = "第一条评论"; time = Data.now()
        }
        loginAs(newUser("13911000005").userName)
        val main = openCircle()
        click(row(lists(main)[0], p.id))
        val d = startedBy(main) as CircleDetailActivity
        settle(800)

        assertEquals("圈友丁", d.findViewById<TextView>(R.id.nameTv).text)
        assertEquals("看详情", d.findViewById<TextView>(R.id.contentTv).text)
        assertEquals("赞 1", d.findViewById<TextView>(R.id.prisedTv).text)
        assertEquals("评论 1", d.findViewById<TextView>(R.id.commentTv).text)
        // Row 0 of the likes tab shows the liker's realName.
        assertEquals("圈友丁", row(detailTab(d, 0), 0).findViewById<TextView>(R.id.nameTv).text)
        // Clicking the comment count switches the pager to the comments tab, index 1.
        click(d.findViewById(R.id.commentTv))
        assertEquals(1, d.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem)
        assertEquals("第一条评论", row(detailTab(d, 1), 0).findViewById<TextView>(R.id.contentTv).text)
    }

    @Test
    fun commentingReplyingAndTheAuthorDeletingAComment() {
        val me = newUser("13911000006", "圈友戊")
        val p = post(me, "欢迎评论")
        loginAs(me.userName)
        val d = detail(p)

        // comTv opens an input dialog, and ll_tv in that dialog sends its text.
        click(d.findViewById(R.id.comTv))
        var input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_input_message).setText("加油！")
        click(input.findViewById(R.id.ll_tv))
        waitFor { d.findViewById<TextView>(R.id.commentTv).text == "评论 1" }
        assertEquals("加油！", p.comments.single().text)

        val comments = detailTab(d, 1)
        // Clicking a comment opens the same input dialog, prefilled with "回复" plus the commenter's
        // name and a space. Appending keeps that prefix in the sent text.
        click(row(comments, 0))
        input = ShadowDialog.getLatestDialog()
        val et = input.findViewById<EditText>(R.id.et_input_message)
        assertEquals("回复圈友戊 ", et.text.toString())
        et.append("谢谢")
        click(input.findViewById(R.id.ll_tv))
        waitFor { p.comments.size == 2 }
        assertEquals("回复圈友戊 谢谢", p.comments[1].text)

        // Lets the comments list rebind after the reply before long-clicking its first row.
        settle(500)
        // Here the logged-in user wrote both the post and the comment, so a long click asks for
        // confirmation, and btn_ok deletes.
        row(comments, 0).performLongClick()
        settle(100)
        assertTrue(dialogText().any { it.text == "确定删除评论吗" })
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        waitFor { p.comments.size == 1 }
        // The count shown drops back to one once the delete has been answered.
        waitFor { d.findViewById<TextView>(R.id.commentTv).text == "评论 1" }
    }

    @Test
    fun anEmptyCommentIsRefusedAndOnlyTheAuthorMayDelete() {
        val author = newUser("13911000007")
        val p = post(author, "别人的动态")
        p.comments += com.sellalin.volunteer.backend.Comment().apply {
            id = backend.data.nextId(); actionId = p.id; userId = author.id; realName = "作者"; text = "沙发"; time = Data.now()
        }
        loginAs(newUser("13911000008").userName)
        val d = detail(p)

        click(d.findViewById(R.id.comTv))
        // Sending with an empty input is refused locally with a toast, and nothing reaches the
        // backend.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv))
        assertEquals("请输入文字", toast())
        settle(300)
        assertEquals(1, p.comments.size)

        val before = ShadowDialog.getLatestDialog()
        // The logged-in user wrote neither the post nor the comment. The long click is not
        // consumed and no dialog is created, so the latest dialog is still the same object as
        // before.
        assertFalse(row(detailTab(d, 1), 0).performLongClick())
        assertTrue(before === ShadowDialog.getLatestDialog())
    }

    @Test
    fun reportingAPostSendsTheChosenReason() {
        val p = post(newUser("13911000009"), "可疑广告")
        // Recording the reporter lets dropComplaints remove this complaint after the test.
        val me = newUser("13911000010").also { reporter = it }
        loginAs(me.userName)
        val main = openCircle()
        // moreIv opens a menu dialog, and its "举报" entry starts ReportActivity.
        click(row(lists(main)[0], p.id).findViewById(R.id.moreIv))
        clickMenu("举报")
        val report = startedBy(main) as ReportActivity

        // Confirming with no reason chosen only shows a toast and sends nothing.
        click(report.findViewById(R.id.btn_affirm))
        assertEquals("请选择举报类型", toast())
        click(texts(report.findViewById(R.id.group)).first { it.text == "垃圾广告" } as RadioButton)
        Thread.sleep(550)    // the button takes one tap per 500 ms
        click(report.findViewById(R.id.btn_affirm))
        waitFor { report.isFinishing }
        assertEquals("举报成功", toast())
        // The complaint is kept as a map: businessId is the post's id, businessType "1", and
        // content the chosen label.
        val c = backend.data.complaints.single { it["userId"] == me.id }
        assertEquals(listOf(p.id, "1", "垃圾广告"), listOf(c["businessId"], c["businessType"], c["content"]))
    }

    @Test
    fun openingThePostsActivityAndThePostersProfile() {
        val other = newUser("13911000011", "圈友己")
        val p = post(other, "看活动")
        loginAs(newUser("13911000012").userName)
        val main = openCircle()
        val all = lists(main)[0]

        // The activity tag starts EventDetailActivity with the post's activity id. Only the intent
        // is checked; the screen is not built.
        click(row(all, p.id).findViewById(R.id.tagTv))
        val event = shadowOf(main).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, event.component!!.className)
        assertEquals("23", event.getStringExtra("id"))

        // The avatar in the list opens the poster's profile by user id, and the profile then lists
        // that user's posts.
        click(row(all, p.id).findViewById(R.id.cicleIv))
        val profile = startedBy(main) as MemInfoActivity
        assertEquals(other.id, profile.intent.getStringExtra("id"))
        waitFor { profile.mAdapter.data.any { it.id == p.id } }

        click(row(all, p.id))
        val d = startedBy(main) as CircleDetailActivity
        settle(800)
        // In the detail, the avatar passes the poster's userName rather than an id.
        click(d.findViewById(R.id.iv_img))
        val fromDetail = shadowOf(d).nextStartedActivity
        assertEquals(MemInfoActivity::class.java.name, fromDetail.component!!.className)
        assertEquals(other.userName, fromDetail.getStringExtra("userName"))
    }

    @Test
    fun watchingAPostsVideo() {
        val url = "${backend.baseUrl}files/clip.mp4"
        val owner = newUser("13911000013")
        val video = post(owner, "看视频", type = "2", video = url)
        val noVideo = post(owner, "没有视频", type = "2")
        loginAs(newUser("13911000014").userName)
        val main = openCircle()
        val all = lists(main)[0]

        // A video post with an empty videoUrl only shows a toast, and nextStartedActivity is null
        // because nothing was started.
        click(row(all, noVideo.id).findViewById(R.id.videoIv))
        assertEquals("暂无视频播放！", toast())
        assertNull(shadowOf(main).nextStartedActivity)

        click(row(all, video.id).findViewById(R.id.videoIv))
        val player = startedBy(main) as VideoDetailActivity
        val jz = player.findViewById<Jzvd>(R.id.jz_video)
        // The player is given the post's URL unchanged and uses the JZMediaExo media interface.
        assertEquals(url, jz.jzDataSource.currentUrl.toString())
        assertTrue(jz.mediaInterface is JZMediaExo)
        click(player.findViewById(R.id.closeIv))
        assertTrue(player.isFinishing)
    }

    /**
     * Writes a real 40×30 PNG to the cache. It sets the type, MIME type and size fields that the
     * issue screen's compression and upload read.
     */
    private fun picture(name: String): AlbumFile {
        val f = File(app.cacheDir, name)
        f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return AlbumFile().apply { path = f.path; mediaType = AlbumFile.TYPE_IMAGE; mimeType = "image/png"; size = f.length() }
    }

    /** A volunteer who took part in activity 23, so may post about it. */
    private fun poster(phone: String): User = newUser(phone).also { u ->
        synchronized(backend.data) { backend.data.applies += Apply().apply { id = backend.data.nextId(); activityId = "23"; userId = u.id; status = "4" } }
    }

    /**
     * The issue button shows its menu only once the server has answered. With no eligible activity
     * it shows a toast instead, as publishingAsksForTextMediaAndAnActivity checks. Hence the wait
     * before choosing the menu entry.
     */
    private fun openIssue(main: MainVolunteerActivity, menu: String): IssueCircleActivity {
        click(main.findViewById(R.id.issueIv))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickMenu(menu)
        return (startedBy(main) as IssueCircleActivity).also { settle(800) }
    }

    /** The "发布" button; it takes one tap per 500 ms. */
    private fun publish(issue: Activity) {
        // 550 ms leaves a margin over the button's limit, so back-to-back publish calls each
        // register as a tap.
        Thread.sleep(550)
        click(issue.findViewById(R.id.mx_toolbar_right1))
    }

    /**
     * nameTv opens the options picker, and tv_finish confirms its first item without scrolling.
     * For users from poster() that item is activity 23.
     */
    private fun chooseActivity(issue: Activity) {
        click(issue.findViewById(R.id.nameTv))
        click(issue.findViewById(R.id.tv_finish))
        assertEquals("公园环境清洁", issue.findViewById<TextView>(R.id.nameTv).text)
    }

    @Test
    fun publishingAPostWithImagesShowsItInTheLists() {
        val me = poster("13911000015")
        loginAs(me.userName)
        val main = openCircle()
        val issue = openIssue(main, "上传图片")
        val grid = issue.findViewById<RecyclerView>(R.id.recycler_view)
        issue.findViewById<EditText>(R.id.contentEt).setText("三张变两张")
        chooseActivity(issue)

        // With no pictures yet, the grid holds only the add tile at position 0.
        click(row(grid, 0))    // the add tile opens the album
        assertEquals(AlbumActivity::class.java.name, shadowOf(issue).nextStartedActivity.component!!.className)
        val picked = listOf(picture("p1.png"), picture("p2.png"), picture("p3.png"))
        AlbumActivity.sResult.onAction(ArrayList(picked))
        settle(200)
        // Three pictures plus the add tile make four items.
        assertEquals(4, grid.adapter!!.itemCount)

        // drag the first picture onto the second, then remove the third
        val touch = (0 until grid.itemDecorationCount).map { grid.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // Reads ItemTouchHelper's private mCallback by reflection, so the move can be triggered
        // directly instead of simulating a drag gesture. This depends on that private field name.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touch) as ItemTouchHelper.Callback
        // Moving position 0 onto position 1 swaps the first two, giving p2, p1, p3.
        callback.onMove(grid, grid.findViewHolderForAdapterPosition(0)!!, grid.findViewHolderForAdapterPosition(1)!!)
        settle(200)
        // Position 2 now holds p3. Removing it leaves p2, p1 and the add tile.
        click(row(grid, 2).findViewById(R.id.btn_remove))
        assertEquals(3, grid.adapter!!.itemCount)
        click(row(grid, 0))
        val preview = shadowOf(issue).nextStartedActivity
        assertEquals(ImagePagerActivity::class.java.name, preview.component!!.className)
        // The preview receives only the pictures, in grid order. The add tile is not included.
        assertEquals(listOf(picked[1].path, picked[0].path), preview.getStringArrayListExtra("image_urls"))

        publish(issue)
        waitFor { issue.isFinishing }
        assertEquals("发布成功", toast())
        val p = backend.data.posts.single { it.userId == me.id }
        assertEquals(listOf("1", "23", "三张变两张", "深圳市"), listOf(p.type, p.activityId, p.text, p.city))
        // Uploaded names carry a prefix up to the last "-", so cutting there recovers the picked
        // file names.
        assertEquals(listOf("p2.png", "p1.png"), p.imagesUrl.split(",").map { it.substringAfterLast("-") })    // in the dragged order
        // Checked with startsWith, so any text after the district still passes.
        assertTrue(p.location.startsWith("深圳市南山区"))

        val mine = lists(main)[2]
        // A forced refresh of 我的 must then fetch the new post from the server.
        mine.mViewModel.refreshData(true)
        waitFor { mine.mAdapter.data.any { it.id == p.id } }
    }

    @Test
    fun publishingAPostWithAVideoUploadsTheCompressedVideo() {
        val me = poster("13911000016")
        loginAs(me.userName)
        val issue = openIssue(openCircle(), "上传视频")
        val grid = issue.findViewById<RecyclerView>(R.id.recycler_view)
        issue.findViewById<EditText>(R.id.contentEt).setText("一段视频")
        chooseActivity(issue)

        click(row(grid, 0))
        assertEquals(AlbumActivity::class.java.name, shadowOf(issue).nextStartedActivity.component!!.className)
        // A 4096-byte file whose bytes count 0 to 255 repeatedly, so any change to its content
        // would show in the comparison below.
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = clip.path; mediaType = AlbumFile.TYPE_VIDEO; mimeType = "video/mp4" }))
        settle(200)
        assertEquals(1, grid.adapter!!.itemCount)    // one video, no add tile

        publish(issue)
        waitFor { issue.isFinishing }
        val p = backend.data.posts.single { it.userId == me.id }
        assertEquals(listOf("2", ""), listOf(p.type, p.imagesUrl))
        val name = p.videoUrl.substringAfterLast("/")
        // The backend stores uploads in files under the URL's last path segment. The stored bytes
        // must equal the picked file's bytes.
        assertTrue(backend.data.files.getValue(name).second.contentEquals(clip.readBytes()))
    }

    @Test
    fun publishingAsksForTextMediaAndAnActivity() {
        // This user is not enrolled in any activity, so the issue button finds nothing to post
        // about.
        loginAs(newUser("13911000017").userName)
        val main = openCircle()
        click(main.findViewById(R.id.issueIv))
        waitFor { toast() == "尚未发现有可以发布动态的活动" }

        loginAs(poster("13911000018").userName)
        val issue = openIssue(openCircle(), "上传图片")
        // The checks fire one at a time, in the order content, pictures, activity. Each publish
        // waits out the tap limit before tapping.
        publish(issue)
        assertEquals("请输入内容", toast())
        issue.findViewById<EditText>(R.id.contentEt).setText("内容")
        publish(issue)
        assertEquals("请上传图片", toast())
        click(row(issue.findViewById(R.id.recycler_view), 0))
        // The album result is handed over without settling, and the next publish must still see
        // the picture.
        AlbumActivity.sResult.onAction(arrayListOf(picture("p4.png")))
        publish(issue)
        assertEquals("请选择活动", toast())
        assertFalse(issue.isFinishing)
    }

    @Test
    fun aLikeOnTheDetailChangesThatPostInTheListItWasOpenedFromOnly() {
        val p = post(newUser("13911000019", "圈友庚"), "在全国点赞")
        val me = newUser("13911000020").apply { city = "北京市" }    // 同城 lists Beijing's posts, 我的 none
        loginAs(me.userName)
        val main = openCircle()
        val (all, city, mine) = lists(main)
        waitFor { city.mAdapter.data.isNotEmpty() }
        // Snapshots the id, liked flag and likes of every post in the other two lists, to compare
        // after the like.
        val others = { (city.mAdapter.data + mine.mAdapter.data).map { Triple(it.id, it.userPrised, it.prised) } }
        val before = others()

        click(row(all, p.id))
        val d = startedBy(main) as CircleDetailActivity
        settle(800)
        click(d.findViewById(R.id.likeIv))
        waitFor { d.findViewById<TextView>(R.id.prisedTv).text == "赞 1" }
        settle(300)
        // The list the detail was opened from shows the new count.
        assertEquals("1", row(all, p.id).findViewById<TextView>(R.id.likeTv).text)
        assertEquals(before, others())
    }

    @Test
    fun theTabListsKeepTheirKindWhenTheScreenIsRecreated() {
        val me = newUser("13911000021")
        val own = post(me, "我自己的")
        loginAs(me.userName)
        // Kept as a controller so that recreate() can be called on the same activity later.
        val controller = Robolectric.buildActivity(MainVolunteerActivity::class.java).setup()
        settle(300)
        click(controller.get().findViewById(R.id.tab_circle))
        waitFor { lists(controller.get())[2].mAdapter.data.isNotEmpty() }

        // The fragments are new instances after recreation, so lists() must be called again on the
        // new activity.
        controller.recreate()    // as a rotation does: the system restores the three lists
        val main = controller.get()
        click(main.findViewById(R.id.tab_circle))
        val (all, _, mine) = lists(main)
        // Passes only when 我的 again lists just this user's post and 全国 lists more than that,
        // meaning neither list took the other's kind.
        waitFor { mine.mAdapter.data.map { it.id } == listOf(own.id) && all.mAdapter.data.size > 1 }
    }

    @Test
    fun aPictureUncheckedInTheAlbumLaterIsDroppedAndNotUploaded() {
        val me = poster("13911000022")
        loginAs(me.userName)
        val issue = openIssue(openCircle(), "上传图片")
        val grid = issue.findViewById<RecyclerView>(R.id.recycler_view)
        issue.findViewById<EditText>(R.id.contentEt).setText("留下两张")
        chooseActivity(issue)
        click(row(grid, 0))
        val picked = listOf(picture("q1.png"), picture("q2.png"), picture("q3.png"))
        AlbumActivity.sResult.onAction(ArrayList(picked))
        settle(200)
        // Position 3 is the add tile, after the three pictures.
        click(row(grid, 3))    // the add tile opens the album again, where q2 is unchecked
        // A second album result replaces the earlier pick rather than adding to it, so q2 leaves
        // the grid.
        AlbumActivity.sResult.onAction(arrayListOf(picked[0], picked[2]))
        settle(200)
        assertEquals(3, grid.adapter!!.itemCount)    // two pictures and the add tile

        publish(issue)
        waitFor { issue.isFinishing }
        val p = backend.data.posts.single { it.userId == me.id }
        assertEquals(listOf("q1.png", "q3.png"), p.imagesUrl.split(",").map { it.substringAfterLast("-") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)    // images decode as on a phone, so one that is no image fails
    fun aPictureOrVideoThatCannotBeCompressedIsReportedAndNothingIsPosted() {
        val me = poster("13911000023")
        loginAs(me.userName)
        val main = openCircle()
        var issue = openIssue(main, "上传图片")
        issue.findViewById<EditText>(R.id.contentEt).setText("坏图")
        chooseActivity(issue)
        click(row(issue.findViewById(R.id.recycler_view), 0))
        // The file is filled with zero bytes, so it cannot be decoded as an image.
        val bad = File(app.cacheDir, "bad.png").apply { writeBytes(ByteArray(1100 * 1024)) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = bad.path; mediaType = AlbumFile.TYPE_IMAGE; mimeType = "image/png"; size = bad.length() }))
        publish(issue)
        waitFor { toast() == "图片压缩失败" }
        // Finishing this screen lets openIssue start a new issue screen from the same home.
        issue.finish()

        issue = openIssue(main, "上传视频")
        issue.findViewById<EditText>(R.id.contentEt).setText("坏视频")
        chooseActivity(issue)
        click(row(issue.findViewById(R.id.recycler_view), 0))
        val gone = File(app.cacheDir, "gone.mp4").path    // the file is no longer there
        // The path points to a file that was never written, so compressing the video fails.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = gone; mediaType = AlbumFile.TYPE_VIDEO; mimeType = "video/mp4" }))
        publish(issue)
        waitFor { toast() == "视频压缩失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)    // the loading dialog is gone
        assertFalse(issue.isFinishing)
        // Neither failure added a post for this user to the backend.
        assertTrue(backend.data.posts.none { it.userId == me.id })
    }
}
