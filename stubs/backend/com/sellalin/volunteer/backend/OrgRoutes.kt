// Stand-in for the app's backend (not served here): organisations (list, detail, join, exit, apply to
// create), the organisation admin's organisation and member management, and notices (user side and
// the admin's drafts and releases).
package com.sellalin.volunteer.backend

import java.util.Locale

private val MSG_NAMES = listOf("系统通知", "系统公告", "组织通知", "活动通知", "审核通知")

fun Call.orginBean(o: Org): Map<String, Any?> {
    val u = userOrNull()
    val join = when (d.membership(u, o.id)?.status) { "1" -> "1"; "0" -> "2"; else -> "0" }
    return mapOf(
        "activityNum" to d.orgActivities(o.id).count { it.status != "0" }.toString(), "city" to o.city,
        "collect" to if (d.collected(u, o.id, "2")) "1" else "0", "contactIdcard" to o.contactIdcard,
        "contactPeople" to o.contactPeople, "contactPhone" to o.contactPhone, "createTime" to o.createTime,
        "distance" to dist(o.latitude, o.longitude), "district" to o.district, "id" to o.id, "latitude" to o.latitude,
        "longitude" to o.longitude, "mainPicture" to o.mainPicture, "orgDesc" to o.orgDesc, "orgLocation" to o.orgLocation,
        "orgLogo" to o.orgLogo, "orgName" to o.orgName, "orgType" to o.orgType, "peopleNum" to d.peopleNum(o.id).toString(),
        "province" to o.province, "registrationStatus" to o.registrationStatus, "serviceTime" to Data.hours(o.serviceTime),
        "status" to o.status, "join" to join, "apply" to if (join == "0") "1" else "0"
    )
}

private fun Data.dropAdminPanel(u: User) {
    if (members.none { it.userId == u.id && it.status == "1" && it.admin == "1" }) {
        u.panels.remove("2")
        if (u.panel == "2") u.panel = "1"
    }
}

private fun Call.adminMember(): Pair<Org, Member> {
    val org = d.adminOrg(user(), p("orgId"))
    val m = d.members.firstOrNull { it.orgId == org.id && it.userId == p("userId") && it.status == "1" }
    return org to (m ?: fail("该用户不是本组织成员"))
}

private fun Data.noticeBean(n: Notice, u: User?) = mapOf(
    "id" to n.id, "logo" to n.logo, "releaseName" to n.releaseName, "releaseTime" to n.releaseTime, "title" to n.title,
    "type" to n.type, "name" to MSG_NAMES[n.type.toInt() - 1], "content" to n.content, "flag" to n.releaseStatus,
    "readFlag" to if (u != null && u.id in n.readBy) "1" else "0", "window" to n.window
)

private fun Call.userNotices(type: String): Map<String, Any> {
    val u = userOrNull()
    return page(d.notices.filter { it.type == type && d.visible(it, u) }.sortedByDescending { it.releaseTime }.map { d.noticeBean(it, u) })
}

private fun Call.adminNotice(id: String, vararg types: String): Notice {
    val n = d.notice(id)?.takeIf { it.type in types && it.userId.isEmpty() && it.orgId.isNotEmpty() } ?: fail("通知不存在")
    d.adminOrg(user(), n.orgId)
    return n
}

private fun infoDetail(n: Notice) = mapOf("content" to n.content, "id" to n.id, "orgId" to n.orgId,
    "releaseName" to n.releaseName, "releaseTime" to n.releaseTime.ifEmpty { n.createTime }, "title" to n.title)

private fun Call.addNotice(type: String, org: Org, activityId: String) {
    if (p("title").isEmpty()) fail("请输入标题")
    d.notices += Notice().apply {
        id = d.nextId(); this.type = type; title = p("title"); window = p("window"); content = p("content")
        releaseName = org.orgName; logo = org.orgLogo; orgId = org.id; this.activityId = activityId
        releaseStatus = "0"; createTime = Data.now()
    }
}

fun Router.orgRoutes() {
    post("app/organization/findOrganizationList") {
        page(sortByRequest(d.orgs.filter {
            it.status == "1" && p("orgName") in it.orgName && (p("orgType").isEmpty() || it.orgType == p("orgType")) &&
                cityOk(it.city) && (p("district").isEmpty() || it.district == p("district")) && near(it.latitude, it.longitude)
        }, { it.latitude }, { it.longitude }, { it.createTime }).map { orginBean(it) })
    }
    post("app/organization/getInfo") { ok(orginBean(d.org(p("id"))?.takeIf { it.status == "1" } ?: fail("组织不存在"))) }
    post("app/organization/getOrgActivityHistory") {
        page(d.orgActivities(p("orgId")).filter { it.status != "0" }.sortedByDescending { it.startTime }.map { activityBean(it) })
    }
    get("app/organization/applyJoinOrg/{id}") {
        val u = user()
        val o = d.org(p("id"))?.takeIf { it.status == "1" } ?: fail("组织不存在")
        when (d.membership(u, o.id)?.status) { "1" -> fail("您已加入该组织"); "0" -> fail("已提交申请, 等待审核") }
        d.members += Member().apply {
            id = d.nextId(); orgId = o.id; userId = u.id; createTime = Data.now(); status = if (o.allowAudit == "0") "1" else "0"
        }
        ok(1, if (o.allowAudit == "0") "已加入组织" else "申请已提交, 等待审核")
    }
    get("app/organization/getUserOrganization") { page(d.memberOrgs(user()).map { orginBean(it) }) }
    get("app/organization/exitOrg/{id}") {
        val u = user()
        val m = d.membership(u, p("id"))?.takeIf { it.status == "1" } ?: fail("您不是该组织成员")
        d.members.remove(m)
        d.dropAdminPanel(u)
        ok(msg = "已退出组织")
    }
    post("app/organization/add") {
        val u = user()
        val name = p("orgName", "organizationName")
        if (name.isEmpty()) fail("请输入组织名称")
        if (d.orgs.any { it.orgName == name }) fail("该组织名称已存在")
        val o = Org().apply {
            id = d.nextId(); orgName = name; orgType = p("orgType", "organizationType"); orgDesc = p("orgDesc", "organizationDes")
            orgLogo = p("orgLogo", "logo"); mainPicture = orgLogo; certUrl = p("certUrl"); orgLocation = p("orgLocation", "location")
            province = p("province", "provinceval"); city = p("city", "cityval"); district = p("district", "countyval")
            latitude = p("latitude").toDoubleOrNull() ?: 0.0; longitude = p("longitude").toDoubleOrNull() ?: 0.0
            contactPeople = p("contactPerson", "contactName"); contactPhone = p("contactPhone", "telephone")
            contactIdcard = p("contactIdcard", "cardNo"); email = p("email"); reason = p("reason", "remark")
            registrationStatus = p("registrationStatus", "state"); allowAudit = p("allowAudit", "ifneedvertify").ifEmpty { "1" }
            status = "0"; createTime = Data.now(); creatorId = u.id
        }
        d.orgs += o
        d.notify(u, "5", "组织入驻申请已提交", "您申请创建的组织「$name」已提交, 等待平台审核")
        ok(msg = "提交成功, 等待审核")
    }

    // Organisation admin
    get("app/organization/orgDataInfo") {
        val o = d.adminOrg(user())
        val acts = d.orgActivities(o.id).map { it.id }.toSet()
        val approved = d.applies.count { it.activityId in acts && it.status in setOf("1", "3", "4") }
        val signed = d.applies.count { it.activityId in acts && it.status in setOf("3", "4") }
        ok(mapOf(
            "activityNum" to acts.size.toString(), "attendNum" to d.attends.count { it.activityId in acts }, "city" to o.city,
            "contactPeople" to o.contactPeople, "contactPhone" to o.contactPhone, "createTime" to o.createTime,
            "district" to o.district, "id" to o.id, "orgDesc" to o.orgDesc, "orgLocation" to o.orgLocation, "orgLogo" to o.orgLogo,
            "orgName" to o.orgName, "orgType" to o.orgType, "peopleNum" to d.peopleNum(o.id).toString(), "province" to o.province,
            "rank" to (d.orgs.filter { it.status == "1" }.sortedByDescending { it.serviceTime }.indexOf(o) + 1).toString(),
            "rate" to if (approved == 0) "0%" else String.format(Locale.US, "%.0f%%", signed * 100.0 / approved),
            "serviceTime" to Data.hours(o.serviceTime)
        ))
    }
    get("app/organization/getOrgDetail/{id}") {
        val o = d.adminOrg(user(), p("id"))
        ok(mapOf("city" to o.city, "contactIdcard" to o.contactIdcard, "contactPeople" to o.contactPeople,
            "contactPhone" to o.contactPhone, "district" to o.district, "email" to o.email, "latitude" to o.latitude.toString(),
            "longitude" to o.longitude.toString(), "mainPicture" to o.mainPicture, "orgDesc" to o.orgDesc, "orgId" to o.id,
            "orgLocation" to o.orgLocation, "orgLogo" to o.orgLogo, "orgName" to o.orgName, "orgType" to o.orgType,
            "province" to o.province, "registrationStatus" to o.registrationStatus, "allowAudit" to o.allowAudit))
    }
    post("app/organization/addAudit") {
        val o = d.adminOrg(user(), p("orgId"))
        opt("city")?.let { o.city = it }; opt("contactIdcard")?.let { o.contactIdcard = it }
        opt("contactPeople")?.let { o.contactPeople = it }; opt("contactPhone")?.let { o.contactPhone = it }
        opt("district")?.let { o.district = it }; opt("email")?.let { o.email = it }
        opt("latitude")?.toDoubleOrNull()?.let { o.latitude = it }; opt("longitude")?.toDoubleOrNull()?.let { o.longitude = it }
        opt("mainPicture")?.let { o.mainPicture = it }; opt("orgDesc")?.let { o.orgDesc = it }
        opt("orgLocation")?.let { o.orgLocation = it }; opt("orgLogo")?.let { o.orgLogo = it }
        opt("orgName")?.takeIf { it.isNotEmpty() }?.let { o.orgName = it }; opt("orgType")?.let { o.orgType = it }
        opt("province")?.let { o.province = it }; opt("registrationStatus")?.let { o.registrationStatus = it }
        opt("allowAudit")?.let { o.allowAudit = it }
        ok(msg = "修改成功")
    }
    post("app/volunteer/manage/listOrgVolunteer") {
        val o = d.adminOrg(user())
        val k = p("userName")
        page(d.members.filter { it.orgId == o.id && it.status == "1" }.mapNotNull { m -> d.user(m.userId)?.let { m to it } }
            .filter { (_, u) -> k in u.userName || k in u.realName }.map { (m, u) ->
                mapOf("admin" to m.admin, "city" to u.city, "district" to u.district, "id" to u.id, "idCard" to u.idCard,
                    "orgName" to o.orgName, "phoneNUmber" to u.phoneNumber, "province" to u.province, "realName" to u.realName,
                    "serviceTime" to Data.hours(u.serviceTime), "status" to m.status, "userName" to u.userName,
                    "avatar" to u.avatar, "orgId" to o.id)
            })
    }
    post("app/volunteer/manage/listOrgAuditVolunteer") {
        val o = d.adminOrg(user())
        val k = p("userName")
        page(d.members.filter { it.orgId == o.id && it.status == "0" }.mapNotNull { m -> d.user(m.userId)?.let { m to it } }
            .filter { (_, u) -> k in u.userName || k in u.realName }.map { (m, u) ->
                mapOf("auditPerson" to m.auditPerson, "auditTime" to m.auditTime, "createTime" to m.createTime, "id" to m.id,
                    "orgId" to o.id, "orgLogo" to o.orgLogo, "orgName" to o.orgName, "status" to m.status, "userId" to u.id,
                    "userName" to u.userName)
            })
    }
    put("app/volunteer/manage/audit") {
        val admin = user()
        val o = d.adminOrg(admin)
        val pass = p("status") == "1"
        ids().forEach { id ->
            val m = d.members.firstOrNull { it.id == id && it.orgId == o.id && it.status == "0" } ?: fail("申请不存在")
            m.status = if (pass) "1" else "2"; m.auditPerson = admin.realName; m.auditTime = Data.now()
            d.user(m.userId)?.let { d.notify(it, "5", if (pass) "入会审核通过" else "入会审核未通过",
                "您加入组织「${o.orgName}」的申请" + if (pass) "已通过" else "未通过" + p("reason").let { r -> if (r.isEmpty()) "" else ": $r" }, o) }
        }
        ok()
    }
    post("app/volunteer/manage/setAdmin") {
        val (_, m) = adminMember()
        m.admin = "1"
        d.user(m.userId)?.let { if ("2" !in it.panels) it.panels.add("2") }
        ok()
    }
    post("app/volunteer/manage/cancelAdmin") {
        val (_, m) = adminMember()
        m.admin = "0"
        d.user(m.userId)?.let { d.dropAdminPanel(it) }
        ok()
    }
    post("app/volunteer/manage/kickOut") {
        val (_, m) = adminMember()
        d.members.remove(m)
        d.user(m.userId)?.let { d.dropAdminPanel(it) }
        ok()
    }
    post("app/volunteer/manage/addHours") {
        val o = d.adminOrg(user())
        val h = p("hours").toDoubleOrNull()?.takeIf { it > 0 } ?: fail("请输入正确的时长")
        val m = d.members.firstOrNull { it.orgId == o.id && it.userId == p("userId") && it.status == "1" } ?: fail("该用户不是本组织成员")
        d.user(m.userId)?.let { it.serviceTime += h }
        o.serviceTime += h
        ok()
    }
    get("app/volunteer/manage/query") {
        user()
        val u = d.user(p("id")) ?: fail("用户不存在")
        ok(mapOf(
            "address" to u.address, "applyNum" to d.applies.count { it.userId == u.id }.toString(),
            "attendNum" to d.attends.count { it.userId == u.id }.toString(), "birthday" to u.birthday, "city" to u.city,
            "company" to u.company, "district" to u.district, "educational" to u.educational, "email" to u.email,
            "headPortrait" to u.avatar, "idCard" to u.idCard, "job" to u.job,
            "orgList" to d.members.filter { it.userId == u.id && it.status == "1" }.map {
                mapOf("admin" to it.admin, "orgId" to it.orgId, "orgName" to (d.org(it.orgId)?.orgName ?: ""))
            },
            "phoneNumber" to u.phoneNumber, "political" to u.political, "province" to u.province, "realName" to u.realName,
            "serviceTime" to Data.hours(u.serviceTime), "sex" to u.sex, "status" to u.status, "userId" to u.id,
            "userName" to u.userName, "rewardPoints" to u.rewardPoints.toString()
        ))
    }

    // Notices, user side
    get("app/notice/getLatestNotice") {
        val u = userOrNull()
        page((1..5).map { t ->
            val mine = d.notices.filter { it.type == "$t" && d.visible(it, u) }
            val last = mine.maxByOrNull { it.releaseTime }
            mapOf("id" to (last?.id ?: ""), "type" to "$t", "name" to MSG_NAMES[t - 1], "title" to (last?.title ?: "暂无消息"),
                "releaseTime" to (last?.releaseTime ?: ""), "unreadNumber" to mine.count { u != null && u.id !in it.readBy })
        })
    }
    post("app/notice/getUserSysNotice") { userNotices(p("type").ifEmpty { "1" }) }
    get("app/notice/getUserOrgOrActivityNotice") { userNotices(if (p("type") == "2") "4" else "3") }
    post("app/notice/getUserAuditNotice") { userNotices("5") }
    get("app/notice/getNoticeDetail/{id}/{type}") {
        val u = userOrNull()
        val n = d.notice(p("id"))?.takeIf { d.visible(it, u) } ?: fail("通知不存在")
        if (u != null && u.id !in n.readBy) n.readBy.add(u.id)
        ok(d.noticeBean(n, u))
    }
    get("app/notice/deleteNotice/{id}/{type}") {
        val u = user()
        val n = d.notice(p("id"))?.takeIf { d.visible(it, u) } ?: fail("通知不存在")
        n.deletedBy.add(u.id)
        ok()
    }
    get("app/notice/getUserUnReadNumber") {
        val u = userOrNull()
        ok(if (u == null) 0 else d.notices.count { d.visible(it, u) && u.id !in it.readBy })
    }

    // Notices, organisation admin
    post("app/notice/getOrgAdminNoticeList") {
        val o = d.adminOrg(user())
        val type = if (p("type") == "4") "4" else "3"
        page(d.notices.filter { it.orgId == o.id && it.type == type && it.userId.isEmpty() }.sortedByDescending { it.createTime }.map {
            mapOf("id" to it.id, "releaseStatus" to it.releaseStatus, "releaseTime" to it.releaseTime.ifEmpty { it.createTime },
                "title" to it.title, "window" to it.window, "type" to it.type)
        })
    }
    get("app/notice/getCurrentOrgAllActivity") {
        val o = d.adminOrg(user())
        page(d.orgActivities(o.id).filter { it.status != "0" }.map { mapOf("activityName" to it.activityName, "id" to it.id) })
    }
    post("app/notice/addActivityNotice") {
        val o = d.adminOrg(user())
        val a = d.activity(p("activityId"))?.takeIf { it.orgId == o.id } ?: fail("请选择活动")
        addNotice("4", o, a.id)
        ok(msg = "保存成功")
    }
    post("app/notice/addOrgNotice") { addNotice("3", d.adminOrg(user()), ""); ok(msg = "保存成功") }
    get("app/notice/release/{ids}") {
        ids().map { adminNotice(it, "3", "4") }.forEach { it.releaseStatus = "1"; it.releaseTime = Data.now() }
        ok(msg = "发布成功")
    }
    delete("activity/notice/{ids}") { ids().map { adminNotice(it, "4") }.forEach { d.notices.remove(it) }; ok() }
    delete("org/notice/{ids}") { ids().map { adminNotice(it, "3") }.forEach { d.notices.remove(it) }; ok() }
    get("app/notice/activityNotice/{id}") { ok(infoDetail(adminNotice(p("id"), "4"))) }
    get("app/notice/orgNotice/{id}") { ok(infoDetail(adminNotice(p("id"), "3"))) }
}
