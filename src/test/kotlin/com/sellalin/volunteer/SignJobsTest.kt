/*
 * Drives the volunteer's sign tab and its sign-in and sign-out screens against the test backend.
 * Each test first creates its own volunteer with an application in a chosen status and logs in, so
 * no two tests share attendance rows. signTab opens the tab and waits until either the sign layout
 * or the empty layout is shown, so assertions run only after the screen has settled. Dialogs and
 * popups are read by walking every window's root view. Backend rows are written under a lock on
 * backend.data, and events a test adds are removed after it.
 */
package com.sellalin.volunteer

import android.Manifest
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.amap.api.maps.model.LatLng
import com.sellalin.volunteer.backend.Activity as Event
import com.sellalin.volunteer.backend.Apply
import com.sellalin.volunteer.backend.Attend
import com.sellalin.volunteer.backend.Data
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.backend.ok
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.home.EventMapActivity
import com.sellalin.volunteer.ui.volunteer.mine.ApplyRecordActivity
import com.sellalin.volunteer.ui.volunteer.mine.fragment.MyEventFragment
import com.sellalin.volunteer.ui.volunteer.sign.SignCodeActivity
import com.sellalin.volunteer.ui.volunteer.sign.SignFaceActivity
import com.sellalin.volunteer.ui.volunteer.sign.SignFaceErrorActivity
import com.sellalin.volunteer.ui.volunteer.sign.SignSelectActivity
import com.sellalin.volunteer.ui.volunteer.sign.fragment.SignMapFragment
import com.sellalin.volunteer.widget.CameraPreview
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream

/** Signing in and out of an activity (issue 9), each test with a volunteer of its own. */
class SignJobsTest : AppTest() {

    private val ownEvents = mutableListOf<Event>()

    /**
     * The sign screens use the camera and location, so these permissions are granted before each
     * test; without them the screens would stop at a permission request.
     */
    @Before
    fun grantCameraAndLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE
    )

    /**
     * Removes the events a test added; ownEvents is filled only by tests that build their own
     * event.
     */
    @After
    fun dropOwnEvents() {
        // Done under the same lock the tests take whenever they write to backend.data, so the list
        // is not changed while it is being edited.
        synchronized(backend.data) { backend.data.activities.removeAll(ownEvents) }
    }

    /** A volunteer whose application to [activityId] has [status] ("1" approved, "3" signed in). */
    private fun volunteer(phone: String, activityId: String, status: String = "1"): Pair<User, Apply> {
        // newUser creates the account first, so its id can be put on the application below.
        val u = newUser(phone)
        // The id comes from nextId and the row is added under the lock, so two writers cannot take
        // the same id or interleave the append.
        val ap = synchronized(backend.data) {
            Apply().apply { id = backend.data.nextId(); this.activityId = activityId; userId = u.id; this.status = status }
                .also { backend.data.applies += it }
        }
        // Logs in only after the application exists, so the first match request made by the main
        // screen already sees it.
        loginAs(phone)
        // The Apply is returned so a test can change its status directly or assert the status the
        // app leaves it in.
        return u to ap
    }

    /**
     * Starts the volunteer home, switches to the sign tab and returns the activity with the tab
     * fragment's root view.
     */
    private fun signTab(): Pair<MainVolunteerActivity, View> {
        val main = start(MainVolunteerActivity::class.java)
        // Lets the main screen finish its first layout before the tab button is clicked.
        settle(300)
        click(main.findViewById(R.id.tab_sgin))
        // The fragment is looked up by the tag the main screen gives it; the double bang fails the
        // test at once if the tab was not added.
        val root = main.supportFragmentManager.findFragmentByTag("tab_sign")!!.requireView()
        // Waits for either layout, so the helper serves both tests that expect an activity to sign
        // into and tests that expect none.
        waitFor { root.findViewById<View>(R.id.signLayout).isShown || root.findViewById<View>(R.id.noEventLayout).isShown }
        return main to root
    }

    /** For the buttons that take one tap per 500 ms. */
    private fun tap(v: View) {
        // Sleeps 550 ms, just past the 500 ms window, so a second tap on the same button is not
        // swallowed as a repeat.
        Thread.sleep(550)
        click(v)
    }

    /** The views of every window now shown (activities, dialogs, popups). */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.map { g.getRootView(it) } }

    /** The views with [id] in every window (a popup's frame hides its content from findViewById). */
    private fun find(id: Int, v: View = windows().last()): List<View> =
        (if (v.id == id) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(id, g.getChildAt(it)) } } ?: emptyList())

    /**
     * Searches all windows and keeps the last shown match, which is the view in the most recently
     * added window; it returns null while no such view is visible, so it can serve as a wait
     * condition.
     */
    private fun shownText(id: Int): String? = windows().flatMap { find(id, it) }.lastOrNull { it.isShown }?.let { (it as TextView).text.toString() }

    @Test
    fun signTabShowsTheActivityToSignIntoNowOrNone() {
        // Status "0" means the application is not yet approved, so the tab should start on the
        // empty layout.
        val (_, ap) = volunteer("13922000001", "23", status = "0")
        val (main, root) = signTab()
        assertTrue(root.findViewById<View>(R.id.noEventLayout).isShown)
        assertFalse(root.findViewById<View>(R.id.signLayout).isShown)

        ap.status = "1"    // the organisation approves the application
        // The refresh button asks the server again; the changed status is picked up without
        // restarting the screen.
        click(root.findViewById(R.id.refreshIv))
        waitFor { root.findViewById<View>(R.id.signLayout).isShown }
        assertFalse(root.findViewById<View>(R.id.noEventLayout).isShown)
        assertEquals("公园环境清洁", text(root, R.id.eventNameTv))
        assertEquals("签到时间：2024-05-01 08:00:00", text(root, R.id.timeTv))
        assertEquals("签到", text(root, R.id.signIv))

        // The same tagged fragment is cast to SignMapFragment to reach its map, which the location
        // button recentres.
        val map = main.supportFragmentManager.findFragmentByTag("tab_sign") as SignMapFragment
        click(root.findViewById(R.id.locationIv))
        // The location button moves the camera to the phone's position; the expected target is the
        // point the test environment reports.
        assertEquals(LatLng(22.5333, 113.9304), map.aMap!!.cameraPosition.target)
        click(root.findViewById(R.id.findEventIv))
        // The find-event button opens the events map; only the started intent's class is checked.
        assertEquals(EventMapActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun signingInByCode() {
        // Status "1", approved, so the sign button leads to the sign-in screen.
        val (me, ap) = volunteer("13922000002", "23")
        val (main, root) = signTab()
        click(root.findViewById(R.id.signIv))
        // The event's sign type decides which screen the sign button opens; for this event it is
        // the code screen.
        val code = startedBy(main) as SignCodeActivity
        assertEquals("公园环境清洁", text(code, R.id.nameTv))

        click(code.findViewById(R.id.applyBtn))
        // An empty code is refused on the client with a toast, before any request is sent.
        assertEquals("请输入签到码", toast())
        val et = code.findViewById<EditText>(R.id.et_number)
        et.setText("12")
        // Each typed digit fills one box in order, and boxes past the input stay empty: "12" fills
        // the first two and leaves the third blank.
        assertEquals(listOf("1", "2", ""), listOf(R.id.tvNum1, R.id.tvNum2, R.id.tvNum3).map { text(code.window.decorView, it) })

        et.setText("0000")
        // tap is used because the apply button was pressed just before, inside its 500 ms window.
        tap(code.findViewById(R.id.applyBtn))
        waitFor { dialogMessage() == "签到码错误" }
        // A wrong code leaves the application approved and not signed in.
        assertEquals("1", ap.status)

        et.setText("1234")
        tap(code.findViewById(R.id.applyBtn))
        // The success popup is reached through the window list, since it is not part of the
        // activity's view tree.
        waitFor { shownText(R.id.confirmTv) != null }
        assertEquals("公园环境清洁", shownText(R.id.nameTv))
        // A correct code moves the application to "3", signed in.
        assertEquals("3", ap.status)
        // single holds because this volunteer is the test's own, so exactly one attendance row is
        // expected for them.
        val at = backend.data.attends.single { it.userId == me.id }
        // A code sign-in records action "2" together with the address the app resolved for the
        // phone.
        assertEquals(listOf("23", "2", "广东省深圳市南山区南山大道1号"), listOf(at.activityId, at.action, at.signAddress))
        // Confirming the popup closes the code screen.
        find(R.id.confirmTv).single().performClick()
        assertTrue(code.isFinishing)
    }

    /**
     * Compresses a blank 64 x 64 bitmap at quality 90, so the callback gets a non-empty JPEG
     * instead of the empty picture Robolectric's camera produces.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    @Test
    fun signingInByFaceWithARetryAfterARefusal() {
        // Application to event 25, whose sign type leads straight to the face screen.
        val (me, ap) = volunteer("13922000003", "25")
        val (main, root) = signTab()
        assertEquals("河道巡护", text(root, R.id.eventNameTv))
        click(root.findViewById(R.id.signIv))
        var face = startedBy(main) as SignFaceActivity
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())    // the front camera
        // The face screen puts its CameraPreview as the first child of the preview container.
        assertTrue(face.findViewById<ViewGroup>(R.id.camera_preview).getChildAt(0) is CameraPreview)

        // Robolectric's camera takes an empty picture: the server refuses it
        click(face.findViewById(R.id.verifyTv))
        // The refusal finishes the face screen and opens the error screen.
        waitFor { face.isFinishing }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)   // the loading dialog ends with the refusal
        val error = startedBy(face) as SignFaceErrorActivity
        // The error screen shows the server's message, and the application stays approved.
        assertEquals("文件为空", text(error.window.decorView, R.id.hintTv))
        assertEquals("1", ap.status)

        click(error.findViewById(R.id.tryAgainTv))
        // Trying again opens a fresh face screen and finishes the error screen.
        face = startedBy(error) as SignFaceActivity
        assertTrue(error.isFinishing)
        // a photo with a face in it, as a phone's camera delivers it
        face.mPictureCallback.onPictureTaken(jpeg(), null as Camera?)
        waitFor { shownText(R.id.confirmTv) != null }
        assertEquals("河道巡护", shownText(R.id.nameTv))
        // The photo is accepted and the application becomes signed in.
        assertEquals("3", ap.status)
        val at = backend.data.attends.single { it.userId == me.id }
        // A face sign-in records action "1", unlike the code sign-in's "2".
        assertEquals("1", at.action)
        // The attendance's picture path ends in a file name that must be stored in the backend's
        // files, which shows the photo was uploaded.
        assertTrue(backend.data.files.containsKey(at.picture.substringAfterLast("/")))
        // Confirming the success popup finishes the face screen.
        find(R.id.confirmTv).single().performClick()
        assertTrue(face.isFinishing)
    }

    @Test
    fun choosingFaceOrCodeWhenTheActivityAllowsEither() {
        // Builds an event of the test's own with sign type "3" and a code, ending far in the
        // future so it is current while the test runs; it goes into ownEvents so the @After step
        // removes it.
        val either = synchronized(backend.data) {
            Event().apply {
                id = backend.data.nextId(); orgId = "1"; activityName = "任选签到活动"; city = "北京市"; latitude = 39.95
                longitude = 116.41; startTime = "2024-05-01 08:00:00"; endTime = "2030-12-31 18:00:00"; signType = "3"
                code = "5678"; status = "2"; createTime = Data.now()
            }.also { backend.data.activities += it; ownEvents += it }
        }
        // The volunteer applies to this new event, so the sign tab matches it.
        volunteer("13922000004", either.id)
        val (main, root) = signTab()
        click(root.findViewById(R.id.signIv))
        // For this sign type the sign button opens the select screen instead of a sign screen.
        val select = startedBy(main) as SignSelectActivity
        assertEquals("任选签到活动", text(select.window.decorView, R.id.nameTv))

        // Choosing code and going on finishes the select screen and opens the code screen with the
        // event's id in the "id" extra.
        click(select.findViewById(R.id.codeTv))
        click(select.findViewById(R.id.nextIv))
        assertTrue(select.isFinishing)
        val next = shadowOf(select).nextStartedActivity
        assertEquals(SignCodeActivity::class.java.name, next.component!!.className)
        assertEquals(either.id, next.getStringExtra("id"))

        // A second select screen started with the first one's intent, so it carries the same event
        // id.
        val again = start(SignSelectActivity::class.java, select.intent)
        click(again.findViewById(R.id.nextIv))    // face is the default
        assertEquals(SignFaceActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun signingOutEndsTheAttendanceAndShowsInMyActivities() {
        // Status "3" together with an attendance row that has no sign-out time, so the tab offers
        // 签退.
        val (me, ap) = volunteer("13922000005", "23", status = "3")
        // The attendance row is added under the lock with a fresh id, as if the volunteer had
        // signed in by code.
        synchronized(backend.data) {
            backend.data.attends += Attend().apply {
                id = backend.data.nextId(); activityId = "23"; userId = me.id; status = "1"; signTime = Data.now(); action = "2"
            }
        }
        val (_, root) = signTab()
        assertEquals("签退", text(root, R.id.signIv))
        click(root.findViewById(R.id.signIv))
        // Signing out asks for confirmation first; the dialog's content and OK button are found
        // through its own view tree.
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("确定签退吗", tip.findViewById<TextView>(R.id.tv_content).text)
        click(tip.findViewById(R.id.btn_ok))
        // After signing out no event is left to sign into, so the tab falls back to the empty
        // layout.
        waitFor { root.findViewById<View>(R.id.noEventLayout).isShown }
        // Signing out moves the application to "4" and fills the attendance's out time.
        assertEquals("4", ap.status)
        assertTrue(backend.data.attends.single { it.userId == me.id }.outTime.isNotEmpty())

        // The application records screen, opened directly, shows the signed-out event among its
        // lists.
        val records = start(ApplyRecordActivity::class.java)
        records.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()    // 已签到
        settle(300)
        // The pager's fragments are found under the "android:switcher:<pager id>:<position>" tags
        // that FragmentPagerAdapter gives them.
        val signed = records.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:3") as MyEventFragment
        val approved = records.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:1") as MyEventFragment
        // Waits for the signed list to load, then settles once more so both lists have finished
        // their requests before they are compared.
        waitFor { signed.mAdapter.data.isNotEmpty() }
        settle(300)
        assertEquals(listOf("公园环境清洁"), signed.mAdapter.data.map { it.activityName })
        // The same event no longer appears under approved.
        assertTrue(approved.mAdapter.data.isEmpty())
    }

    @Test
    fun signingOutBeforeSigningInShowsTheServersMessage() {
        // The app sends the sign-out request, so the server's own refusal text reaches a dialog.
        val (_, ap) = volunteer("13922000006", "23", status = "3")    // signed in by the organisation, no attendance row
        val (_, root) = signTab()
        click(root.findViewById(R.id.signIv))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        waitFor { dialogMessage() == "您尚未签到" }
        // The refusal leaves the application's status as it was.
        assertEquals("3", ap.status)
    }

    @Test
    fun aMatchAnsweredWithoutDataShowsTheEmptyState() {
        // Status "0", so nothing would match in any case; the override below is what is under
        // test.
        volunteer("13922000007", "23", status = "0")
        // Overrides the next answer for this path with an ok answer without data, and the screen
        // must read it as "no activity" rather than fail.
        backend.nextAnswers["app/clock/getOneMatchActivity"] = ok()    // no activity matches: no data at all
        val (_, root) = signTab()
        assertTrue(root.findViewById<View>(R.id.noEventLayout).isShown)
        // No error dialog is shown for such an answer.
        assertEquals(null, dialogMessage())
    }
}
