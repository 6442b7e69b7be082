// Stand-in for the app's backend (not served here): the points mall (shops, orders, points and
// free pay), the WeChat/Alipay payment status (a billing service: it answers unpaid until a test
// calls BackendServer.setOrderPaid) and the merchant's shop, orders and refunds.
package com.sellalin.volunteer.backend

import kotlin.math.ceil
import kotlin.math.round

/** Reward points are worth 1 yuan per 100. */
private const val POINTS_PER_YUAN = 100

private fun round2(v: Double) = round(v * 100) / 100

fun Call.storeBean(s: Shop): Map<String, Any?> = mapOf(
    "city" to s.city, "discount" to s.discount, "distance" to dist(s.latitude, s.longitude), "district" to s.district,
    "id" to s.id, "latitude" to s.latitude, "longitude" to s.longitude, "province" to s.province,
    "shopLocation" to s.shopLocation, "shopLogo" to s.shopLogo, "shopName" to s.shopName, "shopPicture" to s.shopPicture,
    "shopTag" to s.shopTag, "shopType" to s.shopType, "collect" to if (d.collected(userOrNull(), s.id, "3")) "1" else "0",
    "consumption" to s.consumption, "status" to s.status, "openTime" to s.openTime, "mbStatus" to s.mbStatus,
    "phoneNumber" to s.phoneNumber, "recommendGoodsList" to s.recommendGoodsList
)

/** Marks an order paid: points it uses are deducted, 1 point per whole yuan paid is earned. */
fun Data.markPaid(o: Order, type: String = o.payType) {
    if (o.payStatus != "0") return
    val u = user(o.userId)
    o.points = minOf(o.points, u?.rewardPoints ?: 0)
    o.score = o.payAmount.toInt()
    u?.let { it.rewardPoints += o.score - o.points }
    o.payStatus = "1"; o.status = "1"; o.payType = type; o.payTime = Data.now()
}

/** Prices an order from the entered amount: the shop's discount (tenths), then the points if asked for. */
private fun Call.priceOrder(u: User): Order {
    val s = d.shop(p("shopId")) ?: fail("店铺不存在")
    val amount = p("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: fail("请输入正确的金额")
    val payable = round2(amount * (s.discount.toDoubleOrNull() ?: 10.0) / 10)
    val points = if (p("useScore") == "1") minOf(u.rewardPoints, ceil(payable * POINTS_PER_YUAN).toInt()) else 0
    return Order().apply {
        id = d.nextId(); userId = u.id; shopId = s.id; this.amount = amount; this.points = points
        payAmount = maxOf(0.0, round2(payable - points.toDouble() / POINTS_PER_YUAN)); createTime = Data.now()
    }
}

private fun paySuccess(o: Order) = mapOf("amount" to Data.money(o.payAmount), "score" to o.score.toString(), "status" to o.payStatus)

private fun Call.myOrder(u: User, id: String) = d.order(id)?.takeIf { it.userId == u.id && !it.hidden } ?: fail("订单不存在")

private fun Call.myShop(): Shop { val u = user(); return d.shops.firstOrNull { it.userId == u.id } ?: fail("您还没有店铺") }

/** The shop's paid orders whose pay time lies within payTimeStart..payTimeEnd (either may be empty). */
private fun Call.shopOrders(s: Shop) = d.orders.filter {
    it.shopId == s.id && it.payStatus != "0" && (p("payTimeStart").isEmpty() || it.payTime >= p("payTimeStart")) &&
        (p("payTimeEnd").isEmpty() || it.payTime <= p("payTimeEnd"))
}.sortedByDescending { it.payTime }

private fun Data.orderList(o: Order) = mapOf(
    "amount" to Data.money(o.payAmount), "createTime" to o.createTime, "id" to o.id, "payStatus" to o.payStatus,
    "payType" to o.payType, "shopId" to o.shopId, "userId" to o.userId, "userName" to (user(o.userId)?.userName ?: ""),
    "refundReason" to o.refundReason
)

fun Router.shopRoutes() {
    post("app/shop/findShopList") {
        page(sortByRequest(d.shops.filter {
            p("shopName") in it.shopName && (p("shopType").isEmpty() || it.shopType == p("shopType")) && cityOk(it.city) &&
                (p("district").isEmpty() || it.district == p("district")) && near(it.latitude, it.longitude)
        }, { it.latitude }, { it.longitude }, { it.createTime }).map { storeBean(it) })
    }
    post("app/shop/getInfo") { ok(storeBean(d.shop(p("id")) ?: fail("店铺不存在"))) }

    get("app/order/getUserReward") {
        val u = user()
        ok(mapOf("money" to u.rewardPoints.toDouble() / POINTS_PER_YUAN, "rewardPoints" to u.rewardPoints.toString()))
    }
    post("app/order/createOrder") {
        val o = priceOrder(user())
        d.orders += o
        ok(mapOf("payStatus" to o.payStatus, "status" to o.status, "orderId" to o.id))
    }
    post("app/order/freePayOrder") {
        val o = priceOrder(user())
        if (o.payAmount > 0) fail("订单需支付 ${Data.money(o.payAmount)} 元, 不能免单")
        d.orders += o
        d.markPaid(o, "FREE")
        ok(paySuccess(o) + ("orderId" to o.id), "支付成功")
    }
    post("app/order/payOrder") {
        val o = myOrder(user(), p("orderId"))
        if (o.payStatus != "0") fail("订单已支付")
        o.payType = p("payType")
        o.merOrderId = "M" + o.id + System.currentTimeMillis()
        ok(mapOf("amount" to Data.money(o.payAmount), "errMsg" to "", "merOrderId" to o.merOrderId, "payCode" to o.merOrderId,
            "response" to mapOf("code" to "0", "date" to Data.now(), "msg" to "待支付", "result" to "", "sign" to "", "version" to "1.0"),
            "status" to o.payStatus))
    }
    post("app/order/getOrderPayStatus/{id}") {
        val u = user()
        ok(paySuccess(d.orders.firstOrNull { it.merOrderId == p("id") && it.userId == u.id } ?: fail("订单不存在")))
    }
    post("app/order/getOrderPayStatusByOrderId/{id}") { ok(paySuccess(myOrder(user(), p("id")))) }
    post("app/order/getUserOrderList") {
        val u = user()
        page(d.orders.filter { it.userId == u.id && !it.hidden }.sortedByDescending { it.createTime }.map { o ->
            val s = d.shop(o.shopId)
            mapOf("amount" to Data.money(o.payAmount), "createTime" to o.createTime, "id" to o.id, "payStatus" to o.payStatus,
                "shopLogo" to (s?.shopLogo ?: ""), "shopName" to (s?.shopName ?: ""), "status" to o.status,
                "refund" to if (o.payStatus == "1") "1" else "0")
        })
    }
    post("app/order/applyRefundOrder") {
        val o = myOrder(user(), p("orderId"))
        if (o.payStatus != "1") fail("该订单不能退款")
        o.payStatus = "3"; o.refundReason = p("refundReason")
        ok(msg = "退款申请已提交")
    }
    get("app/order/deleteUserOrder") { myOrder(user(), p("orderId")).hidden = true; ok() }

    // Merchant
    get("app/shop/manage/getInfo") {
        val s = myShop()
        ok(mapOf(
            "accountStatus" to s.accountStatus, "accountType" to s.accountType, "bank" to s.bank, "city" to s.city,
            "commissionProportion" to s.commissionProportion, "consumption" to s.consumption, "contractUrl" to s.contractUrl,
            "description" to s.description, "discount" to s.discount, "district" to s.district, "latitude" to s.latitude.toString(),
            "longitude" to s.longitude.toString(), "mainPicture" to s.mainPicture, "moneyAccount" to s.moneyAccount,
            "openTime" to s.openTime, "paymentName" to s.paymentName, "phoneNumber" to s.phoneNumber, "province" to s.province,
            "recommendGoodsList" to s.recommendGoodsList, "score" to s.score, "shopLocation" to s.shopLocation,
            "shopLogo" to s.shopLogo, "shopName" to s.shopName, "shopPicture" to s.shopPicture, "shopTag" to s.shopTag,
            "shopType" to s.shopType, "status" to s.status, "userName" to (d.user(s.userId)?.userName ?: ""), "id" to s.id
        ))
    }
    post("app/shop/manage/addAudit") {
        val s = myShop()
        opt("city")?.let { s.city = it }; opt("discount")?.takeIf { it.toDoubleOrNull() != null }?.let { s.discount = it }
        opt("district")?.let { s.district = it }; opt("latitude")?.toDoubleOrNull()?.let { s.latitude = it }
        opt("longitude")?.toDoubleOrNull()?.let { s.longitude = it }; opt("province")?.let { s.province = it }
        opt("shopLocation")?.let { s.shopLocation = it }; opt("shopLogo")?.let { s.shopLogo = it }
        opt("shopName")?.takeIf { it.isNotEmpty() }?.let { s.shopName = it }; opt("shopPicture")?.let { s.shopPicture = it }
        opt("shopTag")?.let { s.shopTag = it }; opt("shopType")?.let { s.shopType = it }
        objects("recommendGoodsList")?.let { list ->
            s.recommendGoodsList = list.map { g ->
                Goods().apply {
                    id = g["id"].orEmpty().ifEmpty { d.nextId() }; shopId = s.id; title = g["title"].orEmpty()
                    goodsDesc = g["goodsDesc"].orEmpty(); picture = g["picture"].orEmpty()
                }
            }.toMutableList()
        }
        ok(msg = "保存成功")
    }
    post("app/shop/manage/orderData") {
        val list = shopOrders(myShop())
        val refunds = list.count { it.payStatus == "2" || it.payStatus == "3" }
        ok(mapOf("orderNumber" to list.size - refunds, "refundNumber" to refunds,
            "totalIncome" to round2(list.filter { it.payStatus == "1" || it.payStatus == "3" }.sumOf { it.payAmount })))
    }
    post("app/shop/manage/orderList") { page(shopOrders(myShop()).map { d.orderList(it) }) }
    post("app/shop/manage/refundOrderList") {
        page(shopOrders(myShop()).filter { it.payStatus == "2" || it.payStatus == "3" }.map { d.orderList(it) })
    }
    post("app/order/auditRefundOrder") {
        val s = myShop()
        val o = d.order(p("orderId"))?.takeIf { it.shopId == s.id && it.payStatus == "3" } ?: fail("退款申请不存在")
        if (p("status") == "1") {
            o.payStatus = "2"
            d.user(o.userId)?.let { it.rewardPoints = maxOf(0, it.rewardPoints + o.points - o.score) }
        } else o.payStatus = "1"
        ok()
    }
}
