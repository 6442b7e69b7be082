/*
 * Drives the points store screens against the test backend, with the phone placed by HomeJobsTest
 * where two seeded shops are found. Helpers build on one another: storeTab opens the store tab and
 * waits for both shops; shopDetail opens one shop from the list; billScreen opens that shop's
 * bill; placeOrder submits an amount and returns the PayActivity intent. Each test creates its own
 * volunteer from a shared serial, so order and collect rows never mix between tests.
 * backend.nextAnswers replaces one answer for a path, and each read or write of backend.data is
 * taken under its lock.
 */
package com.sellalin.volunteer

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.sellalin.volunteer.backend.Collect
import com.sellalin.volunteer.backend.Order
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.backend.ok
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.mine.MineFragment
import com.sellalin.volunteer.ui.volunteer.mine.OrderPayActivity
import com.sellalin.volunteer.ui.volunteer.store.OrderActivity
import com.sellalin.volunteer.ui.volunteer.store.PayActivity
import com.sellalin.volunteer.ui.volunteer.store.PaySuccessActivity
import com.sellalin.volunteer.ui.volunteer.store.StoreDetailActivity
import com.sellalin.volunteer.ui.volunteer.store.StoreFragment
import com.sellalin.volunteer.ui.volunteer.store.StoreMapActivity
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.widget.SpecView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/**
 * Issue 7: the points store. The phone stands in Beijing (HomeJobsTest), where the seed's shops 51 爱心咖啡馆
 * (东城区, 餐饮美食, 8折, merchant 13800000003) and 52 绿叶便利店 (朝阳区, 购物, 9.5折, no merchant) are. Orders
 * are paid at shop 52 only, so no merchant's order list changes.
 */
class StoreJobsTest : HomeJobsTest() {

    /** A volunteer of the test's own with [points] reward points, logged in. */
    private fun volunteer(points: Int = 0): User =
        newUser("1385555%04d".format(serial.incrementAndGet())).also {
            // The points are set under the lock, so the app's first request sees them.
            synchronized(backend.data) { it.rewardPoints = points }
            loginAs(it.userName)
        }

    /** The volunteer home's 商城 tab, its shops loaded for the located city. */
    /** The shops' map, opened from the store tab. */
    private fun storeMap(): StoreMapActivity {
        // The map button on the store tab opens the shops' map.
        val (main, store) = storeTab()
        click(store.requireView().findViewById(R.id.mapTv))
        return startedBy(main) as StoreMapActivity
    }

    private fun storeTab(): Pair<MainVolunteerActivity, StoreFragment> {
        // The store list loads shops for the located city, so location is granted before the home
        // starts.
        grantLocation()
        val main = start(MainVolunteerActivity::class.java)
        click(main.findViewById(R.id.tab_store))
        val store = main.supportFragmentManager.findFragmentByTag("tab_store") as StoreFragment
        // Two rows are the two shops seeded in the located city; waiting for them makes sure the
        // list has loaded.
        waitFor { rows(store.mRecyclerView, R.id.titleTv).size == 2 }
        return main to store
    }

    private fun shopDetail(name: String): StoreDetailActivity {
        val (main, store) = storeTab()
        // Taps the list row whose title is name and follows the activity it starts.
        tapRow(store.mRecyclerView, R.id.titleTv, name)
        val detail = startedBy(main) as StoreDetailActivity
        // pass lets pending work run before each check, until the detail shows the requested
        // shop's name.
        waitFor { pass(); text(detail, R.id.nameTv) == name }
        return detail
    }

    /** 买单 at 绿叶便利店: the bill screen with the user's points loaded. */
    private fun billScreen(): OrderActivity {
        val detail = shopDetail("绿叶便利店")
        click(detail.findViewById(R.id.payTv))
        val bill = startedBy(detail) as OrderActivity
        // The points line is filled once the user's points have loaded, so amounts typed after
        // this are computed with them.
        waitFor { text(bill, R.id.integralDescTv).startsWith("可用积分") }
        return bill
    }

    /** Enters [amount] on the bill screen and confirms it: the PayActivity intent the app starts. */
    private fun placeOrder(amount: String): Intent {
        val bill = billScreen()
        bill.findViewById<EditText>(R.id.moneyEt).setText(amount)
        click(bill.findViewById(R.id.btn_affirm))
        // peek leaves the intent in place, and the nextStartedActivity call below then takes it.
        waitFor { shadowOf(bill).peekNextStartedActivity() != null }
        return shadowOf(bill).nextStartedActivity
    }

    /**
     * Depth-first list of this view and all of its descendants, parents before children.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** The views of the popup open now (BasePopup's window finds no child by id, so they are walked). */
    private fun popupViews() = windows().last().all()

    /** Picks [text] in the SpecView's popup list open now and lets the popup close. */
    private fun pick(text: String) {
        pass(300)
        // Clicks the row containing the matching label, not the label itself, which is what
        // selects the item.
        click(popupViews().first { it.id == R.id.tv_name && (it as TextView).text == text }.parent as View)
        // Waits for the popup to close, so the next click on the SpecView opens a fresh one.
        pass(500)
    }

    private fun latestDialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * The latest order of this user; last relies on orders being appended in creation order.
     */
    private fun orderOf(me: User): Order = synchronized(backend.data) { backend.data.orders.last { it.userId == me.id } }

    @Test
    fun browsingShopsFiltersByDistrictTypeOrderAndNameAndShowsTheEmptyState() {
        volunteer()
        val (_, store) = storeTab()
        val list = store.mRecyclerView
        // Newest first: 52 was created after 51.
        assertEquals(listOf("绿叶便利店", "爱心咖啡馆"), rows(list, R.id.titleTv))
        // The discount and price rows follow the same newest-first order as the titles.
        assertEquals(listOf("折扣：9.5折", "折扣：8折"), rows(list, R.id.discountTv))
        assertEquals(listOf("¥20/人", "¥35/人"), rows(list, R.id.consumptionTv))

        val spec = store.requireView().findViewById<SpecView>(R.id.specView)
        // The SpecView is filled after its options load; its three children are the district, type
        // and sort menus, used in that order below.
        waitFor { pass(); spec.childCount == 3 }
        click(spec.getChildAt(0))
        pick("东城区")
        // Filtering by district leaves only the shop in that district; 全部 then clears the filter
        // before the next menu is used.
        waitFor { rows(list, R.id.titleTv) == listOf("爱心咖啡馆") }
        click(spec.getChildAt(0))
        pick("全部")
        click(spec.getChildAt(1))
        pick("购物")
        waitFor { rows(list, R.id.titleTv) == listOf("绿叶便利店") }
        click(spec.getChildAt(1))
        pick("全部")
        click(spec.getChildAt(2))
        pick("距离远近排序")
        // Under this sort the cafe comes first, the reverse of the default newest-first order.
        waitFor { rows(list, R.id.titleTv) == listOf("爱心咖啡馆", "绿叶便利店") }

        val seek = store.requireView().findViewById<EditText>(R.id.seekNameEt)
        seek.setText("便利")
        // The name search filters the same list, which must then show only the matching shop.
        waitFor { pass(); rows(list, R.id.titleTv) == listOf("绿叶便利店") }
        seek.setText("没有这家店")
        // When no shop matches, the list's state view shows the empty message instead of rows.
        waitFor { pass(); store.requireView().findViewById<TextView>(R.id.mx_state_text)?.text?.toString() == "该地区暂无店铺~" }
    }

    @Test
    fun shopsMapShowsMarkersAndAPanelThatCollectsSharesAndOpensTheDetail() {
        val me = volunteer()
        val map = storeMap()
        val list = map.findViewById<ListView>(R.id.listview)
        waitFor { pass(); (list.adapter?.count ?: 0) == 2 }
        // Only markers carrying an object are counted as shop markers, and both shops must have
        // one.
        waitFor { pass(); map.aMap!!.mapScreenMarkers.count { it.`object` != null } == 2 }
        // The adapter rows are compared as a set because their order is not checked here.
        assertEquals(setOf("爱心咖啡馆", "绿叶便利店"), (0 until 2).map { text(list.adapter.getView(it, null, list), R.id.titleTv) }.toSet())

        // The marker is chosen by its attached StoreBean's id, so the panel opens for the
        // convenience store.
        map.aMap!!.performMarkerClick(map.aMap!!.mapScreenMarkers.first { (it.`object` as StoreBean?)?.id == "52" })
        val panel = map.findViewById<View>(R.id.view_mapview)
        waitFor { pass(); panel.visibility == View.VISIBLE && text(panel, R.id.nameTv) == "绿叶便利店" }
        assertEquals("折扣：9.5折", text(panel, R.id.discountTv))

        val collectIv = panel.findViewById<ImageView>(R.id.collectIv)
        // Reads whether the backend holds a collect row of type "3" for this user and shop; it is
        // read under the lock each time it is called.
        val collected = { synchronized(backend.data) { backend.data.collected(me, "52", "3") } }
        click(collectIv)
        // Each tap flips both the backend row and the icon, so the wait requires both before going
        // on.
        waitFor { pass(); collected() && shadowOf(collectIv.drawable).createdFromResId == R.drawable.ic_map_yetcollect_iv }
        click(collectIv)
        waitFor { pass(); !collected() && shadowOf(collectIv.drawable).createdFromResId == R.drawable.ic_map_collect_iv }

        click(panel.findViewById(R.id.shareIv))
        // The share popup is open once both share options are found in the top window.
        waitFor { pass(); popupViews().map { it.id }.containsAll(listOf(R.id.wxsharetv, R.id.wxmpsharetv)) }
        val popup = windows().last()
        // A back key, down then up, sent to the popup's root closes it; the wait then checks that
        // its window is gone.
        popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        waitFor { pass(); windows().none { it === popup } }

        click(panel.findViewById(R.id.lockDetailIv))
        val next = shadowOf(map).nextStartedActivity
        assertEquals(StoreDetailActivity::class.java.name, next.component!!.className)
        // The detail button starts StoreDetailActivity with the shop's id in the "id" extra.
        assertEquals("52", next.getStringExtra("id"))

        map.findViewById<EditText>(R.id.seekTv).setText("咖啡")
        // The map's search narrows the list to the matching shop.
        waitFor { pass(); list.adapter.count == 1 && text(list.adapter.getView(0, null, list), R.id.titleTv) == "爱心咖啡馆" }
    }

    @Test
    fun aShopPanelWithoutACollectStateCollectsTheShopOnATap() {
        val me = volunteer()
        val map = storeMap()
        waitFor { pass(); map.aMap!!.mapScreenMarkers.count { it.`object` != null } == 2 }
        // The seeded shop is read under the lock to build the replacement answer.
        val shop = synchronized(backend.data) { backend.data.shop("52")!! }
        // The next getInfo answer carries the shop's fields but no collect state, and the panel
        // must still treat the shop as not collected so that a tap collects it.
        backend.nextAnswers["app/shop/getInfo"] = ok(mapOf("id" to shop.id, "shopName" to shop.shopName, "distance" to "1.00",
            "discount" to shop.discount, "shopLocation" to shop.shopLocation, "latitude" to shop.latitude, "longitude" to shop.longitude))
        map.aMap!!.performMarkerClick(map.aMap!!.mapScreenMarkers.first { (it.`object` as StoreBean?)?.id == "52" })
        val panel = map.findViewById<View>(R.id.view_mapview)
        waitFor { pass(); panel.visibility == View.VISIBLE && text(panel, R.id.nameTv) == "绿叶便利店" }
        click(panel.findViewById(R.id.collectIv))
        waitFor { pass(); synchronized(backend.data) { backend.data.collected(me, "52", "3") } }
    }

    @Test
    fun shopDetailShowsGoodsCollectsAndDialsTheShop() {
        val me = volunteer()
        val detail = shopDetail("爱心咖啡馆")
        assertEquals("折扣：8折", text(detail, R.id.discountTv))
        assertEquals("¥35/人", text(detail, R.id.peopleTv))
        assertEquals("营业中", text(detail, R.id.openTv))
        assertEquals("09:00-21:00", text(detail, R.id.timeTv))
        assertEquals("北京市东城区东四北大街10号", text(detail, R.id.addressTv))
        assertEquals(listOf("拿铁", "芝士蛋糕"), rows(detail.findViewById(R.id.foodRecycler), R.id.titleTv))
        // The buy bar is shown for this shop.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.buyLayout).visibility)

        val collectIv = detail.findViewById<ImageView>(R.id.collectIv)
        val collected = { synchronized(backend.data) { backend.data.collected(me, "51", "3") } }
        click(collectIv)
        // The detail uses a different pair of icons from the map panel, but the collect row works
        // the same way.
        waitFor { pass(); collected() && shadowOf(collectIv.drawable).createdFromResId == R.drawable.ic_home_eventdetail_collect_light }
        click(collectIv)
        waitFor { pass(); !collected() && shadowOf(collectIv.drawable).createdFromResId == R.drawable.ic_home_eventdetail_collect }

        click(detail.findViewById(R.id.tellTv))
        val dial = shadowOf(detail).nextStartedActivity
        // The call button starts a dial intent with the merchant's phone and does not place the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000003", dial.dataString)
    }

    @Test
    fun aBillThePointsCoverIsPaidFreeAndTheSuccessPageShows() {
        val me = volunteer(points = 1000)
        val bill = billScreen()
        // 1000 points are shown as worth 10.0 yuan, 100 points to the yuan.
        assertEquals("可用积分：1000分，本次消费可抵10.0元", text(bill, R.id.integralDescTv))
        bill.findViewById<EditText>(R.id.moneyEt).setText("10")
        // 10 at 9.5折 is 9.50 to pay, and the 0.50 difference is shown as the discount.
        assertEquals("￥9.50", text(bill, R.id.amountTv))
        assertEquals("-￥0.50", text(bill, R.id.discountPriceTv))
        click(bill.findViewById(R.id.check_box))
        // With points ticked, the 1000 points cover the whole 9.50, so nothing is left to pay and
        // the button reads 免单.
        assertEquals("￥0.00", text(bill, R.id.amountTv))
        assertEquals("免单", text(bill, R.id.btn_affirm))

        click(bill.findViewById(R.id.btn_affirm))
        waitFor { shadowOf(bill).peekNextStartedActivity() != null }
        val success = startedBy(bill) as PaySuccessActivity
        // A free bill skips the pay screen, and no points are earned on 0.00.
        assertEquals("本次消费0.00元，获得0积分", text(success, R.id.scoreTv))
        val order = orderOf(me)
        assertEquals("1", order.payStatus)
        assertEquals("52", order.shopId)
        // 9.50 yuan used 950 points, so 1000 - 950 = 50 are left.
        assertEquals(50, me.rewardPoints)
    }

    @Test
    fun aBillWithMoneyLeftCreatesAnOrderAndOpensThePayScreen() {
        val me = volunteer()
        val bill = billScreen()
        click(bill.findViewById(R.id.btn_affirm))
        // With no amount typed, confirming shows one toast and ticking points shows another, and
        // the box stays unticked.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        click(bill.findViewById(R.id.check_box))
        assertEquals("请先输入金额", ShadowToast.getTextOfLatestToast())
        assertFalse(bill.findViewById<android.widget.CheckBox>(R.id.check_box).isChecked)

        bill.findViewById<EditText>(R.id.moneyEt).setText("100")
        // 100 at 9.5折 gives 95.00, which the button also shows.
        assertEquals("￥95.00", text(bill, R.id.amountTv))
        assertEquals("95.00元 确认买单", text(bill, R.id.btn_affirm))
        // The user has no points, so ticking and unticking must leave the amount exactly as it
        // was, in the same two-decimal form.
        click(bill.findViewById(R.id.check_box))   // points ticked, then unticked: the same amount, formatted alike
        click(bill.findViewById(R.id.check_box))
        assertEquals("￥95.00", text(bill, R.id.amountTv))
        assertEquals("95.00元 确认买单", text(bill, R.id.btn_affirm))
        // tapAgain because the button was already pressed on this screen.
        tapAgain(bill.findViewById(R.id.btn_affirm))
        waitFor { shadowOf(bill).peekNextStartedActivity() != null }
        val pay = startedBy(bill) as PayActivity
        val order = orderOf(me)
        assertEquals("0", order.payStatus)
        // The unpaid order holds 95.0, and its id goes to the pay screen in the "orderId" extra.
        assertEquals(95.0, order.payAmount, 0.001)
        assertEquals(order.id, pay.intent.getStringExtra("orderId"))
        assertEquals("￥95.00", text(pay, R.id.moneyTv))
        assertEquals("绿叶便利店", text(pay, R.id.nameTv))
    }

    @Test
    fun weChatPayNeedsWeChatThenItsStatusPollLeadsTheUnpaidOrderToMyOrders() {
        volunteer()
        // The activity is built through a controller, so the test can pause and resume it as if
        // returning from another app.
        val controller = Robolectric.buildActivity(PayActivity::class.java, placeOrder("100")).setup()
        val pay = controller.get()
        click(pay.findViewById(R.id.btn_affirm))
        // Without a package for WeChat installed, paying stops at a toast.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast())

        // Registers a package under WeChat's package name with one signature, so the app's check
        // for the installed app passes.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("0123456789abcdef"))
        })
        tapAgain(pay.findViewById(R.id.btn_affirm))
        // The screen records that a WeChat payment is under way, which its resume step relies on.
        assertTrue(pay.isWechatPay)
        // Back from WeChat: the status of the (still unpaid) order is asked once.
        controller.pause().resume()
        waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        // An order that is still unpaid leads to the orders list, and the pay screen finishes.
        assertEquals(OrderPayActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
        assertTrue(pay.isFinishing)
    }

    @Test
    fun alipayOpensAlipayWithThePayCodeAndAPaidOrderShowsTheSuccessPage() {
        val me = volunteer()
        val intent = placeOrder("100")
        val controller = Robolectric.buildActivity(PayActivity::class.java, intent).setup()
        val pay = controller.get()
        // Selects Alipay before confirming.
        click(pay.findViewById(R.id.aliCb))
        click(pay.findViewById(R.id.btn_affirm))
        waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        val order = orderOf(me)
        val alipay = shadowOf(pay).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, alipay.action)
        // Alipay is opened through its URI scheme with the order's merOrderId as the qrcode
        // parameter.
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=${order.merOrderId}", alipay.dataString)
        assertEquals("ALI_H5", order.payType)

        // The payment service reports the order paid; back from Alipay the status check finds it.
        backend.setOrderPaid(order.id)
        controller.pause().resume()
        waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        val success = startedBy(pay) as PaySuccessActivity
        assertEquals("￥95.00", text(success, R.id.amountTv))
        assertEquals("本次消费95.00元，获得95积分", text(success, R.id.scoreTv))
        // A paid 95.00 earns 95 points, one per yuan paid.
        assertEquals(95, me.rewardPoints)

        // Paying the same order again: the server's refusal is shown.
        val again = start(PayActivity::class.java, intent)
        click(again.findViewById(R.id.aliCb))
        click(again.findViewById(R.id.btn_affirm))
        // The server refuses, and its message is shown in a dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "订单已支付" }
    }

    @Test
    fun myOrdersShowTheirStatusPayTheUnpaidRefundThePaidAndDeleteOnLongPress() {
        val me = volunteer()
        // Two orders are seeded under the lock: a paid one created first and an unpaid one created
        // a day later.
        synchronized(backend.data) {
            backend.data.orders += Order().apply {
                id = backend.data.nextId(); userId = me.id; shopId = "52"; amount = 40.0; payAmount = 38.0; score = 38
                payStatus = "1"; status = "1"; payType = "ALI_H5"; createTime = "2024-06-01 10:00:00"; payTime = createTime
            }
            backend.data.orders += Order().apply {
                id = backend.data.nextId(); userId = me.id; shopId = "52"; amount = 20.0; payAmount = 19.0
                createTime = "2024-06-02 10:00:00"
            }
        }
        // The destructuring relies on the order of insertion: the paid order was appended first.
        val (paid, unpaid) = synchronized(backend.data) { backend.data.orders.filter { it.userId == me.id } }
        val main = start(MainVolunteerActivity::class.java)
        click(main.findViewById(R.id.tab_mine))
        val mine = main.supportFragmentManager.findFragmentByTag("tab_mine") as MineFragment
        click(mine.requireView().findViewById(R.id.orderPayTv))
        val orders = startedBy(main) as OrderPayActivity
        val list = orders.mRecyclerView
        // The list shows the newest order first, so the unpaid one is on top.
        waitFor { rows(list, R.id.payStatus) == listOf("待支付", "已支付") }
        assertEquals(listOf("实付：¥19.00", "实付：¥38.00"), rows(list, R.id.priceBottomTv))
        // An unpaid order offers payment and a paid one offers a refund.
        assertEquals(listOf("去支付", "申请退款"), rows(list, R.id.btn))

        click(list.getChildAt(0).findViewById(R.id.btn))
        val next = shadowOf(orders).nextStartedActivity
        assertEquals(PayActivity::class.java.name, next.component!!.className)
        assertEquals(unpaid.id, next.getStringExtra("orderId"))
        // Paying from the list passes the order id and the amount to pay, formatted with two
        // decimals.
        assertEquals("19.00", next.getStringExtra("money"))

        click(list.getChildAt(1).findViewById(R.id.btn))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("买错了")
        // The refund dialog sends the reason typed into it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        waitFor { pass(); rows(list, R.id.payStatus) == listOf("待支付", "退款中") }
        // The refund moves the paid order to "3" and keeps the reason; its row then hides the
        // button.
        assertEquals("3", paid.payStatus)
        assertEquals("买错了", paid.refundReason)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.btn).visibility)

        // A long press asks whether to delete the order.
        list.getChildAt(0).performLongClick()
        assertEquals("是否要删除此订单？", latestDialogText(R.id.tv_content))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        waitFor { pass(); rows(list, R.id.payStatus) == listOf("退款中") }
        // Deleting only hides the order; the backend still holds it.
        assertTrue(unpaid.hidden)
        assertNotNull(backend.data.order(unpaid.id))
    }

    @Test
    fun shopsMapListsEachPriceTakesTapsWithoutAFixAndKeepsOnlyTheSearchedMarkers() {
        volunteer()
        val map = storeMap()
        val list = map.findViewById<ListView>(R.id.listview)
        // Names of the shops whose markers carry a StoreBean, read again on each call.
        val shops = { map.aMap!!.mapScreenMarkers.mapNotNull { (it.`object` as StoreBean?)?.shopName } }
        waitFor { pass(); (list.adapter?.count ?: 0) == 2 && shops().size == 2 }
        // Both per-person prices appear in the list, compared as a set.
        assertEquals(setOf("¥35/人", "¥20/人"), (0 until 2).map { text(list.adapter.getView(it, null, list), R.id.consumptionTv) }.toSet())

        // The map has lost its own fix: a shop's marker still opens its panel, and a tap on the map closes it.
        System.setProperty("app.location.errorCode", "12")
        try {
            map.aMap!!.performMarkerClick(map.aMap!!.mapScreenMarkers.first { (it.`object` as StoreBean?)?.id == "51" })
        } finally {
            System.clearProperty("app.location.errorCode")
        }
        val panel = map.findViewById<View>(R.id.view_mapview)
        waitFor { pass(); panel.visibility == View.VISIBLE && text(panel, R.id.nameTv) == "爱心咖啡馆" }
        // A tap on the map, away from any marker, closes the panel.
        map.aMap!!.performMapClick(LatLng(39.93, 116.417))
        waitFor { pass(); panel.visibility == View.GONE }

        map.findViewById<EditText>(R.id.seekTv).setText("咖啡")
        // After the search both the list and the shop markers keep only the matching shop.
        waitFor { pass(); list.adapter.count == 1 && shops() == listOf("爱心咖啡馆") }
    }

    @Test
    fun aCollectOrCancelAnsweredWithoutDataReachesTheScreenNotAnErrorDialog() {
        val me = volunteer()
        // Seeds a collect row for shop 51 only, so a tap cancels the collect at 51 and creates one
        // at 52.
        synchronized(backend.data) { backend.data.collects += Collect().apply { userId = me.id; targetId = "51"; type = "3" } }
        // Each screen reads an answer without data as "not done" (its toast); none shows an error dialog.
        fun answer(collectIv: View, path: String, shown: String) {
            // Replaces the next answer on that path with an ok answer without data, clicks, and
            // expects the screen's failure toast with no error dialog.
            backend.nextAnswers[path] = ok()
            click(collectIv)
            waitFor { pass(); toast() == shown }
            assertNull(dialogMessage())
        }
        // The detail screen for 51 sends a cancel; the one for 52 sends a collect, each to the
        // path named here.
        answer(shopDetail("爱心咖啡馆").findViewById(R.id.collectIv), "app/collect/cancelCollect/51/3", "取消收藏失败")
        answer(shopDetail("绿叶便利店").findViewById(R.id.collectIv), "app/collect/collect/52/3", "收藏失败")

        val map = storeMap()
        // Waits for both shop markers before they are clicked in turn.
        waitFor { pass(); map.aMap!!.mapScreenMarkers.count { it.`object` != null } == 2 }
        val panel = map.findViewById<View>(R.id.view_mapview)
        for ((id, path, shown) in listOf(Triple("51", "app/collect/cancelCollect/51/3", "取消收藏失败"), Triple("52", "app/collect/collect/52/3", "收藏失败"))) {
            map.aMap!!.performMarkerClick(map.aMap!!.mapScreenMarkers.first { (it.`object` as StoreBean?)?.id == id })
            waitFor { pass(); panel.visibility == View.VISIBLE && text(panel, R.id.nameTv) == if (id == "51") "爱心咖啡馆" else "绿叶便利店" }
            // The map's toasts repeat the detail screens' texts, so the last toast is cleared
            // first; otherwise the earlier 取消收藏失败 would already satisfy the wait.
            ShadowToast.reset()
            answer(panel.findViewById(R.id.collectIv), path, shown)
        }
    }

    @Test
    fun aLoneDecimalPointIsNoAmountYetAndTheAmountTypedNextIsComputed() {
        volunteer()
        val bill = billScreen()
        val money = bill.findViewById<EditText>(R.id.moneyEt)
        money.setText(".")
        // A lone "." is not yet an amount, so the total shows 0 and ticking points is refused as
        // if nothing were typed.
        assertEquals("￥0", text(bill, R.id.amountTv))
        click(bill.findViewById(R.id.check_box))
        assertEquals("请先输入金额", ShadowToast.getTextOfLatestToast())
        money.setText("10")
        // The next amount typed is computed as usual: 10 at 9.5折 is 9.50.
        assertEquals("￥9.50", text(bill, R.id.amountTv))
    }

    private companion object {
        /**
         * Held in the companion object because JUnit creates a new instance for each test, so the
         * serial keeps counting across tests and every volunteer's phone suffix differs: the 7th
         * call yields 0007.
         */
        val serial = AtomicInteger()
    }
}
