/*
 * Checks push handling, the push alias, WeChat sharing and the WeChat payment callback, with
 * Robolectric shadows playing both the JPush broadcasts and the WeChat app. installWeChat
 * registers a package carrying the signature the WeChat SDK checks, a launcher activity and
 * WeChatProvider; from then on SDK calls start intents aimed at com.tencent.mm, which toWeChat and
 * sharedToWeChat read back into the request WeChat would receive. answerFromWeChat sends a
 * response through the SDK's own channel into WXEntryActivity. The location test sets
 * app.location.* system properties, and leaveBeijing clears them after every test.
 */
package com.sellalin.volunteer

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.jpush.android.api.JPushInterface
import com.amap.api.maps.model.Marker
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.backend.Data
import com.sellalin.volunteer.backend.Order
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.login.LoginPassWordActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.circle.CircleDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.NoticeActivity
import com.sellalin.volunteer.ui.volunteer.home.OrganDetailActivity
import com.sellalin.volunteer.ui.volunteer.mine.SettingActivity
import com.sellalin.volunteer.ui.volunteer.store.PayActivity
import com.sellalin.volunteer.ui.volunteer.store.PaySuccessActivity
import com.sellalin.volunteer.ui.volunteer.store.StoreMapActivity
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.sellalin.volunteer.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Issue 12: pushes through the JPush stand-in, the push alias, WeChat shares and the WeChat callback. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushShareJobsTest : AppTest() {

    /** Stands the WeChat app in: its package, signed as the WeChat SDK checks (the SDK's own constant). */
    private fun installWeChat() {
        // Reads the SDK's private constant by reflection, so the installed package passes the
        // signature check without the value being copied here.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        val launcher = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        // Gives the package a MAIN/LAUNCHER activity so lookups for WeChat's launcher resolve.
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // queries sits in a companion and outlives each test, so it is emptied before every
        // install.
        WeChatProvider.queries.clear()
        // Registers the provider under the authority the SDK queries for WeChat.
        Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
    }

    /** Stands in WeChat's provider, which the SDK asks for a token and hands a mini-program launch: it records each query. */
    class WeChatProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? {
            // Records the URI and its arguments, then returns a null cursor.
            queries += uri.toString() + " " + args?.toList()
            return null
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            val queries = mutableListOf<String>()
        }
    }

    /** The intent the WeChat SDK sent to WeChat last (null when none). */
    private fun toWeChat(): Intent? {
        // settle lets the SDK finish sending; the sequence drains every started activity, and only
        // the last one aimed at WeChat is kept.
        settle(500)
        return generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull { it.component?.packageName == "com.tencent.mm" }
    }

    /** The share request WeChat got, read as WeChat reads it. */
    private fun sharedToWeChat(): SendMessageToWX.Req = SendMessageToWX.Req().apply { fromBundle(toWeChat()!!.extras!!) }

    /** WeChat answers through the SDK's channel: the intent reaches the app's WXEntryActivity. */
    private fun answerFromWeChat(resp: BaseResp): Activity {
        // A context that reports WeChat's package name, so the message appears to come from
        // WeChat.
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // WeChat's own intents carry its token, which the SDK checks.
        val delivered = shadowOf(app).nextStartedActivity.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        assertEquals(WXEntryActivity::class.java.name, delivered.component!!.className)
        // Starts the entry screen with the delivered intent, token included.
        return start(WXEntryActivity::class.java, delivered)
    }

    private fun shareDialog(activity: FragmentActivity): View {
        // The share card appears asynchronously, so the test waits for a fragment tagged "share".
        waitFor { activity.supportFragmentManager.findFragmentByTag("share") != null }
        return (activity.supportFragmentManager.findFragmentByTag("share") as DialogFragment).requireView()
    }

    /** Lets 100 ms pass on the main looper (the map's animations). */
    private fun pass() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The view with [id] in the popup shown last (a popup's frame hides its content from findViewById). */
    private fun inPopup(id: Int): View {
        // Depth-first search through the view tree for the first view with the id.
        fun find(v: View): View? = if (v.id == id) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val global = WindowManagerGlobal.getInstance()
        // Searches window roots newest first, so the popup just opened wins; it throws if no root
        // holds the id.
        return global.viewRootNames.reversed().firstNotNullOf { find(global.getRootView(it)) }
    }

    @Test
    fun tappingAPushNotificationOpensTheMessageCentreAndACustomMessageReachesTheReceiver() {
        loginAs("13800000001")
        // Opening a notification must start the message centre.
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, "活动即将开始"))
        settle(200)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(NoticeActivity::class.java.name, opened.component!!.className)
        val notices = start(NoticeActivity::class.java, opened)
        assertEquals("消息通知", notices.findViewById<TextView>(R.id.mx_toolbar_title).text)

        // Clearing the log ensures the check below sees only this message's log line.
        ShadowLog.clear()
        app.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新的服务时长已记录"))
        settle(200)
        assertTrue(ShadowLog.getLogsForTag("MyReceiver").any { "新的服务时长已记录" in it.msg })
    }

    @Test
    fun aNoticeListAnsweredWithoutDataShowsAnEmptyPage() {
        loginAs("13800000001")
        // The next answer for the latest-notice call has a success code but no data, which must
        // give the empty page and no error toast.
        backend.nextAnswers["app/notice/getLatestNotice"] = mapOf("code" to "200", "msg" to "查询成功")
        val notices = start(NoticeActivity::class.java)
        waitFor { notices.findViewById<TextView>(R.id.mx_state_text)?.text?.toString() == "暂无数据" }
        assertNull(toast())
    }

    @Test
    fun aPostWhoseImageFailsToLoadIsStillSharedWithTheAppIcon() {
        installWeChat()
        loginAs("13800000001")
        // Points the post's image at a missing file; the finally block restores it so other tests
        // see the seed.
        synchronized(backend.data) { backend.data.post("81")!!.imagesUrl = backend.baseUrl + "files/no-such-image.png" }
        try {
            val post = start(CircleDetailActivity::class.java, Intent(app, CircleDetailActivity::class.java).putExtra("id", "81"))
            waitFor { post.findViewById<TextView>(R.id.contentTv).text == "今天参加了公园清洁，很有意义！" }
            click(post.findViewById(R.id.shareIv))
            click(inPopup(R.id.wxFriendCons))
            settle(1500)
            val share = sharedToWeChat()
            assertEquals("公园环境清洁", share.message.title)
            assertTrue(share.message.thumbData.isNotEmpty())
        } finally {
            synchronized(backend.data) { backend.data.post("81")!!.imagesUrl = "" }
        }
    }

    @Test
    fun loginSetsThePushAliasAndLogoutsDeleteIt() {
        val login = start(LoginPassWordActivity::class.java)
        login.findViewById<TextView>(R.id.phoneEt).text = "13800000001"
        login.findViewById<TextView>(R.id.passwordEt).text = "123456"
        login.findViewById<CheckBox>(R.id.dealCb).isChecked = true
        click(login.findViewById(R.id.loginBtn))
        waitFor { login.isFinishing }
        // Logging in sets the JPush alias to the phone number; quitting from the settings clears
        // it.
        assertEquals("13800000001", JPushInterface.getKeptAlias())

        val settings = start(SettingActivity::class.java)
        click(settings.findViewById(R.id.quitTv))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        assertNull(JPushInterface.getKeptAlias())
        assertFalse(AppHolder.isLogin())

        loginAs("13800000004")
        assertEquals("13800000004", JPushInterface.getKeptAlias())
        val home = start(MainVolunteerActivity::class.java)
        // Removing the token makes the Mine tab's next request fail, and that failure is expected
        // to clear the alias as a logout would.
        synchronized(backend.data) { backend.data.tokens.remove(AppHolder.token) }
        click(home.findViewById(R.id.tab_mine))
        waitFor { JPushInterface.getKeptAlias() == null }
    }

    @Test
    fun shareAnActivityCardToAWeChatChatAndMoments() {
        loginAs("13800000001")
        val detail = start(EventDetailActivity::class.java, Intent(app, EventDetailActivity::class.java).putExtra("id", "23"))
        waitFor { detail.findViewById<TextView>(R.id.nameTv).text == "公园环境清洁" }
        click(detail.findViewById(R.id.shareIv))
        val card = shareDialog(detail)
        assertEquals("公园环境清洁", card.findViewById<TextView>(R.id.nameTv).text)

        // Without WeChat the SDK sends nothing and the card stays open.
        click(card.findViewById(R.id.wechatIv))
        assertNull(toWeChat())
        assertTrue(detail.supportFragmentManager.findFragmentByTag("share")!!.isVisible)

        // Once WeChat is installed, the chat button sends an image card to a chat and the moments
        // button sends to the timeline.
        installWeChat()
        click(card.findViewById(R.id.wechatIv))
        val toChat = sharedToWeChat()
        assertEquals(SendMessageToWX.Req.WXSceneSession, toChat.scene)
        assertTrue(toChat.message.mediaObject is WXImageObject)
        assertTrue(toChat.message.thumbData.isNotEmpty())
        click(card.findViewById(R.id.circleIv))
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sharedToWeChat().scene)
    }

    /**
     * Coordinates and place names handed to the app through app.location.* system properties, so
     * the device appears to be near the seeded shops.
     */
    private val beijing = mapOf("lat" to "39.9300", "lon" to "116.4170", "province" to "北京市", "city" to "北京市", "district" to "东城区")

    @After
    fun leaveBeijing() = beijing.keys.forEach { System.clearProperty("app.location.$it") }

    @Test
    fun shareAnOrganisationAShopAndAPostToWeChat() {
        installWeChat()
        loginAs("13800000001")
        val organ = start(OrganDetailActivity::class.java, Intent(app, OrganDetailActivity::class.java).putExtra("id", "1"))
        waitFor { organ.findViewById<TextView>(R.id.nameTv).text == "阳光志愿者协会" }
        click(organ.findViewById(R.id.shareIv))
        val card = shareDialog(organ)
        assertEquals("阳光志愿者协会", card.findViewById<TextView>(R.id.nameTv).text)
        click(card.findViewById(R.id.circleIv))
        val orgShare = sharedToWeChat()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, orgShare.scene)
        assertTrue(orgShare.message.mediaObject is WXImageObject)

        // The phone stands by the seed's shops in Beijing.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE
        )
        beijing.forEach { (k, v) -> System.setProperty("app.location.$k", v) }
        // Resets the location helper and publishes a default result, so the next location read
        // takes the properties just set.
        LocationHelper.destory()
        LocationHelper.locationSubject.onNext(LocationResult.initDefault())
        val main = start(MainVolunteerActivity::class.java)
        click(main.findViewById(R.id.tab_store))
        click(main.supportFragmentManager.findFragmentByTag("tab_store")!!.requireView().findViewById(R.id.mapTv))
        val map = startedBy(main) as StoreMapActivity
        lateinit var marker: Marker
        // Waits until the map has placed the marker whose StoreBean is shop 52, then clicks it.
        waitFor { pass(); map.aMap!!.mapScreenMarkers.firstOrNull { (it.`object` as StoreBean?)?.id == "52" }?.also { marker = it } != null }
        map.aMap!!.performMarkerClick(marker)
        val panel = map.findViewById<View>(R.id.view_mapview)
        waitFor { pass(); panel.visibility == View.VISIBLE && panel.findViewById<TextView>(R.id.nameTv).text == "绿叶便利店" }
        click(panel.findViewById(R.id.shareIv))
        click(inPopup(R.id.wxsharetv))
        val shopShare = sharedToWeChat()
        assertEquals("绿叶便利店", shopShare.message.title)
        assertEquals("北京市朝阳区朝阳公园路8号", shopShare.message.description)
        // Shop and post shares are web pages pointing at WebConstants.webSite, each with a
        // thumbnail.
        assertEquals(WebConstants.webSite, (shopShare.message.mediaObject as WXWebpageObject).webpageUrl)
        assertTrue(shopShare.message.thumbData.isNotEmpty())
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shopShare.scene)

        val post = start(CircleDetailActivity::class.java, Intent(app, CircleDetailActivity::class.java).putExtra("id", "81"))
        waitFor { post.findViewById<TextView>(R.id.contentTv).text == "今天参加了公园清洁，很有意义！" }
        click(post.findViewById(R.id.shareIv))
        click(inPopup(R.id.wxFriendCons))
        val postShare = sharedToWeChat()
        assertEquals("公园环境清洁", postShare.message.title)
        assertEquals("今天参加了公园清洁，很有意义！", postShare.message.description)
        assertEquals(WebConstants.webSite, (postShare.message.mediaObject as WXWebpageObject).webpageUrl)
        assertTrue(postShare.message.thumbData.isNotEmpty())
        assertEquals(SendMessageToWX.Req.WXSceneSession, postShare.scene)
    }

    @Test
    fun weChatsAnswerAfterAMiniProgramPaymentReachesTheEntryScreenAndThePaymentGoesOn() {
        installWeChat()
        val me = newUser("13900000121")
        loginAs(me.phoneNumber)
        // A new user's unpaid order of 20.0 at shop 51, created under the backend lock.
        val order = synchronized(backend.data) {
            Order().apply {
                id = backend.data.nextId(); userId = me.id; shopId = "51"; amount = 20.0; payAmount = 20.0; createTime = Data.now()
            }.also { backend.data.orders += it }
        }
        val payIntent = Intent(app, PayActivity::class.java).putExtra("shopNmae", "爱心咖啡馆").putExtra("money", "20.00")
            .putExtra("orderId", order.id)
        val pay = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup()
        click(pay.get().findViewById(R.id.btn_affirm))
        assertEquals("com.tencent.mm", toWeChat()!!.`package`)
        // The SDK asks WeChat's provider to launch the mini program, with a path built from the
        // order id and amount.
        assertTrue(WeChatProvider.queries.any { "launchWXMiniprogram" in it && WebConstants.getMiniProgram(order.id, "20.00") in it })

        // The user pays in the mini program; WeChat then calls the app back.
        pay.pause()
        // The order is marked paid before WeChat answers, so the payment screen finds it paid when
        // it checks again on resume.
        backend.setOrderPaid(order.id)
        val entry = answerFromWeChat(WXLaunchMiniProgram.Resp().apply { errCode = 0; extMsg = "ok" })
        // The entry screen finishes itself after passing the response on.
        assertTrue(entry.isFinishing)
        pay.resume()
        // The resumed payment screen finishes and opens the success screen.
        waitFor { pay.get().isFinishing }
        assertTrue(startedBy(pay.get()) is PaySuccessActivity)
    }
}
