/*
 * Robolectric tests for the merchant side: the home tabs with back-press and 401 handling, the
 * earnings WebView, the orders and refunds tabs with their totals and date picker, the shop
 * profile, and editing a shop with its pictures and recommended goods. Tests that only read log in
 * as the seed merchant; tests that write or count build their own shop through ownShop, with a new
 * owner and a lazily created buyer, and add orders to backend.data under its lock. Every created
 * shop is recorded in ownShops, so removeOwnShops can drop it and its orders after each test and
 * leave the seed data unchanged for other tests.
 */
package com.sellalin.volunteer

import android.app.Activity
import android.os.Environment
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.backend.Goods
import com.sellalin.volunteer.backend.Order
import com.sellalin.volunteer.backend.Shop
import com.sellalin.volunteer.backend.User
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.merchant.DataHomeFragment
import com.sellalin.volunteer.ui.merchant.EditInfoActivity
import com.sellalin.volunteer.ui.merchant.EditInfoShopActivity
import com.sellalin.volunteer.ui.merchant.MainMerChantActivity
import com.sellalin.volunteer.ui.merchant.MyFragment
import com.sellalin.volunteer.ui.merchant.OrderFragment
import com.sellalin.volunteer.ui.merchant.RefundFragment
import com.sellalin.volunteer.ui.volunteer.mine.HelpActivity
import com.sellalin.volunteer.ui.volunteer.mine.SettingActivity
import com.sellalin.volunteer.util.DateUtil
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/**
 * Issue 11: the merchant (identity "3"). Reading jobs use the seed merchant 13800000003 of shop 51; jobs that
 * write or count use a shop of the test's own in 杭州, with its own owner and buyers.
 */
class MerchantJobsTest : AppTest() {

    // ---- the test's own shop and orders ----------------------------------------------------------------------

    private fun phone() = "1395005" + synchronized(backend.data) { backend.data.nextId() }

    /**
     * Every shop ownShop created in this test, kept so removeOwnShops can find it.
     */
    private val ownShops = mutableListOf<Shop>()

    @After
    fun removeOwnShops(): Unit = synchronized(backend.data) {
        // Orders are matched by shopId, so every order created through order() goes with its shop.
        val ids = ownShops.map { it.id }.toSet()
        backend.data.shops.removeAll { it.id in ids }
        backend.data.orders.removeAll { it.shopId in ids }
    }

    /** A new shop in 杭州 with two recommended goods, owned by a new merchant, who is logged in. */
    private fun ownShop(): Shop {
        // Panel "3" is the merchant identity; the owner is also given panel "1".
        val owner = newUser(phone(), "T5店主").apply { panel = "3"; panels = mutableListOf("1", "3") }
        // nextId serves both as the shop's id and as part of its name, and the goods are tied to
        // that id, so each run gets a distinct shop.
        val shop = synchronized(backend.data) {
            Shop().apply {
                id = backend.data.nextId(); userId = owner.id; shopName = "T5茶铺$id"; shopType = "2"; shopTag = "茶饮"
                shopLocation = "文三路2号"; province = "浙江省"; city = "杭州市"; district = "西湖区"; discount = "9"
                consumption = "30"; openTime = "08:00-20:00"; description = "T5的茶铺"; shopLogo = backend.baseUrl + "files/logo.png"
                shopPicture = backend.baseUrl + "files/old.png"; createTime = "2024-06-01 09:00:00"
                recommendGoodsList = mutableListOf(goods(id, "龙井"), goods(id, "桂花糕"))
            }.also { backend.data.shops += it; ownShops += it }
        }
        // Logging in after the shop exists means the merchant screens load this shop.
        loginAs(owner.userName)
        return shop
    }

    private fun goods(shopId: String, name: String) = Goods().apply { this.shopId = shopId; title = name; goodsDesc = "T5$name" }

    /**
     * Created on the first order; JUnit makes a new test instance for each test, so each test gets
     * its own buyer.
     */
    private val buyer: User by lazy { newUser(phone(), "T5顾客") }

    /**
     * Sets amount and payAmount to the same value and uses paidAt as both creation and payment
     * time; as the tests below show, state "3" means a pending refund, "2" a completed refund and
     * "1" a paid order.
     */
    private fun order(shop: Shop, amount: Double, state: String, paidAt: String, reason: String = ""): Order = synchronized(backend.data) {
        Order().apply {
            id = backend.data.nextId(); userId = buyer.id; shopId = shop.id; this.amount = amount; payAmount = amount
            payStatus = state; status = "1"; payType = "WX_MINI"; createTime = paidAt; payTime = paidAt; refundReason = reason
        }.also { backend.data.orders += it }
    }

    // ---- looking at and acting on screens ------------------------------------------------------------------

    private fun home(): MainMerChantActivity = start(MainMerChantActivity::class.java).also { settle(500) }

    /**
     * Measures the list 1080 px wide and up to 20000 px tall, then lays it out so every item has a
     * child view without scrolling; only TextViews with the id that are VISIBLE count, so rows
     * that hide the field add nothing.
     */
    private fun rows(rv: RecyclerView, id: Int): List<String> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.takeIf { v -> v.visibility == View.VISIBLE }?.text?.toString() }
    }

    /** The totals row of the orders page: income, all, orders, refunds. */
    private fun totals(page: View) = listOf(R.id.allMoneyTv, R.id.allTv, R.id.consumerOrdersTv, R.id.refundTv).map { text(page, it) }

    /** Picks [day] (yyyy-MM-dd) on the date picker the page opened from its selectTimeTv, dragging each wheel. */
    private fun pickDay(activity: Activity, page: View, day: String) {
        click(page.findViewById(R.id.selectTimeTv))
        // The WheelViews are found by class name and used in tree order as year, month and day.
        val wheels = descendants(activity.window.decorView).filter { it.javaClass.simpleName == "WheelView" }
        val now = Calendar.getInstance()
        val (y, m, d) = day.split("-").map { it.toInt() }
        // One wheel row is 20sp of text at 3× spacing; at density 1 that is 60 px.
        val rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, activity.resources.displayMetrics) * 3f   // 20sp text, 3x spacing
        // Steps are counted from today, with the month made zero-based. For a month two before the
        // current one the step is -2, so the drag below moves 120 px at density 1, pulling the
        // wheel back.
        listOf(y - now.get(Calendar.YEAR), m - 1 - now.get(Calendar.MONTH), d - now.get(Calendar.DAY_OF_MONTH))
            .forEachIndexed { i, steps ->
                val to = -steps * rowHeight
                // A drag from 0 to the target and a release there, with every timestamp 0, so the
                // gesture is a plain move with no fling.
                listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to).forEach { (action, at) ->
                    wheels[i].dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, at, 0))
                }
            }
        // Confirms the picker and lets the reload of the list finish.
        click(activity.findViewById(R.id.tv_finish))
        settle()
    }

    // ---- the jobs --------------------------------------------------------------------------------------------

    @Test
    fun merchantHomeSwitchesTabsAsksBeforeExitingAndLogsOutOn401() {
        // The data tab is shown first; switching to refunds hides the orders tab and shows the
        // refund tab.
        val home = homeFromLauncher(MERCHANT) as MainMerChantActivity
        val fm = home.supportFragmentManager
        assertTrue(fm.findFragmentByTag("tab_data") is DataHomeFragment)
        assertTrue(tab(home, R.id.tab_order, "tab_order") is OrderFragment)
        assertTrue(tab(home, R.id.tab_refund, "tab_refund") is RefundFragment)
        assertTrue(fm.findFragmentByTag("tab_order")!!.isHidden && !fm.findFragmentByTag("tab_refund")!!.isHidden)

        home.onBackPressed()   // (a second press within 2 s ends the process, which a test cannot survive)
        // The first back press only shows the exit hint and leaves the activity running.
        assertEquals("再按一次退出程序", toast())
        assertFalse(home.isFinishing)

        logsOutOn401(home, "3", MERCHANT) { assertTrue(tab(home, R.id.tab_mermine, "tab_mermine") is MyFragment) }
    }

    @Test
    fun earningsBoardLoadsTheBoardPageAndHandsItTheToken() {
        loginAs(MERCHANT)
        val home = home()
        val board = home.supportFragmentManager.findFragmentByTag("tab_data")!!
        // The data tab holds exactly one WebView, which is loaded with the earnings board URL.
        val web = descendants(board.requireView()).filterIsInstance<WebView>().single()
        assertEquals(WebConstants.earningsBoard, shadowOf(web).lastLoadedUrl)
        idleFor(3)   // a slow network: the page has not loaded yet, so it has no toinfo to call
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        // Calling onPageFinished stands in for the page finishing its load, after which the app
        // must pass its token to toinfo.
        shadowOf(web).webViewClient.onPageFinished(web, WebConstants.earningsBoard)   // the page has loaded
        assertEquals("toinfo('${AppHolder.token}')", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun ordersOfADayOrOfThisMonthShowWithTheirTotalsAndPage() {
        val shop = ownShop()
        val today = DateUtil.getNowDateText(DateUtil.YMD_BREAK)
        // 21 paid orders of 2.0 today, one per second from 00 to 20; the zero padding keeps their
        // times in order, and 21 is one more than the 20 rows of the first page.
        repeat(21) { order(shop, 2.0, "1", "$today 00:00:${"%02d".format(it)}") }
        order(shop, 60.0, "1", "2024-06-15 10:00:00")
        order(shop, 20.0, "2", "2024-06-15 11:00:00", "买错了")
        order(shop, 30.0, "3", "2024-06-15 12:00:00", "不想要了")
        val home = home()
        val page = tab(home, R.id.tab_order, "tab_order").requireView()
        val rv = page.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(today, text(page, R.id.selectTimeTv))
        // Totals are income, all, orders and refunds: 21 × 2.0 = 42.0, with 21 orders and no
        // refunds.
        assertEquals(listOf("42.0", "21", "21", "0"), totals(page))
        // The first page shows 20 rows; loading more must bring the list to exactly 21 items.
        fun pagesOn() {
            assertEquals(20, rows(rv, R.id.amountTv).size)
            page.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
            idleFor(2)
            waitFor { rv.adapter!!.itemCount >= 21 }
            settle()
            assertEquals(21, rv.adapter!!.itemCount)
        }
        pagesOn()

        pickDay(home, page, "2024-06-15")
        assertEquals("2024-06-15", text(page, R.id.selectTimeTv))
        // The three orders on the picked day are listed newest first; only the refunded one shows
        // a minus amount.
        assertEquals(listOf("+30.00元", "+20.00元", "+60.00元"), rows(rv, R.id.amountTv))
        assertEquals(listOf("-20.00元"), rows(rv, R.id.minusAmountTv))
        // Income leaves out the completed refund: 60 + 30 = 90.0, with the 20.0 refund excluded;
        // one order is paid, and two, the completed and the pending refund, count as refunds.
        assertEquals(listOf("90.0", "3", "1", "2"), totals(page))

        click(page.findViewById(R.id.monthTv))
        settle()
        // The month's first and last day come joined by a comma and are shown joined by " - ".
        assertEquals(DateUtil.getFirstDayAndLastDayOfMonth().replace(",", " - "), text(page, R.id.selectTimeTv))
        assertEquals(listOf("42.0", "21", "21", "0"), totals(page))
        pagesOn()   // the one-page day before left no mark on this reload
    }

    @Test
    fun refundRequestsAreApprovedOrRefusedAndTheTotalsFollow() {
        val shop = ownShop()
        val today = DateUtil.getNowDateText(DateUtil.YMD_BREAK)
        // Three pending refunds today, listed newest first, so the approved one is row 0.
        val gone = order(shop, 10.0, "3", "$today 08:00:00", "重复下单")
        val refuse = order(shop, 40.0, "3", "$today 09:00:00", "点错了")
        val approve = order(shop, 30.0, "3", "$today 10:00:00", "不想要了")
        val home = home()
        val page = tab(home, R.id.tab_refund, "tab_refund").requireView()
        val rv = page.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("退款理由：不想要了", "退款理由：点错了", "退款理由：重复下单"), rows(rv, R.id.reasonTv))
        assertEquals(listOf("退款中", "退款中", "退款中"), rows(rv, R.id.stateTv))

        // Approving row 0 sets its order to state "2" and hides that row's buttons.
        click(rv.getChildAt(0).findViewById(R.id.consentTv))
        idleFor(3)
        settle()
        assertEquals("处理成功", dialogMessage())
        assertEquals("2", approve.payStatus)
        assertEquals(listOf("已退款", "退款中", "退款中"), rows(rv, R.id.stateTv))
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE),   // the handled one has no buttons left
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<View>(R.id.operationLayout).visibility })

        // After refusal the order goes back to state "1" and leaves the refund list, while the
        // approved row stays.
        click(rv.getChildAt(1).findViewById(R.id.refuseTv))
        idleFor(3)
        settle()
        assertEquals("1", refuse.payStatus)
        assertEquals(listOf("退款理由：不想要了", "退款理由：重复下单"), rows(rv, R.id.reasonTv))

        synchronized(backend.data) { gone.payStatus = "1" }   // the buyer's request was settled meanwhile
        // The row is stale now, so the backend's reply that the refund request does not exist is
        // shown in a dialog.
        click(rv.getChildAt(1).findViewById(R.id.consentTv))
        settle()
        assertEquals("退款申请不存在", dialogMessage())

        val orders = tab(home, R.id.tab_order, "tab_order").requireView()
        // Income is 10 + 40 = 50.0, with the 30.0 refund excluded; two orders are paid and one is
        // refunded.
        assertEquals(listOf("50.0", "3", "2", "1"), totals(orders))
    }

    @Test
    fun shopProfileShowsTheShopAndOpensSettingsHelpAndEditing() {
        loginAs(MERCHANT)
        val home = home()
        val page = tab(home, R.id.tab_mermine, "tab_mermine").requireView()
        // These values come from the seed merchant's shop, which has two recommended goods.
        assertEquals("爱心咖啡馆", text(page, R.id.nameTv))
        assertEquals("人均:¥35/人", text(page, R.id.gdpTv))
        assertEquals("营业时间：09:00-21:00", text(page, R.id.timeTv))
        assertEquals("门店地址：北京市东城区东四北大街10号", text(page, R.id.addressTv))
        assertEquals("志愿者凭积分享受折扣。", text(page, R.id.introduceTv))
        assertEquals(2, page.findViewById<RecyclerView>(R.id.goodsRecycler).adapter!!.itemCount)
        // Each entry on the profile must start its own screen.
        for ((id, screen) in listOf(R.id.settingLayout to SettingActivity::class.java, R.id.helpLayout to HelpActivity::class.java,
                R.id.editTv to EditInfoActivity::class.java)) {
            click(page.findViewById(id))
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun editingTheShopUploadsItsLogoAndPicturesAndSubmitsItForAudit() {
        val shop = ownShop()
        val edit = start(EditInfoActivity::class.java)
        settle()
        val root = edit.window.decorView
        // The form opens with the shop's saved values: type "2" shows as its label, and the region
        // joins province, city and district.
        assertEquals(shop.shopName, text(root, R.id.nameEt))
        assertEquals("生活服务", text(root, R.id.shopTypeTv))
        assertEquals("浙江省杭州市西湖区", text(root, R.id.regionTv))
        assertEquals(listOf("龙井", "桂花糕"), descendants(root.findViewById(R.id.layout_items)).mapNotNull { (it as? TextView)?.takeIf { v -> v.id == R.id.shopTitleTv }?.text?.toString() })
        // An empty name is refused before anything is sent.
        root.findViewById<EditText>(R.id.nameEt).setText("")
        click(edit.findViewById(R.id.btn_commit))
        assertEquals("请输入商家名称", toast())
        root.findViewById<EditText>(R.id.nameEt).setText("T5湖边茶铺")

        // Confirming the type picker as offered selects the type that is saved as "1".
        click(edit.findViewById(R.id.shopTypeTv))
        settle(500)
        click(edit.findViewById(R.id.tv_finish))
        assertEquals("餐饮美食", text(root, R.id.shopTypeTv))
        // The region is confirmed as offered; the city and district saved below match the site
        // picked next.
        click(edit.findViewById(R.id.regionTv))
        click(edit.findViewById(R.id.tv_finish))
        click(edit.findViewById(R.id.addressEt))
        val site = startedBy(edit)
        site.findViewById<EditText>(R.id.seekEt).setText("地坛")
        Thread.sleep(400)
        settle()
        // rows is called with NO_ID only for its measure and layout, so that getChildAt(0) exists
        // to be clicked.
        click(site.findViewById<RecyclerView>(R.id.recycler_view).let { rows(it, View.NO_ID); it.getChildAt(0) })
        shadowOf(edit).receiveResult(site.intent, shadowOf(site).resultCode, shadowOf(site).resultIntent)
        assertEquals("北京市北京城区东城区安定门外大街", text(root, R.id.addressEt))

        click(edit.findViewById(R.id.logoIv))
        pickPhotos(edit)
        settle()
        val grid = edit.findViewById<RecyclerView>(R.id.recycler_view)
        // Picking two pictures without cropping gives 4 items: the old picture, the two new ones
        // and the add tile.
        click(grid.let { rows(it, View.NO_ID); it.getChildAt(it.childCount - 1) })   // the add tile after the picture
        pickPhotos(edit, count = 2, crop = false)
        assertEquals(4, grid.adapter!!.itemCount)
        click(edit.findViewById(R.id.btn_commit))
        settle(2500)
        assertEquals("提交成功", toast())
        assertTrue(edit.isFinishing)
        assertEquals(listOf("T5湖边茶铺", "1", "北京城区", "东城区", "北京市北京城区东城区安定门外大街"),
            listOf(shop.shopName, shop.shopType, shop.city, shop.district, shop.shopLocation))
        // The grid's three pictures are sent comma-joined in grid order, so the old picture stays
        // first.
        val pictures = shop.shopPicture.split(",")
        assertEquals(3, pictures.size)
        assertEquals(backend.baseUrl + "files/old.png", pictures[0])   // in the grid's order
        // The logo was uploaded again, so it has a new files/ URL.
        assertTrue(shop.shopLogo.startsWith(backend.baseUrl + "files/") && shop.shopLogo != backend.baseUrl + "files/logo.png")
        assertEquals(listOf("龙井", "桂花糕"), shop.recommendGoodsList.map { it.title })
    }

    @Test
    fun aRecommendedGoodsItemIsAddedWithItsPictureAndSubmittedWithTheShop() {
        val shop = ownShop()
        val edit = start(EditInfoActivity::class.java)
        settle()
        click(edit.findViewById(R.id.addShopLayout))
        val add = startedBy(edit) as EditInfoShopActivity
        val root = add.window.decorView
        // The goods editor asks for the name first, then for the picture.
        click(add.findViewById(R.id.btn_commit))
        assertEquals("请输入商品名称", toast())
        root.findViewById<EditText>(R.id.nameEt).setText("T5抹茶拿铁")
        root.findViewById<EditText>(R.id.descEt).setText("当季新品")
        click(add.findViewById(R.id.btn_commit))
        assertEquals("请选择商品图片", toast())
        click(add.findViewById(R.id.imgIv))
        pickPhotos(add)
        settle()
        click(add.findViewById(R.id.btn_commit))
        assertTrue(add.isFinishing)
        // The editor's result is handed back by hand, which appends the item after the two
        // existing goods.
        shadowOf(edit).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        val titles = descendants(edit.findViewById(R.id.layout_items)).filter { it.id == R.id.shopTitleTv }.map { (it as TextView).text.toString() }
        assertEquals(listOf("龙井", "桂花糕", "T5抹茶拿铁"), titles)

        click(edit.findViewById(R.id.btn_commit))
        settle()
        assertEquals("提交成功", toast())
        // The submitted shop carries the new item last, tied to this shop, with an uploaded
        // picture URL.
        val added = shop.recommendGoodsList.last()
        assertEquals(listOf("T5抹茶拿铁", "当季新品", shop.id), listOf(added.title, added.goodsDesc, added.shopId))
        assertTrue(added.picture.startsWith(backend.baseUrl + "files/"))
    }

    @Test
    fun aShopWithoutPicturesIsAskedForOneAndAFailedCompressionIsReported() {
        val shop = ownShop()
        synchronized(backend.data) { shop.shopPicture = "" }
        val edit = start(EditInfoActivity::class.java)
        settle()
        assertEquals(1, edit.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)   // the add tile alone
        click(edit.findViewById(R.id.btn_commit))
        // A shop with no promotional pictures cannot be submitted.
        assertEquals("请选择宣传图片", toast())

        click(edit.findViewById(R.id.addShopLayout))
        val add = startedBy(edit) as EditInfoShopActivity
        click(add.findViewById(R.id.imgIv))
        // Tapping the image opens the album picker; the photo is then delivered straight through
        // AlbumActivity.sResult rather than through that screen.
        assertEquals(AlbumActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
        Environment.getExternalStorageDirectory().apply { deleteRecursively(); writeText("") }   // a root the app may not write to
        // A 300 KB file of zeros, which does not compress, so the editor reports the failure in a
        // toast.
        val photo = File(add.cacheDir, "big-${System.nanoTime()}.jpg").apply { writeBytes(ByteArray(300 * 1024)) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path }))
        settle()
        assertEquals("图片压缩失败", toast())
    }

    companion object {
        /**
         * The seed merchant's login name, used for both loginAs and homeFromLauncher.
         */
        const val MERCHANT = "13800000003"
    }
}
