/*
 * Drives the Mine tab and every screen reached from it through Robolectric, checking both what the
 * screens show and what the in-process backend inherited from HomeJobsTest ends up holding. Each
 * test makes its own volunteer with me, which runs the profile setup under the backend.data lock
 * and then logs that user in, so no two tests share an account. Navigation goes through mineTab,
 * then fromMine or settings, which click a row and hand back the activity that row started. The
 * dialog, toast, crop and served helpers read results back, and backend fields are mostly read
 * inside synchronized(backend.data).
 */
package com.sellalin.volunteer

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.backend.Apply
import com.sellalin.volunteer.backend.Collect
import com.sellalin.volunteer.backend.Member
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.model.PanelList
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.login.LoginPassWordActivity
import com.sellalin.volunteer.ui.login.SelectLoginActivity
import com.sellalin.volunteer.ui.login.StartLoginActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.mine.AboutActivity
import com.sellalin.volunteer.ui.volunteer.mine.ApplyRecordActivity
import com.sellalin.volunteer.ui.volunteer.mine.FaceActivity
import com.sellalin.volunteer.ui.volunteer.mine.FeedBackActivity
import com.sellalin.volunteer.ui.volunteer.mine.HelpActivity
import com.sellalin.volunteer.ui.volunteer.mine.InfoActivity
import com.sellalin.volunteer.ui.volunteer.mine.MineFragment
import com.sellalin.volunteer.ui.volunteer.mine.MyCollectActivity
import com.sellalin.volunteer.ui.volunteer.mine.MyOrginActivity
import com.sellalin.volunteer.ui.volunteer.mine.PushActivity
import com.sellalin.volunteer.ui.volunteer.mine.SettingActivity
import com.sellalin.volunteer.ui.volunteer.mine.UpdatePasswordActivity
import com.sellalin.volunteer.ui.volunteer.mine.fragment.EventCollectFragment
import com.sellalin.volunteer.ui.volunteer.mine.fragment.MyEventFragment
import com.sellalin.volunteer.ui.volunteer.mine.fragment.OrginCollectFragment
import com.sellalin.volunteer.ui.volunteer.mine.fragment.StoreCollectFragment
import com.sellalin.volunteer.ui.volunteer.store.StoreDetailActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** Issue 8: the Mine tab, the profile, settings, face photo, password, feedback, help and the user's records. */
class MineJobsTest : HomeJobsTest() {

    /** A volunteer of the test's own, its profile set by [setup], logged in. */
    private fun me(setup: User.() -> Unit = {}): User {
        // The phone number pads the shared counter to four digits, so the third call in a run
        // gives 13866660003; because the counter lives in the companion, numbers stay distinct
        // across all tests in the JVM.
        val me = newUser("1386666%04d".format(serial.incrementAndGet()))
        // The setup lambda mutates the backend's user object, so it runs under the same lock the
        // tests take when they read backend data.
        synchronized(backend.data) { me.setup() }
        // Logging in comes after the setup, so screens opened afterwards load the profile fields
        // just set.
        loginAs(me.userName)
        return me
    }

    /**
     * Starts a fresh volunteer home and switches to the Mine tab; the cast throws if the fragment
     * was not added under the tag "tab_mine".
     */
    private fun mineTab(): Pair<MainVolunteerActivity, MineFragment> {
        val main = start(MainVolunteerActivity::class.java)
        click(main.findViewById(R.id.tab_mine))
        return main to main.supportFragmentManager.findFragmentByTag("tab_mine") as MineFragment
    }

    /** Taps [id] on the Mine tab: the screen it opens. */
    private fun fromMine(id: Int): Activity {
        val (main, mine) = mineTab()
        // requireView throws unless the tab click in mineTab has already attached the fragment's
        // view.
        click(mine.requireView().findViewById(id))
        return startedBy(main)
    }

    /**
     * The cast fails at once if the settings row opens any other screen.
     */
    private fun settings() = fromMine(R.id.settingLayout) as SettingActivity

    /**
     * Reads the dialog shown last; the default id is the confirm button of the quit,
     * delete-account and leave-organisation prompts.
     */
    private fun dialogButton(id: Int = R.id.btn_ok): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString()

    /**
     * Uses the platform alert's message view, and the null-safe calls make it return null while no
     * such dialog exists, so waitFor can poll it.
     */
    private fun errorDialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Picks a photo in the album [activity] opened and crops it (AppTest.pickPhotos): the cropped file's bytes. */
    private fun pickAndCrop(activity: Activity): ByteArray {
        pickPhotos(activity)
        // Takes the newest file under cache/crop by modification time, so crops left by earlier
        // steps or tests are not read; it throws if the directory is missing or empty.
        return File(app.cacheDir, "crop").listFiles()!!.maxByOrNull { it.lastModified() }!!.readBytes()
    }

    /** The bytes the backend stand-in serves at [url]. */
    private fun served(url: String): ByteArray = synchronized(backend.data) { backend.data.files[url.substringAfterLast("/")]!!.second }

    /**
     * Logs in through the Api directly and blocks, so a test can tell which password the backend
     * accepts without touching any screen; only the code "200" counts as success.
     */
    private fun canLogIn(phone: String, password: String) =
        Api.loginPwd(hashMapOf("phone" to phone, "password" to password)).blockingGet().body()!!.code == "200"

    @Test
    fun mineTabShowsTheProfileSummaryAndLeadsAGuestToLogin() {
        // No one is logged in yet, so the tab is in its guest state: the rating is hidden and the
        // profile row leads to StartLoginActivity.
        val (guestMain, guestMine) = mineTab()
        assertEquals(View.INVISIBLE, guestMine.requireView().findViewById<View>(R.id.rsv_rating).visibility)
        click(guestMine.requireView().findViewById(R.id.infoLayout))
        assertEquals(StartLoginActivity::class.java.name, shadowOf(guestMain).nextStartedActivity.component!!.className)

        // A second home is started after login so its Mine tab loads the new profile; numTv is
        // polled because that load arrives asynchronously.
        me { score = "4.5"; rewardPoints = 300; serviceTime = 12.5; volunteerNo = "V777001" }
        val (_, mine) = mineTab()
        val view = mine.requireView()
        waitFor { text(view, R.id.numTv) == "V777001" }
        assertEquals(AppHolder.user!!.realName, text(view, R.id.nameTv))
        assertEquals("优秀", text(view, R.id.statusTv))
        assertEquals("12.5", text(view, R.id.eventTimeTv))
        assertEquals("0", text(view, R.id.eventNextTv))
        assertEquals("300", text(view, R.id.eventIntegralTv))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rsv_rating).visibility)
    }

    @Test
    fun volunteerCardShowsTheVolunteerAndALongPressSavesItToTheAlbum() {
        // The card is expected to show sex code "1" as 女 and service time with the suffix 小时, so
        // 3.0 becomes "3.0小时".
        val me = me { volunteerNo = "V777002"; sex = "1"; serviceTime = 3.0 }
        val (main, mine) = mineTab()
        waitFor { text(mine.requireView(), R.id.numTv) == "V777002" }
        click(mine.requireView().findViewById(R.id.numberLayout))
        // A tap on the number row shows the card as a DialogFragment tagged "num".
        val card = main.supportFragmentManager.findFragmentByTag("num") as DialogFragment
        val view = card.requireView()
        assertEquals("V777002", text(view, R.id.numberTv))
        assertEquals(me.realName, text(view, R.id.nameTv))
        assertEquals("女", text(view, R.id.sexTv))
        assertEquals("3.0小时", text(view, R.id.timeTv))
        assertEquals("0次", text(view, R.id.nextTv))

        // The phone's media store on its mounted storage (Robolectric's own refuses the image/* type the library inserts).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val album = AlbumStandIn()
        // Every insert into the media store now reaches AlbumStandIn, which answers
        // AlbumStandIn.ITEM.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, album)
        val saved = ByteArrayOutputStream()
        // Bytes the app writes to the item's output stream are collected in saved instead of going
        // to a file.
        shadowOf(app.contentResolver).registerOutputStream(AlbumStandIn.ITEM, saved)
        view.findViewById<View>(R.id.layout).performLongClick()
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.insertedInto)
        // A PNG file starts with one signature byte followed by the ASCII letters PNG, so bytes 1
        // to 3 are compared.
        assertTrue("a PNG is written", saved.toByteArray().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
    }

    @Test
    fun editingTheProfileUploadsTheAvatarAndSavesDictionaryChoicesAndTexts() {
        // The coded profile values are expected to come back as the labels 群众, 自由职业 and 硕士 once
        // the dictionaries have loaded.
        val me = me { political = "3"; job = "5"; educational = "4"; email = "old@example.com" }
        val info = fromMine(R.id.infoLayout) as InfoActivity
        waitFor { pass(); text(info, R.id.politicsTv) == "群众" && text(info, R.id.jobTv) == "自由职业" && text(info, R.id.sydTv) == "硕士" }
        assertEquals(me.realName, text(info, R.id.nameTv))
        assertEquals("old@example.com", text(info, R.id.emailTv))

        click(info.findViewById(R.id.headLayout))
        // The head row opens the album; the picked and cropped photo is uploaded as the new
        // avatar.
        val avatar = pickAndCrop(info)
        waitFor { pass(); me.avatar.isNotEmpty() }
        // The backend must serve exactly the cropped bytes, so the upload sent the file unchanged.
        assertArrayEquals(avatar, served(me.avatar))

        // Each picker opens on its dictionary's first entry; 完成 takes it. Every change resends the whole profile.
        val picks = listOf(
            Triple(R.id.politicsLayout, R.id.politicsTv, { me.political }),
            Triple(R.id.jobLayout, R.id.jobTv, { me.job }),
            Triple(R.id.sydLayout, R.id.sydTv, { me.educational })
        )
        // For each picker, the test waits on the backend field rather than the label, since the
        // label can change before the save request completes; political "3", for example, becomes
        // "1", shown as 中共党员.
        for ((layout, shown, saved) in picks) {
            click(info.findViewById(layout))
            click(info.findViewById(R.id.tv_finish))
            waitFor { pass(); synchronized(backend.data) { saved() } == "1" }
        }
        assertEquals(listOf("中共党员", "学生", "高中及以下"), picks.map { text(info, it.second) })

        val texts = listOf(
            Triple(R.id.emailLayout, "new@example.com", { me.email }),
            Triple(R.id.addressLayout, "朝阳区幸福路1号", { me.address }),
            Triple(R.id.unitLayout, "某志愿服务中心", { me.company })
        )
        // Each text row starts its editor for a result, which Robolectric does not launch, so the
        // test builds the editor from the captured intent.
        for ((layout, typed, saved) in texts) {
            click(info.findViewById(layout))
            val request = shadowOf(info).nextStartedActivityForResult
            @Suppress("UNCHECKED_CAST")
            val editor = Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent).setup().get()
            editor.findViewById<EditText>(R.id.et_content).setText("")
            // Committing empty text must keep the editor open, so a blank value never reaches the
            // profile.
            click(editor.findViewById(R.id.btn_commit))
            assertFalse(editor.isFinishing)
            editor.findViewById<EditText>(R.id.et_content).setText(typed)
            tapAgain(editor.findViewById(R.id.btn_commit))
            assertTrue(editor.isFinishing)
            // Hands the editor's result back to the profile screen, as the system would on return,
            // which triggers the save.
            shadowOf(info).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
            waitFor { pass(); synchronized(backend.data) { saved() } == typed }
        }
        assertEquals("1", me.political)
        assertEquals("new@example.com", text(info, R.id.emailTv))
        assertEquals("某志愿服务中心", text(info, R.id.unitTv))
        assertEquals("1", me.political)
    }

    @Test
    fun loggingOutClearsTheLoginAndLeadsToTheLoginScreen() {
        me()
        // A controller is kept so the logout intent can later be delivered to this same running
        // home.
        val controller = Robolectric.buildActivity(MainVolunteerActivity::class.java).setup()
        val main = controller.get()
        click(main.findViewById(R.id.tab_mine))
        val mine = main.supportFragmentManager.findFragmentByTag("tab_mine") as MineFragment
        click(mine.requireView().findViewById(R.id.settingLayout))
        val setting = startedBy(main)
        click(setting.findViewById(R.id.quitTv))
        assertEquals("确定退出登陆？", dialogText())
        click(dialogButton())
        assertFalse(AppHolder.isLogin())
        // Logging out does not go straight to the login screen: it restarts the volunteer home
        // with main_intent set to main_logout.
        val back = shadowOf(setting).nextStartedActivity
        assertEquals(MainVolunteerActivity::class.java.name, back.component!!.className)
        assertEquals("main_logout", back.getStringExtra("main_intent"))
        // The volunteer home is singleTask: the running one gets the intent.
        val launchMode = app.packageManager.getActivityInfo(back.component!!, 0).launchMode
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode)
        // Delivering the intent to the running home makes it open the password login and finish
        // itself.
        controller.newIntent(back)
        assertEquals(LoginPassWordActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun deletingTheAccountRemovesItSoItCanNoLongerLogIn() {
        val me = me()
        val setting = settings()
        click(setting.findViewById(R.id.logoutLayout))
        click(dialogButton())
        waitFor { ShadowToast.getTextOfLatestToast() == "注销成功" }
        assertFalse(AppHolder.isLogin())
        assertNull(synchronized(backend.data) { backend.data.userByPhone(me.userName) })
        // 123456 is the password that me() users log in with, as the password test confirms; it
        // must now be refused.
        assertFalse(canLogIn(me.userName, "123456"))
    }

    @Test
    fun settingsSwitchIdentityClearTheCacheAndShowTheVersion() {
        // With two panels the settings show the switch-identity row, which passes the panel ids on
        // as PanelList extras.
        val me = me { panels = mutableListOf("1", "3") }
        val setting = settings()
        waitFor { text(setting, R.id.phoneTv) == me.phoneNumber }
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.cutLayout).visibility)
        click(setting.findViewById(R.id.cutLayout))
        val select = shadowOf(setting).nextStartedActivity
        assertEquals(SelectLoginActivity::class.java.name, select.component!!.className)
        assertEquals(listOf("1", "3"), select.getParcelableArrayListExtra<PanelList>("panelList")!!.map { it.panelId })

        // Clearing the cache shows a progress dialog first; only after the idle period do the
        // success toast appear and the dialog close.
        click(setting.findViewById(R.id.clearLayout))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idleFor(2)
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        click(setting.findViewById(R.id.aboutLayout))
        val about = startedBy(setting) as AboutActivity
        assertEquals("v1.3.2", text(about, R.id.versionTv))
    }

    @Test
    fun pushSwitchIsStored() {
        me()
        val setting = settings()
        click(setting.findViewById(R.id.pushLayout))
        val push = startedBy(setting) as PushActivity
        val box = push.findViewById<CheckBox>(R.id.check_box)
        // Push starts switched on; unchecking it writes AppHolder.appPush, and a newly started
        // PushActivity reading it back unchecked shows the choice is kept.
        assertTrue(box.isChecked)
        click(box)
        assertFalse(AppHolder.appPush)
        assertFalse(start(PushActivity::class.java).findViewById<CheckBox>(R.id.check_box).isChecked)
    }

    @Test
    fun facePhotoIsPickedCroppedAndUploaded() {
        val me = me()
        val setting = settings()
        click(setting.findViewById(R.id.faceLayout))
        val face = startedBy(setting) as FaceActivity
        click(face.findViewById(R.id.faceIv))
        val photo = pickAndCrop(face)
        waitFor { pass(); ShadowToast.getTextOfLatestToast() == "上传成功" }
        // The face photo must be served byte for byte as cropped, with the toast confirming the
        // upload.
        assertArrayEquals(photo, served(me.facePicture))
    }

    @Test
    fun changingThePasswordChecksTheFieldsAndTheOldPasswordThenTheNewOneLogsIn() {
        val me = me()
        val setting = settings()
        click(setting.findViewById(R.id.passwordLayout))
        val update = startedBy(setting) as UpdatePasswordActivity
        // Checks run in order: a missing old password is reported first, then a missing new one,
        // and only then is the server asked.
        click(update.findViewById(R.id.confirmBtn))
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast())
        update.findViewById<EditText>(R.id.oldPasswordEt).setText("000000")
        click(update.findViewById(R.id.confirmBtn))
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast())
        update.findViewById<EditText>(R.id.newPasswordEt).setText("654321")
        click(update.findViewById(R.id.confirmBtn))
        // A wrong old password is refused by the backend, and the refusal shows in a platform
        // alert rather than a toast.
        waitFor { errorDialogText() == "原密码错误" }

        update.findViewById<EditText>(R.id.oldPasswordEt).setText("123456")
        click(update.findViewById(R.id.confirmBtn))
        waitFor { ShadowToast.getTextOfLatestToast() == "密码修改成功" }
        assertTrue(update.isFinishing)
        // After the change only the new password logs in.
        assertTrue(canLogIn(me.userName, "654321"))
        assertFalse(canLogIn(me.userName, "123456"))
    }

    @Test
    fun feedbackNeedsTextAndAPictureThenIsSent() {
        val me = me()
        val help = fromMine(R.id.helpLayout) as HelpActivity
        click(help.findViewById(R.id.feedbackLayout))
        val feedback = startedBy(help) as FeedBackActivity
        // Feedback needs content first and then a picture; each missing part stops the send with
        // its own toast.
        click(feedback.findViewById(R.id.confirmBtn))
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.et_content).setText("地图加载有点慢")
        click(feedback.findViewById(R.id.confirmBtn))
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast())

        click(feedback.findViewById(R.id.logoIv))
        val picture = pickAndCrop(feedback)
        // imgUrl stays empty until the picture upload returns, so sending waits on it.
        waitFor { pass(); feedback.imgUrl.isNotEmpty() }
        assertArrayEquals(picture, served(feedback.imgUrl))
        click(feedback.findViewById(R.id.confirmBtn))
        waitFor { ShadowToast.getTextOfLatestToast() == "反馈成功" }
        assertTrue(feedback.isFinishing)
        // The suggestion sent last for this user must carry both the typed text and the uploaded
        // picture's address.
        val sent = synchronized(backend.data) { backend.data.suggests.last { it["userId"] == me.id } }
        assertEquals("地图加载有点慢", sent["content"])
        assertEquals(feedback.imgUrl, sent["picture"])
    }

    @Test
    fun helpDialsCustomerService() {
        val help = fromMine(R.id.helpLayout)
        click(help.findViewById(R.id.serviceLayout))
        val dial = shadowOf(help).nextStartedActivity
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10000000000", dial.dataString)
    }

    @Test
    fun myActivitiesListEachStatusAndAMissedSignInIsMadeUp() {
        val me = me()
        synchronized(backend.data) {
            // Seeds one pending apply (status "0") and two with status "1"; the join day is taken
            // from the last digit of the activity id.
            listOf("22" to "0", "23" to "1", "24" to "1").forEach { (activity, status) ->
                backend.data.applies += Apply().apply {
                    id = backend.data.nextId(); activityId = activity; userId = me.id; this.status = status; joinTime = "2024-06-0${activity.last()} 10:00:00"
                }
            }
        }
        val records = fromMine(R.id.applyRecordTv) as ApplyRecordActivity
        val pager = records.findViewById<ViewPager>(R.id.view_pager)
        // The pager page index equals the status type, so selecting page n creates the fragment
        // for type n, which is then found by its type.
        fun tab(type: String): MyEventFragment {
            pager.currentItem = type.toInt()
            pass()
            return records.supportFragmentManager.fragments.filterIsInstance<MyEventFragment>().first { it.type == type }
        }
        val pending = tab("0").mRecyclerView
        waitFor { rows(pending, R.id.titleTv) == listOf("敬老院陪伴活动") }
        val applied = tab("1").mRecyclerView
        // In the status-"1" tab, activity 24 is listed first as ended and 23 second as running;
        // only the ended row offers the make-up sign-in.
        waitFor { rows(applied, R.id.titleTv) == listOf("图书馆整理", "公园环境清洁") && rows(applied, R.id.statusTv) == listOf("已结束", "进行中") }
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { applied.getChildAt(it).findViewById<View>(R.id.retroactiveTv).visibility })

        // A make-up sign-in moves activity 24 out of this tab: its apply becomes status "3", an
        // attend record with status "5" is added, and tab "3" lists it.
        click(applied.getChildAt(0).findViewById(R.id.retroactiveTv))
        waitFor { rows(applied, R.id.titleTv) == listOf("公园环境清洁") }
        synchronized(backend.data) {
            assertEquals("3", backend.data.applies.last { it.userId == me.id && it.activityId == "24" }.status)
            assertEquals("5", backend.data.attends.last { it.userId == me.id }.status)
        }
        val signed = tab("3").mRecyclerView
        waitFor { rows(signed, R.id.titleTv) == listOf("图书馆整理") }
    }

    @Test
    fun myCollectionsListActivitiesOrganisationsAndShops() {
        val me = me()
        synchronized(backend.data) {
            // Seeds one collection of each kind: activity 23 as type "1", organisation 2 as "2"
            // and shop 52 as "3".
            listOf("23" to "1", "2" to "2", "52" to "3").forEach { (target, kind) ->
                backend.data.collects += Collect().apply { userId = me.id; targetId = target; type = kind }
            }
        }
        val collect = fromMine(R.id.collectTv) as MyCollectActivity
        val pager = collect.findViewById<ViewPager>(R.id.view_pager)
        val tabs = { collect.supportFragmentManager.fragments }
        // The first two tabs' fragments exist without switching because a ViewPager keeps the page
        // next to the current one; the shop tab needs currentItem 2.
        waitFor { rows(tabs().filterIsInstance<EventCollectFragment>().single().mRecyclerView, R.id.titleTv) == listOf("公园环境清洁") }
        waitFor { rows(tabs().filterIsInstance<OrginCollectFragment>().single().mRecyclerView, R.id.titleTv) == listOf("绿色环保志愿队") }
        pager.currentItem = 2
        pass()
        val shops = tabs().filterIsInstance<StoreCollectFragment>().single().mRecyclerView
        waitFor { rows(shops, R.id.shopNameTv) == listOf("绿叶便利店") }
        // Tapping the shop opens its detail screen with the shop id as the "id" extra.
        tapRow(shops, R.id.shopNameTv, "绿叶便利店")
        val detail = shadowOf(collect).nextStartedActivity
        assertEquals(StoreDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("52", detail.getStringExtra("id"))
    }

    @Test
    fun myOrganisationsListTheMembershipsAndLeavingOneRemovesIt() {
        val me = me()
        synchronized(backend.data) {
            // A membership with status "1" makes organisation 2 appear in the user's list.
            backend.data.members += Member().apply { id = backend.data.nextId(); orgId = "2"; userId = me.id; status = "1" }
        }
        val orgs = fromMine(R.id.myOrgTv) as MyOrginActivity
        val list = orgs.mRecyclerView
        waitFor { rows(list, R.id.titleTv) == listOf("绿色环保志愿队") && rows(list, R.id.orgType) == listOf("志愿服务队") }
        click(list.getChildAt(0).findViewById(R.id.exitTv))
        assertEquals("确定退出组织吗？", dialogText())
        click(dialogButton())
        // Leaving must both delete the membership on the backend and empty the list shown.
        waitFor { pass(); synchronized(backend.data) { backend.data.membership(me, "2") == null } && rows(list, R.id.titleTv).isEmpty() }
    }

    @Test
    fun afterALogoutOnTheSettingsTheMineTabShowsNoneOfTheUsersFigures() {
        me { rewardPoints = 300; serviceTime = 12.5; volunteerNo = "V777003" }
        val controller = Robolectric.buildActivity(MainVolunteerActivity::class.java).setup()
        val main = controller.get()
        click(main.findViewById(R.id.tab_mine))
        val view = (main.supportFragmentManager.findFragmentByTag("tab_mine") as MineFragment).requireView()
        waitFor { text(view, R.id.numTv) == "V777003" }
        click(view.findViewById(R.id.settingLayout))
        // Pausing the home first puts it in the background while settings run, as it would be on a
        // phone.
        controller.pause()
        val setting = startedBy(main)
        click(setting.findViewById(R.id.quitTv))
        click(dialogButton())
        // On resume the tab must drop every figure of the logged-out user and fall back to the
        // guest labels.
        controller.resume()    // back on the Mine tab
        assertEquals(listOf("登录注册", "", "0", "0", "0"),
            listOf(R.id.nameTv, R.id.numTv, R.id.eventTimeTv, R.id.eventNextTv, R.id.eventIntegralTv).map { text(view, it) })
        click(view.findViewById(R.id.numberLayout))
        // As a guest, the number row no longer opens the volunteer card.
        assertNull(main.supportFragmentManager.findFragmentByTag("num"))
    }

    @Test
    fun aProfilePickerKeepsTheOtherFieldsAndABirthdayPickerLeftEarlierSendsNothing() {
        val me = me { political = "3"; job = "5"; birthday = "1990-01-01" }
        val info = fromMine(R.id.infoLayout) as InfoActivity
        waitFor { pass(); text(info, R.id.politicsTv) == "群众" && text(info, R.id.jobTv) == "自由职业" }
        // The birthday picker is cancelled before the political picker is finished, so only the
        // political field may change.
        click(info.findViewById(R.id.bobTimeLayout))
        click(info.findViewById(R.id.iv_cancel))
        click(info.findViewById(R.id.politicsLayout))
        click(info.findViewById(R.id.tv_finish))
        waitFor { pass(); synchronized(backend.data) { me.political } == "1" }
        // Leaves time for any stray save from the cancelled picker before the job and birthday are
        // checked.
        settle(500)
        assertEquals("1990-01-01", text(info, R.id.bobTimeTv))
        synchronized(backend.data) { assertEquals(listOf("5", "1990-01-01"), listOf(me.job, me.birthday)) }
    }

    @Test
    fun myActivitiesKeepTheirTabsWhenTheScreenIsRecreated() {
        val me = me()
        synchronized(backend.data) {
            backend.data.applies += Apply().apply { id = backend.data.nextId(); activityId = "22"; userId = me.id; status = "0"; joinTime = "2024-06-02 10:00:00" }
        }
        val controller = Robolectric.buildActivity(ApplyRecordActivity::class.java).setup()
        fun pending() = controller.get().supportFragmentManager.fragments.filterIsInstance<MyEventFragment>().first { it.type == "0" }
        waitFor { rows(pending().mRecyclerView, R.id.titleTv) == listOf("敬老院陪伴活动") }
        // After recreation the tab fragments are restored by the system, not created anew, and
        // must still load their list.
        controller.recreate()    // as a rotation does: the system restores the tabs' fragments
        waitFor { rows(pending().mRecyclerView, R.id.titleTv) == listOf("敬老院陪伴活动") }
    }

    private companion object {
        /**
         * Lives in the companion because JUnit creates a new test instance per test, while the
         * numbers must stay unique across the whole run.
         */
        val serial = AtomicInteger()
    }
}

/** Stands in for the phone's media store: an image inserted gets [ITEM], which the test's output stream receives. */
private class AlbumStandIn : ContentProvider() {
    /**
     * The URI of the last insert, which the test compares with the external images collection.
     */
    var insertedInto: Uri? = null

    override fun onCreate() = true
    /**
     * Every insert answers the same item, whatever the values, so the test's output stream for
     * ITEM receives the image.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ITEM.also { insertedInto = uri }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 1
    /** Like the phone's media store, an item answers the file it is kept in. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(File.createTempFile("album", ".png").path)) }
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        /**
         * The item URI for which the test registers its output stream.
         */
        val ITEM: Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 77)
    }
}
