// Stand-in for the app's backend (not served here): home page, search, activities, collections,
// sign-in/sign-out (clock) and the organisation admin's activity management.
package com.sellalin.volunteer.backend

private fun flag(b: Boolean) = if (b) "1" else "0"

fun Call.activityBean(a: Activity): Map<String, Any?> {
    val o = d.org(a.orgId)
    return mapOf(
        "activityName" to a.activityName, "activitySite" to a.activitySite, "activityType" to a.activityType,
        "distance" to dist(a.latitude, a.longitude), "id" to a.id, "latitude" to a.latitude, "longitude" to a.longitude,
        "mainPicture" to a.mainPicture, "orgId" to a.orgId, "orgLogo" to (o?.orgLogo ?: ""), "orgName" to (o?.orgName ?: ""),
        "status" to a.status, "activityDesc" to a.activityDesc, "logo" to a.logo,
        "peopleNumber" to a.limitNumber.toString(), "picture" to a.picture
    )
}

/** Published activities (audited) matching the list filters the app sends, in the order asked for. */
private fun Call.findActivities(): List<Activity> = sortByRequest(d.activities.filter {
    it.status != "0" && p("activityName") in it.activityName &&
        (p("activityType").isEmpty() || it.activityType == p("activityType")) && cityOk(it.city) &&
        (p("district").isEmpty() || it.district == p("district")) && near(it.latitude, it.longitude)
}, { it.latitude }, { it.longitude }, { it.createTime })

private fun Call.myActivity(u: User, id: String): Pair<Activity, Apply?> {
    val a = d.activity(id) ?: fail("活动不存在")
    return a to d.applyOf(u, a.id)
}

private fun Call.signIn(how: String, picture: String = "") {
    val u = user()
    val (a, ap) = myActivity(u, p("activityId"))
    if (ap == null || ap.status != "1") fail(if (ap?.status == "3") "您已签到" else "您没有可签到的报名")
    if (a.status != "2") fail("活动未在进行中")
    if (how == "2" && p("code") != a.code) fail("签到码错误")
    val late = (Data.time(a.startTime) ?: Long.MAX_VALUE) + 30 * 60_000 < System.currentTimeMillis()
    d.attends += Attend().apply {
        id = d.nextId(); activityId = a.id; userId = u.id; status = if (late) "2" else "1"; signTime = Data.now()
        signAddress = p("signAddress"); action = how; this.picture = picture
    }
    ap.status = "3"
}

private fun Call.adminActivity(id: String): Activity {
    val a = d.activity(id) ?: fail("活动不存在")
    d.adminOrg(user(), a.orgId)
    return a
}

fun Router.activityRoutes() {
    post("app/home/getAdvertisementList") {
        page(d.banners.filter { it.city.isEmpty() || cityOk(it.city) }.sortedBy { it.indexNum.toIntOrNull() ?: 0 })
    }
    get("app/home/getCityUserNumber") { ok(d.users.count { cityOk(it.city) }.toString()) }
    get("app/home/getHomeAnnouncement") {
        val n = d.notices.filter { it.type == "2" && it.userId.isEmpty() && it.releaseStatus == "1" }.maxByOrNull { it.releaseTime }
        ok(mapOf("id" to (n?.id ?: ""), "title" to (n?.title ?: "")))
    }
    post("app/home/getHomeActivityList") { page(findActivities().map { activityBean(it) }) }
    post("app/home/getSearchContent") {
        val k = p("keyWord")
        page(when (p("type")) {
            "2" -> d.orgs.filter { it.status == "1" && k in it.orgName }.map { mapOf("id" to it.id, "name" to it.orgName) }
            "3" -> d.shops.filter { k in it.shopName }.map { mapOf("id" to it.id, "name" to it.shopName) }
            else -> d.activities.filter { it.status != "0" && k in it.activityName }.map { mapOf("id" to it.id, "name" to it.activityName) }
        })
    }

    post("app/activity/findActivityList") { page(findActivities().map { activityBean(it) }) }
    post("app/activity/getInfo") {
        val a = d.activity(p("id"))?.takeIf { it.status != "0" || userOrNull()?.let { u -> d.membership(u, it.orgId)?.admin } == "1" }
            ?: fail("活动不存在")
        val u = userOrNull()
        val o = d.org(a.orgId)
        val live = d.liveApplies(a.id)
        ok(mapOf(
            "activityDesc" to a.activityDesc, "activityName" to a.activityName, "activitySite" to a.activitySite,
            "activityType" to a.activityType, "apply" to flag(d.applyOf(u, a.id) != null), "applyNumber" to live.size,
            "applyUsers" to live.mapNotNull { d.user(it.userId) }.map { mapOf("avatar" to it.avatar, "realName" to it.realName, "userName" to it.userName) },
            "city" to a.city, "collect" to flag(d.collected(u, a.id, "1")), "contactPerson" to a.contactPerson,
            "contactPhone" to a.contactPhone, "district" to a.district, "endTime" to a.endTime, "id" to a.id,
            "latitude" to a.latitude.toString(), "limitNumber" to a.limitNumber, "longitude" to a.longitude.toString(),
            "mainPicture" to a.mainPicture, "orgId" to a.orgId, "orgLogo" to (o?.orgLogo ?: ""), "orgName" to (o?.orgName ?: ""),
            "picture" to a.picture, "province" to a.province, "signNumber" to d.attends.count { it.activityId == a.id }.toString(),
            "startTime" to a.startTime, "status" to a.status, "distance" to dist(a.latitude, a.longitude), "logo" to a.logo
        ))
    }
    get("app/activity/apply/{id}") {
        val u = user()
        val (a, ap) = myActivity(u, p("id"))
        if (a.status != "1" && a.status != "2") fail("活动当前不可报名")
        if (ap != null) fail("您已报名该活动")
        if (a.limitNumber > 0 && d.liveApplies(a.id).size >= a.limitNumber) fail("报名人数已满")
        d.applies += Apply().apply {
            id = d.nextId(); activityId = a.id; userId = u.id; joinTime = Data.now(); joinType = a.applyType
            status = if (a.applyType == "1") "0" else "1"
        }
        ok(true, "报名成功")
    }
    get("app/activity/cancel/{id}") {
        val (_, ap) = myActivity(user(), p("id"))
        if (ap == null) fail("您未报名该活动")
        if (ap.status != "0" && ap.status != "1") fail("已签到, 不能取消报名")
        d.applies.remove(ap)
        ok(1, "已取消报名")
    }

    get("app/collect/collect/{id}/{type}") {
        val u = user()
        val exists = when (p("type")) { "1" -> d.activity(p("id")) != null; "2" -> d.org(p("id")) != null; else -> d.shop(p("id")) != null }
        if (!exists) fail("收藏对象不存在")
        if (!d.collected(u, p("id"), p("type"))) d.collects += Collect().apply { userId = u.id; targetId = p("id"); type = p("type") }
        ok(1, "收藏成功")
    }
    get("app/collect/cancelCollect/{id}/{type}") {
        val u = user()
        d.collects.removeAll { it.userId == u.id && it.targetId == p("id") && it.type == p("type") }
        ok(1, "已取消收藏")
    }
    post("app/collect/getUserCollectActivityList") {
        val u = user()
        page(d.collects.filter { it.userId == u.id && it.type == "1" }.mapNotNull { d.activity(it.targetId) }.map { a ->
            mapOf("activityName" to a.activityName, "activityType" to a.activityType, "endTime" to a.endTime, "id" to a.id,
                "mainPicture" to a.mainPicture, "orgName" to (d.org(a.orgId)?.orgName ?: ""), "startTime" to a.startTime, "status" to a.status)
        })
    }
    post("app/collect/getUserCollectOrgList") {
        val u = user()
        page(d.collects.filter { it.userId == u.id && it.type == "2" }.mapNotNull { d.org(it.targetId) }.map { o ->
            mapOf("activityNum" to d.orgActivities(o.id).count { it.status != "0" }.toString(), "id" to o.id,
                "orgLocation" to o.orgLocation, "orgLogo" to o.orgLogo, "orgName" to o.orgName, "orgType" to o.orgType,
                "peopleNum" to d.peopleNum(o.id).toString(), "serviceTime" to Data.hours(o.serviceTime))
        })
    }
    post("app/collect/getUserCollectShopList") {
        val u = user()
        page(d.collects.filter { it.userId == u.id && it.type == "3" }.mapNotNull { d.shop(it.targetId) }.map { s ->
            mapOf("consumption" to s.consumption, "discount" to s.discount, "id" to s.id, "openTime" to s.openTime,
                "shopLocation" to s.shopLocation, "shopLogo" to s.shopLogo, "shopName" to s.shopName, "shopType" to s.shopType)
        })
    }

    // Clock: the activity in progress the user may sign in to (approved) or out of (signed in), nearest first.
    post("app/clock/getOneMatchActivity") {
        val u = user()
        val match = d.applies.filter { it.userId == u.id && (it.status == "1" || it.status == "3") }
            .mapNotNull { ap -> d.activity(ap.activityId)?.takeIf { it.status == "2" }?.let { it to ap } }
            .minByOrNull { (a, _) -> km(a.latitude, a.longitude) ?: 0.0 }
        ok(match?.let { (a, ap) ->
            val at = d.attends.lastOrNull { it.userId == u.id && it.activityId == a.id }
            mapOf("activityId" to a.id, "activityName" to a.activityName, "alreadySign" to flag(ap.status == "3"),
                "distance" to dist(a.latitude, a.longitude), "endTime" to a.endTime, "latitude" to a.latitude.toString(),
                "longitude" to a.longitude.toString(), "signStatus" to (at?.status ?: ""), "signType" to a.signType,
                "startTime" to a.startTime, "status" to a.status, "applyStatus" to ap.status)
        } ?: emptyMap<String, Any>())
    }
    post("app/clock/codeSignIn") { signIn("2"); ok(msg = "签到成功") }
    post("app/clock/faceSignIn") { user(); signIn("1", save(filePart("file"))); ok(msg = "签到成功") }
    get("app/clock/signOut/{id}") {
        val u = user()
        val (a, ap) = myActivity(u, p("id"))
        if (ap?.status != "3") fail("您尚未签到")
        val at = d.attends.lastOrNull { it.userId == u.id && it.activityId == a.id } ?: fail("您尚未签到")
        at.outTime = Data.now()
        at.status = if (System.currentTimeMillis() < (Data.time(a.endTime) ?: 0)) "3" else "4"
        val hours = ((Data.time(at.outTime) ?: 0) - (Data.time(at.signTime) ?: 0)) / 3_600_000.0
        u.serviceTime += hours
        d.org(a.orgId)?.let { it.serviceTime += hours }
        ap.status = "4"
        ok(msg = "签退成功")
    }
    get("app/clock/complementSign/{id}") {
        val u = user()
        val (a, ap) = myActivity(u, p("id"))
        if (ap?.status != "1" || a.status != "3") fail("该活动不能补签")
        d.attends += Attend().apply {
            id = d.nextId(); activityId = a.id; userId = u.id; status = "5"; signTime = a.startTime; outTime = a.endTime
            signAddress = a.activitySite; action = "3"
        }
        ap.status = "3"
        ok(msg = "补签成功")
    }
    post("app/clock/getUserActivityList") {
        val u = user()
        val type = p("type")
        page(d.applies.filter { it.userId == u.id && (it.status == type || (type == "3" && it.status == "4")) }
            .sortedByDescending { it.joinTime }.mapNotNull { ap -> d.activity(ap.activityId)?.let { ap to it } }.map { (ap, a) ->
                mapOf("activityId" to a.id, "activityName" to a.activityName, "activityStatus" to a.status,
                    "activityType" to a.activityType,
                    "attendanceStatus" to (d.attends.lastOrNull { it.userId == u.id && it.activityId == a.id }?.status ?: ""),
                    "endTime" to a.endTime, "mainPicture" to a.mainPicture, "orgName" to (d.org(a.orgId)?.orgName ?: ""),
                    "startTime" to a.startTime, "logo" to a.logo, "activitySite" to a.activitySite, "applyStatus" to ap.status)
            })
    }

    // Organisation admin: the organisation's activities, their applications and attendance.
    post("app/activity/manage/listOrgActivityPage") {
        val org = d.adminOrg(user())
        page(d.orgActivities(org.id).filter { (p("status").isEmpty() || it.status == p("status")) && p("activityName") in it.activityName }
            .sortedByDescending { it.createTime }.map { a ->
                mapOf("activityDesc" to a.activityDesc, "activityName" to a.activityName, "activityType" to a.activityType,
                    "city" to a.city, "district" to a.district, "endTime" to a.endTime, "id" to a.id,
                    "limitNumber" to a.limitNumber.toString(), "logo" to a.logo, "orgName" to org.orgName, "province" to a.province,
                    "registrationNumber" to d.liveApplies(a.id).size.toString(), "signAddress" to a.activitySite,
                    "signNumber" to d.attends.count { it.activityId == a.id }.toString(), "startTime" to a.startTime,
                    "status" to a.status, "activitySite" to a.activitySite)
            })
    }
    post("app/activity/manage/add") {
        val org = d.adminOrg(user())
        if (p("activityName").isEmpty()) fail("请输入活动名称")
        d.activities += Activity().apply {
            id = d.nextId(); orgId = org.id; activityName = p("activityName"); activityDesc = p("activityDesc")
            activitySite = p("activitySite"); activityType = p("activityType"); applyType = p("applyType"); city = p("city")
            code = p("code"); contactPerson = p("contactPerson"); contactPhone = p("contactPhone"); district = p("district")
            startTime = p("startTime"); endTime = p("endTime"); latitude = p("latitude").toDoubleOrNull() ?: 0.0
            longitude = p("longitude").toDoubleOrNull() ?: 0.0; limitNumber = p("limitNumber").toIntOrNull() ?: 0
            logo = p("logo"); mainPicture = p("mainPicture").ifEmpty { p("logo") }; picture = p("picture").ifEmpty { p("logo") }
            province = p("province"); signType = p("signType"); status = "0"; createTime = Data.now()
        }
        ok(msg = "提交成功, 等待审核")
    }
    post("activity/info/audit") {
        val a = adminActivity(p("id"))
        if (a.status != "0") fail("活动已审核")
        a.status = p("status").ifEmpty { "1" }
        ok()
    }
    get("app/activity/manage/start") {
        val a = adminActivity(p("activityId"))
        if (a.status != "1") fail("只有未开始的活动可以开始")
        a.status = "2"
        ok()
    }
    get("app/activity/manage/complete") {
        val a = adminActivity(p("activityId"))
        if (a.status != "1" && a.status != "2") fail("活动不能结束")
        a.status = "3"
        ok()
    }
    delete("app/activity/manage/{ids}") {
        ids().map { adminActivity(it) }.forEach { a ->
            d.activities.remove(a)
            d.applies.removeAll { it.activityId == a.id }
            d.attends.removeAll { it.activityId == a.id }
        }
        ok()
    }
    post("app/organization/listApplyPage") {
        val a = adminActivity(p("activityId"))
        val k = p("userName")
        page(d.applies.filter { it.activityId == a.id && (p("status").isEmpty() || it.status == p("status")) }
            .mapNotNull { ap -> d.user(ap.userId)?.let { ap to it } }.filter { (_, u) -> k in u.userName || k in u.realName }
            .map { (ap, u) ->
                mapOf("activityName" to a.activityName, "avatar" to u.avatar, "id" to ap.id, "joinTime" to ap.joinTime,
                    "joinType" to ap.joinType, "realName" to u.realName, "status" to ap.status, "userId" to u.id, "username" to u.userName)
            })
    }
    post("activity/apply/audit") {
        val pass = p("status") == "1"
        ids().forEach { id ->
            val ap = d.applies.firstOrNull { it.id == id } ?: fail("报名不存在")
            val org = d.org(adminActivity(ap.activityId).orgId)
            if (ap.status != "0") return@forEach
            ap.status = if (pass) "1" else "2"
            val name = d.activity(ap.activityId)?.activityName
            d.user(ap.userId)?.let { d.notify(it, "5", if (pass) "报名审核通过" else "报名审核未通过",
                "您报名的活动「$name」" + if (pass) "已通过审核" else "未通过审核" + p("reason").let { r -> if (r.isEmpty()) "" else ": $r" }, org) }
        }
        ok()
    }
    post("app/organization/listAttendancePage") {
        val a = adminActivity(p("activityId"))
        val org = d.org(a.orgId)
        val k = p("userName")
        page(d.attends.filter { it.activityId == a.id }.mapNotNull { at -> d.user(at.userId)?.let { at to it } }
            .filter { (_, u) -> k in u.userName || k in u.realName }.map { (at, u) ->
                mapOf("action" to at.action, "activityName" to a.activityName, "avatar" to u.avatar, "city" to a.city,
                    "district" to a.district, "id" to at.id, "orgName" to (org?.orgName ?: ""), "outTime" to at.outTime,
                    "province" to a.province, "realName" to u.realName, "signAddress" to at.signAddress,
                    "signTime" to at.signTime, "status" to at.status, "userId" to u.id, "userName" to u.userName)
            })
    }
}
