// Stand-in for the app's backend (not served here): the volunteer circle (posts, comments, likes),
// complaints and feedback.
package com.sellalin.volunteer.backend

private fun Call.dynamicBean(x: Post, viewer: User?): Map<String, Any?> {
    val a = d.user(x.userId)
    return mapOf(
        "activityName" to x.activityName, "avatar" to (a?.avatar ?: ""), "comment" to x.comments.size,
        "createTime" to x.createTime, "distance" to dist(x.latitude, x.longitude), "id" to x.id, "imagesUrl" to x.imagesUrl,
        "location" to x.location, "prised" to x.prised.size, "realName" to (a?.realName ?: ""), "text" to x.text,
        "type" to x.type, "userPrised" to (viewer != null && x.prised.any { it.userId == viewer.id }),
        "videoUrl" to x.videoUrl, "userId" to x.userId, "userName" to (a?.userName ?: ""), "activityId" to x.activityId
    )
}

private fun Call.posts(filter: (Post) -> Boolean) =
    page(d.posts.filter(filter).sortedByDescending { it.createTime }.map { dynamicBean(it, userOrNull()) })

/** Activities the user may post about: those applied to and approved, and those of the user's organisations. */
private fun Data.availableActivities(u: User) =
    (applies.filter { it.userId == u.id && it.status in setOf("1", "3", "4") }.mapNotNull { activity(it.activityId) } +
        memberOrgs(u).flatMap { o -> orgActivities(o.id).filter { it.status != "0" } }).distinct()

private fun Call.postOf(id: String) = d.post(id) ?: fail("动态不存在")

fun Router.circleRoutes() {
    post("app/action/getActionPageList") { posts { cityOk(it.city) } }
    post("app/action/getLoginUserActionList") { val u = user(); posts { it.userId == u.id } }
    post("app/volunteer/manage/getLoginUserActionList") {
        val u = d.userByPhone(p("userName"))
        posts { u != null && it.userId == u.id }
    }
    post("app/action/detail/get") {
        val x = postOf(p("actionId"))
        val a = d.user(x.userId)
        ok(mapOf(
            "activityName" to x.activityName, "avatar" to (a?.avatar ?: ""), "commentList" to x.comments,
            "createTime" to x.createTime, "id" to x.id, "imagesUrl" to x.imagesUrl, "latitude" to x.latitude.toString(),
            "location" to x.location, "longitude" to x.longitude.toString(), "prisedList" to x.prised,
            "realName" to (a?.realName ?: ""), "text" to x.text, "userName" to (a?.userName ?: ""), "userId" to x.userId,
            "videoUrl" to x.videoUrl, "type" to x.type
        ))
    }
    get("app/action/getUserAvailableList") {
        page(d.availableActivities(user()).map { mapOf("activityId" to it.id, "activityName" to it.activityName) })
    }
    post("app/action/put") {
        val u = user()
        val a = d.availableActivities(u).firstOrNull { it.id == p("activityId") } ?: fail("只能发布参与过的活动的动态")
        d.posts += Post().apply {
            id = d.nextId(); userId = u.id; activityId = a.id; activityName = a.activityName; city = p("city")
            location = p("location"); latitude = p("latitude").toDoubleOrNull() ?: 0.0
            longitude = p("longitude").toDoubleOrNull() ?: 0.0; text = p("text"); type = p("type").ifEmpty { "1" }
            imagesUrl = p("imagesUrl"); videoUrl = p("videoUrl"); createTime = Data.now()
        }
        ok(msg = "发布成功")
    }
    post("app/action/comment/put") {
        val u = user()
        val x = postOf(p("actionId"))
        if (p("text").isEmpty()) fail("请输入评论内容")
        x.comments += Comment().apply {
            id = d.nextId(); actionId = x.id; userId = u.id; userName = u.userName; realName = u.realName; avatar = u.avatar
            text = p("text"); time = Data.now(); toRealName = p("toRealName"); toUserName = p("toUserName")
        }
        ok(msg = "评论成功")
    }
    post("app/action/comment/delete") {
        val u = user()
        val x = postOf(p("actionId"))
        val c = x.comments.firstOrNull { it.id == p("commentId") } ?: fail("评论不存在")
        if (c.userId != u.id && x.userId != u.id) fail("无权删除该评论")
        x.comments.remove(c)
        ok(msg = "已删除")
    }
    post("app/action/prised/put") {
        val u = user()
        val x = postOf(p("actionId"))
        if (x.prised.none { it.userId == u.id }) x.prised += Prise().apply {
            actionId = x.id; userId = u.id; userName = u.userName; realName = u.realName; avatar = u.avatar; time = Data.now()
        }
        ok()
    }
    post("app/action/prised/cancel") {
        val u = user()
        postOf(p("actionId")).prised.removeAll { it.userId == u.id }
        ok()
    }
    post("system/complaints") {
        val u = user()
        if (p("businessType") == "1") postOf(p("businessId"))
        d.complaints += mapOf("userId" to u.id, "businessId" to p("businessId"), "businessType" to p("businessType"),
            "content" to p("content"), "createTime" to Data.now())
        ok(msg = "举报已提交")
    }
    post("app/helper/addSuggest") {
        val u = user()
        if (p("content").isEmpty()) fail("请输入反馈内容")
        d.suggests += mapOf("userId" to u.id, "content" to p("content"), "picture" to p("picture"), "createTime" to Data.now())
        ok(msg = "提交成功")
    }
}
